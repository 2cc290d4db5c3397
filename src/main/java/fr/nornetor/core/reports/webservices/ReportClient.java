/*
 * Declares the server calls for reports. Creation returns success as a boolean and a bounds query
 * returns a list directly. User reports and report types arrive through a callback.
 */
package fr.nornetor.core.reports.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;

import java.io.File;
import java.util.List;

public interface ReportClient {
    boolean createReport(Report report);

    boolean createReportWithPhoto(Report report, File media);

    List<Report> inBounds(Bounds bounds);

    void getUserReports(NornetorCallback<List<Report>> callback);

    void getReportTypes(NornetorCallback<List<ReportType>> callback);
}
