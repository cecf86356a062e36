/*
 * Holds the header row of the reports list: the header layout is static, so binding ignores the
 * model, and a click on it is forwarded to the adapter by the base holder.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.view;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListAdapter;

public class ReportHeaderViewHolder extends ItemViewHolder {
    public ReportHeaderViewHolder(View itemView, ReportsListAdapter adapter) {
        super(itemView, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_report_list_header;
    }

    @Override
    public void updateView(Object model) {

    }
}
