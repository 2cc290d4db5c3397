/*
 * Reads stored report types and finds them in three ways: by id, by code in any case, or by
 * whether the code maps to a known ReportTypeCode that this context allows. Each lookup walks
 * items() in stored order while holding the object's lock.
 */
package fr.nornetor.core.reports.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileRepository;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.ReportTypeCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Report types as JSON in the app's files.
 */
public class JsonFileReportTypeRepository extends JsonFileRepository<ReportType> implements ReportTypeRepository {

    public JsonFileReportTypeRepository(Context context) {
        super(context, "report_types", ReportType.class);
    }

    @Override
    public synchronized List<ReportType> allAllowed() {
        List<ReportType> allowed = new ArrayList<>();
        for (ReportType reportType : items()) {
            // A code with no ReportTypeCode (lookup gives null) is dropped, and so is one that
            // this context does not allow.
            ReportTypeCode code = ReportTypeCode.lookup(reportType.code);
            if (code != null && code.isAvailable(context)) {
                allowed.add(reportType);
            }
        }
        return allowed;
    }

    @Override
    public synchronized ReportType get(long id) {
        // Returns the first match, so if an id appears twice only the earlier type is found.
        for (ReportType reportType : items()) {
            if (reportType.id == id) {
                return reportType;
            }
        }
        return null;
    }

    @Override
    public synchronized ReportType getFromCode(String code) {
        for (ReportType reportType : items()) {
            // Types with a null code are skipped; a null argument matches nothing, because
            // equalsIgnoreCase returns false for null.
            if (reportType.code != null && reportType.code.equalsIgnoreCase(code)) {
                return reportType;
            }
        }
        return null;
    }
}
