package fr.nornetor.views.map.events;

import fr.nornetor.core.reports.Report;

/**
 * Posted when a report is picked on the map, given as an object or only by its id.
 */
public class OnReportSelectedEvent {

    public Report report;
    public String reportId;

    public OnReportSelectedEvent(Report report) {
        this.report = report;
    }

    public OnReportSelectedEvent(String reportId) {
        this.reportId = reportId;
    }
}
