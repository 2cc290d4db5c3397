package fr.nornetor.core.reports.repositories;

import fr.nornetor.core.reports.ReportType;

import java.util.List;

/**
 * The report types the server accepts, kept from one refresh to the next.
 */
public interface ReportTypeRepository {

    List<ReportType> all();

    /** The types this app offers (their code is in R.array.available_report_types), in stored order. */
    List<ReportType> allAllowed();

    /** The type of that id, or null. */
    ReportType get(long id);

    /** The type of that code (any case), or null. */
    ReportType getFromCode(String code);

    /** Replaces every stored type. */
    void save(List<ReportType> reportTypes);

    boolean isEmpty();
}
