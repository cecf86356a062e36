/*
 * Passes the page elements, responses and language unchanged to ResultsAdapter, and adds no
 * behaviour of its own.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.detail;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Response;
import com.elvovik.peoplbrain.player.libraries.fragments.result.ResultsAdapter;

import java.util.List;

public class ReportResultsAdapter extends ResultsAdapter {

    public ReportResultsAdapter(List<PageElement> pageElements, List<Response> responses, String language) {
        super(pageElements, responses, language);
    }
}
