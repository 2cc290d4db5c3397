/*
 * Carries the report types that a successful request returned, in a public field set by the
 * constructor.
 */
package fr.nornetor.core.reports.webservices.events;

import fr.nornetor.core.reports.ReportType;

import java.util.List;

public class GetReportTypesSuccessEvent {

    public List<ReportType> reportTypes;

    public GetReportTypesSuccessEvent(List<ReportType> reportTypes) {
        this.reportTypes = reportTypes;
    }
}
