/*
 * Wraps a parsed list of reports; toReports gives a new empty list when the field is absent, so it
 * never returns null.
 */
package fr.nornetor.core.reports.webservices.payloads;

import fr.nornetor.core.reports.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the report queries: {"reports": [...]}.
 */
public class ReportListPayload {

    public List<Report> reports;

    public List<Report> toReports() {
        return reports != null ? reports : new ArrayList<Report>();
    }
}
