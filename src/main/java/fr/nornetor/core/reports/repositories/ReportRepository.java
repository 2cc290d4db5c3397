/*
 * Declares local report storage: lookup by id or by map bounds, saving, and listing or removing
 * reports not yet synced.
 */
package fr.nornetor.core.reports.repositories;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;

import java.util.List;

public interface ReportRepository {
    Report get(String id);

    List<Report> inBounds(Bounds bounds);

    void save(Report report);

    List<Report> allNotSynced();

    void removeNotSynced(Report report);
}
