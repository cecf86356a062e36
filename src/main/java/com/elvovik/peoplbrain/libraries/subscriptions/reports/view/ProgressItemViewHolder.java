/*
 * Holds the loading row of the reports list: it inflates the progress layout, binds nothing from
 * the model, and passes row clicks to the adapter like the base holder.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListAdapter;

public class ProgressItemViewHolder extends ItemViewHolder {
    public ProgressItemViewHolder(View view, ReportsListAdapter adapter) {
        super(view, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.progress_item;
    }

    @Override
    public void updateView(Object model) {

    }
}
