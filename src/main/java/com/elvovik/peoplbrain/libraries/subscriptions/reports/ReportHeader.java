/*
 * Marker object that sits at the top of the report list as its header row.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports;

public class ReportHeader {
	public ReportHeader() {
	}
}
