/*
 * Row holder for the loading indicator; it binds no data and only supplies the progress layout.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;

public class ProgressItemViewHolder extends ItemViewHolder {

    public ProgressItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void updateView(Object item) {}
    public static int getLayoutRes() {
        return R.layout.progress_item;
    }
}
