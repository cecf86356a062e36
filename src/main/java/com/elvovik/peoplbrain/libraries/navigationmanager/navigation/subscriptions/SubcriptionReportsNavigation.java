/*
 * Subscription reports screen that reuses ReportsListFragment without changing its behavior.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.subscriptions;

import com.elvovik.peoplbrain.libraries.subscriptions.reports.ReportsListFragment;

public class SubcriptionReportsNavigation extends ReportsListFragment {
}
