/*
 * Row holder for users that binds no data; it returns the same layout resource as
 * GroupItemViewHolder and inherits ItemViewHolder's click and selection handling.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;

public class UserItemViewHolder extends ItemViewHolder {

    public UserItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void updateView(Object item) {}
    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_group_list_view_item;
    }
}
