/*
 * Stores reports in a local DBFlow table and queries them by id, by a latitude and longitude box,
 * and by sync state. A row counts as not synced while its created column is null. allNotSynced
 * lists those rows, and removeNotSynced deletes the local rows whose content equals a report that
 * was sent.
 */
package fr.nornetor.core.reports.repositories;

import android.content.Context;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.Report_Table;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class DBFlowReportRepository implements ReportRepository {

    protected Context context;
    protected ReportTypeRepository reportTypeRepository;

    public DBFlowReportRepository(Context context, ReportTypeRepository reportTypeRepository) {
        this.context = context;
        this.reportTypeRepository = reportTypeRepository;
    }

    @Override
    public Report get(String id) {
        // The id is parsed as a long, so a non-numeric string throws NumberFormatException.
        return new Select()
                .from(Report.class)
                .where(Report_Table.id.eq(Long.parseLong(id)))
                .querySingle();
    }

    @Override
    public List<Report> inBounds(Bounds bounds) {
        // A null box yields an empty list instead of an exception.
        if (bounds == null) {
            Logs.warn(this, "bounds are null");
            return new ArrayList<>();
        }

        // All four comparisons are strict, so reports lying exactly on an edge are left out. With
        // north 48.9 and south 48.8, a latitude of 48.85 is kept and 48.9 is not.
        Where<Report> query = SQLite.select()
                .from(Report.class)
                .where(Report_Table.latitude.lessThan(bounds.north),
                        Report_Table.longitude.lessThan(bounds.east),
                        Report_Table.latitude.greaterThan(bounds.south),
                        Report_Table.longitude.greaterThan(bounds.west)
                );

        return query.queryList();
    }

    @Override
    public void save(Report report) {
        report.save();
    }

    @Override
    public List<Report> allNotSynced() {
        List<Report> reports = new ArrayList<>();
        // If the query throws, every row with a null created value is deleted and the error is
        // reported. The caller then gets an empty list.
        try {
            reports = new Select()
                    .from(Report.class)
                    .where(Report_Table.created.isNull())
                    .queryList();
        } catch (Exception e) {
            new Delete()
                    .from(Report.class)
                    .where(Report_Table.created.isNull())
                    .query();
            ExceptionsHandler.handle(e);
        }
        return reports;
    }

    @Override
    public void removeNotSynced(Report sent) {
        // Rows are matched on address, description, type id and both coordinates, with no check on
        // created. Every row equal on all five fields is deleted, duplicates included.
        new Delete()
                .from(Report.class)
                .where(Report_Table.address.is(sent.address))
                .and(Report_Table.description.is(sent.description))
                .and(Report_Table.reportTypeId.is(sent.reportTypeId))
                .and(Report_Table.latitude.is(sent.latitude))
                .and(Report_Table.longitude.is(sent.longitude))
                .execute();
    }

}
