/*
 * Wraps a list of Report objects. The no-arg constructor starts with an empty list, while the
 * other constructor and the setter keep the caller's list as given.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportList implements Serializable {

    private ArrayList<Report> reports;

    public ReportList() {
        this.reports = new ArrayList<>();
    }

    public ReportList(ArrayList<Report> reports) {
        this.reports = reports;
    }

    /**
     * When the list is null, which only happens after passing null to the constructor or to
     * setReports, the report is silently dropped.
     */
    public void addReport(Report report){
        if (reports != null)
            reports.add(report);
    }

    public ArrayList<Report> getReports() {
        return reports;
    }

    public void setReports(ArrayList<Report> reports) {
        this.reports = reports;
    }
}
