/*
 * Row holder for groups that inherits click and selection handling from ItemViewHolder; updateView
 * binds no data, so the row shows the group layout unchanged.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;

public class GroupItemViewHolder extends ItemViewHolder {

    public GroupItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void updateView(Object item) {}
    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_group_list_view_item;
    }
}
