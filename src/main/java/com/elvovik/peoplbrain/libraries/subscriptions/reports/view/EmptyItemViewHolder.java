/*
 * Serves the no-result row of the reports list: its layout is static, so binding ignores the
 * model, and row clicks still reach the adapter through the base holder.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListAdapter;

public class EmptyItemViewHolder extends ItemViewHolder {
    public EmptyItemViewHolder(View itemView, ReportsListAdapter adapter) {
        super(itemView, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_list_noresult;
    }

    @Override
    public void updateView(Object model) {

    }
}
