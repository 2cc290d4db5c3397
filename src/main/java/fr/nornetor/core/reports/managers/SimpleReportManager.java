/*
 * Tracks the freshness and readiness of the report-type data and keeps both in shared preferences
 * instead of fields. That state therefore outlives the process and is shared by every instance
 * using the same preferences. needRefresh compares the stored refresh date with a one-week window.
 * refresh clears the ready flag and calls loadFromServer, which asks the client for report types.
 * When that request ends, the ready flag is restored, the date is stored on success, and the
 * listener is told. setAsDirty backdates the date so the next check asks for a refresh.
 */
package fr.nornetor.core.reports.managers;

import android.content.Context;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.RefreshableDataManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import org.joda.time.DateTime;

public class SimpleReportManager implements ReportManager {

    private Context context;
    private ReportClient reportClient;
    private ReportRepository reportRepository;
    private ReportTypeRepository reportTypeRepository;

    public SimpleReportManager(Context context,
                               ReportClient reportClient,
                               ReportRepository reportRepository,
                               ReportTypeRepository reportTypeRepository) {
        this.context = context;
        this.reportClient = reportClient;
        this.reportRepository = reportRepository;
        this.reportTypeRepository = reportTypeRepository;
    }

    @Override
    public boolean isEnabled() {
        // Both the POIS feature and the user's "show_reports" preference must be on.
        return isAvailable() && Prefs.getBoolean(context, "show_reports");
    }

    @Override
    public boolean isAvailable() {
        return AppFeature.POIS.isAvailable(context);
    }

    @Override
    public void init() {
        // init loads nothing, so isReady reports true until a refresh begins.
        setAsReady();
    }

    @Override
    public boolean needRefresh() {
        // While the feature is unavailable, a refresh is never requested.
        if (!isAvailable()) {
            return false;
        }

        // When types are stored, a refresh is due once the last one is over a week old. For
        // example, a refresh 10 days ago plus one week is 3 days ago, which is before now, so this
        // returns true. An empty repository always asks for a refresh.
        if (!reportTypeRepository.isEmpty()) {
            long dataLastRefreshLong = Prefs.getLong(context, "report_date_last_refresh");
            DateTime dataLastRefresh = new DateTime(dataLastRefreshLong);
            DateTime now = new DateTime();

            return dataLastRefresh.plusWeeks(1).isBefore(now);
        }

        return true;
    }

    @Override
    public void setAsDirty() {
        // Two years back is well past the one-week window, so needRefresh returns true on its next
        // call.
        Prefs.editLong(context, "report_date_last_refresh", new DateTime().minusYears(2).getMillis());
    }

    @Override
    public void refresh(final RefreshableDataManager.RefreshDataListener listener) {
        if (isAvailable()) {
            setAsNotReady();
            loadFromServer(listener);
        } else {
            // When the feature is off, the manager is still marked ready and the listener still
            // fires, so callers waiting on it go on.
            setAsReady();
            listener.onDataRefreshed();
        }
    }

    /**
     * Both outcomes mark the manager ready and notify the listener, so a failed request never
     * leaves it stuck not ready. A success records the refresh date that needRefresh reads; storing
     * the types is left to the client.
     */
    public void loadFromServer(final RefreshableDataManager.RefreshDataListener listener) {
        Logs.method(this);

        // Also clears the ready flag when this method is called directly rather than through
        // refresh.
        setAsNotReady();

        reportClient.getReportTypes(new NornetorCallback<List<ReportType>>() {
            @Override
            public void onFailure(ClientFailure failure) {
                Logs.error(this, "failure: " + failure);
                setAsReady();

                listener.onDataRefreshed();
            }

            @Override
            public void onSuccess(List<ReportType> reportTypes) {
                Logs.verbose(this, "reportTypes: " + reportTypes.size());
                Prefs.editLong(context, "report_date_last_refresh", new DateTime().getMillis());
                setAsReady();

                listener.onDataRefreshed();
            }
        });
    }

    @Override
    public boolean isReady() {
        // The flag lives in preferences, so a process that stops mid-request leaves it false until
        // the next init or finished refresh.
        return Prefs.getBoolean(context, "prefs_report_base_data_loaded");
    }

    private void setAsReady() {
        Prefs.editBoolean(context, "prefs_report_base_data_loaded", true);
    }

    private void setAsNotReady() {
        Prefs.editBoolean(context, "prefs_report_base_data_loaded", false);
    }

}
