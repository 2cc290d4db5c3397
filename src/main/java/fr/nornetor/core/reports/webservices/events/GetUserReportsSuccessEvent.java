/*
 * Carries the reports that a successful user-reports request returned, in a public field set by
 * the constructor.
 */
package fr.nornetor.core.reports.webservices.events;

import fr.nornetor.core.reports.Report;

import java.util.List;

public class GetUserReportsSuccessEvent {

    public List<Report> reports;

    public GetUserReportsSuccessEvent(List<Report> reports) {
        this.reports = reports;
    }
}
