/*
 * Placeholder row for an empty result. It supplies the no-result layout, and updateView binds
 * nothing, so the inflated view is shown unchanged.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;

public class EmptyItemViewHolder extends ItemViewHolder {

    public EmptyItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void updateView(Object item) {}
    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_list_noresult;
    }
}
