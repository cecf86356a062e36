/*
 * Adapter for User rows. Each row shows the username and, on a second line, a name built from
 * first and last name, with check boxes, delete buttons and empty states from
 * SelectorRecyclerAdapter. SelectorUsersActivity fills it from fetched users and reads back the
 * checked positions.
 */
package com.elvovik.peoplbrain.remote.meeting.recyclers;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersRecyclerAdapter extends SelectorRecyclerAdapter {
    public UsersRecyclerAdapter(boolean checkable, boolean deletable) {
        super(checkable, deletable);
        setRecyclerAdapterInterface(null);
    }

    public UsersRecyclerAdapter(boolean checkable, boolean deletable, RecyclerAdapterInterface recyclerAdapterInterface) {
        super(checkable, deletable, recyclerAdapterInterface);
    }

    @Override
    int getEmptyMessageResId() {
        // The deletable variant shows the no-users-added message; the other shows the
        // no-users-found one.
        return isDeletable() ? R.string.picomto_remote_no_users_added : R.string.picomto_remote_no_users_found;
    }

    /**
     * Reuses the current checked map, so after clear() it is empty and every position is seeded
     * false.
     */
    public void addItems(ArrayList<User> users) {
        addItems(users, getItemsChecked());
    }

    /**
     * A null or empty map seeds each position as unchecked; a non-empty one replaces the adapter's
     * map as it is.
     */
    public void addItems(ArrayList<User> users, HashMap<Integer, Boolean> checkedItems) {
        getItems().addAll(users);
        if (checkedItems == null || checkedItems.size() <= 0) {
            prepareCheckedItems();
        } else {
            setItemsChecked(checkedItems);
        }
    }

    /**
     * Base setup runs first; the bounds check then keeps a position past the items from being cast
     * and read as a User.
     */
    @Override
    public void updateView(ObjectViewHolder holder, int position) {
        super.updateView(holder, position);
        if (holder != null && getItems() != null && getItems().size() > position) {
            User user = (User) getItems().get(position);
            holder.textView.setText(user.getUsername());
            // The second line shows a name only when at least one name exists, else it is cleared.
            // A missing part becomes "", so only a first name gives that name followed by a
            // trailing space.
            if (!(user.getLastname() == null && user.getFirstname() == null)) {
                String fullname = (user.getFirstname() != null ? user.getFirstname() : "") + " " + (user.getLastname() != null ? user.getLastname() : "");
                holder.textView2.setText(fullname);
            } else {
                holder.textView2.setText("");
            }
        }
    }
}
