package fr.nornetor.core.reports.webservices.payloads;

import fr.nornetor.core.reports.ReportType;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the report type query: {"report_types": [...]}.
 */
public class ReportTypeListPayload {

    public List<ReportType> report_types;

    public List<ReportType> toReportTypes() {
        return report_types != null ? report_types : new ArrayList<ReportType>();
    }
}
