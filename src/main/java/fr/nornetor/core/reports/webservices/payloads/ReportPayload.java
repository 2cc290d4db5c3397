package fr.nornetor.core.reports.webservices.payloads;

import fr.nornetor.core.reports.Report;

/**
 * What is sent to create a report; the server sets its id, creator and creation date.
 */
public class ReportPayload {

    public long reportTypeId;
    public String description;
    public String address;
    public double latitude;
    public double longitude;
    public String computedRouteId;
    public int rating;

    public ReportPayload(Report report) {
        this.reportTypeId = report.reportTypeId;
        this.description = report.description;
        this.address = report.address;
        this.latitude = report.latitude;
        this.longitude = report.longitude;
        this.computedRouteId = report.computedRouteId;
        this.rating = report.rating;
    }
}
