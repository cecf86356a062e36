/*
 * Adapter for Group rows, filling each row with the group's name and slug while reusing
 * SelectorRecyclerAdapter's check boxes, delete buttons and empty states.
 */
package com.elvovik.peoplbrain.remote.meeting.recyclers;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Group;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupsRecyclerAdapter extends SelectorRecyclerAdapter {
    public GroupsRecyclerAdapter(boolean checkable, boolean deletable) {
        super(checkable, deletable);
        setRecyclerAdapterInterface(null);
    }

    public GroupsRecyclerAdapter(boolean checkable, boolean deletable, RecyclerAdapterInterface recyclerAdapterInterface) {
        super(checkable, deletable, recyclerAdapterInterface);
    }

    @Override
    int getEmptyMessageResId() {
        return isDeletable() ? R.string.picomto_remote_no_groups_added : R.string.picomto_remote_no_groups_found;
    }

    /**
     * Passes the adapter's own map. If it is empty, as after clear(), every position is seeded
     * unchecked; otherwise it is set back unchanged and the new positions get no entry.
     */
    public void addItems(ArrayList<Group> groups) {
        addItems(groups, getItemsChecked());
    }

    public void addItems(ArrayList<Group> groups, HashMap<Integer, Boolean> checkedItems) {
        getItems().addAll(groups);
        if (checkedItems == null || checkedItems.size() <= 0) {
            prepareCheckedItems();
        } else {
            setItemsChecked(checkedItems);
        }
    }

    /**
     * The bounds check skips the text when position is past the items, leaving only the base
     * class's check box and delete setup.
     */
    @Override
    public void updateView(ObjectViewHolder holder, int position) {
        super.updateView(holder, position);
        if (holder != null && getItems() != null && getItems().size() > position) {
            Group group = (Group) getItems().get(position);
            holder.textView.setText(group.getName());
            holder.textView2.setText(group.getSlug());
        }
    }
}
