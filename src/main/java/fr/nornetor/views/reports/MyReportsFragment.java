/*
 * Shows the user's own reports and cyclability ratings in one list, filtered by a menu of report
 * types. On view setup, if no report types are stored, it fetches them in the background, saves
 * them and runs init again; otherwise it turns every filter on and starts both list requests one
 * after the other. Each successful reply appends to the shared reportables list, sets its flag and
 * calls showReports(), which draws only once both flags are set. The options menu toggles entries
 * in the filter fields and redraws, and a row click posts a detail fragment on the bus.
 */
package fr.nornetor.views.reports;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.webservices.CyclabilityClient;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.Reportable;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.reports.adapters.ReportableAdapter;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Bound to the frg_my_reports layout; the MyReportsFragment_ subclass binds the views, calls init
 * after view creation and moves the UI-thread and background methods to their threads.
 */
@EFragment(R.layout.frg_my_reports)
public class MyReportsFragment extends BaseFragment implements Titlable {

    // Services, repositories and managers
    @Inject protected CyclabilityClient cyclabilityClient;
    @Inject protected ReportClient reportClient;
    @Inject protected ReportRepository reportRepository;
    @Inject protected ReportTypeRepository reportTypeRepository;
    @Inject protected ReportManager reportManager;
    @Inject protected Analytics analytics;

    // Loader and list
    @ViewById(R.id.lstReports) protected ListView lstReports;
    @ViewById(R.id.txtNoReportsYet) protected TextView txtNoReportsYet;
    @ViewById(R.id.pgbWaiter) protected ProgressBar pgbWaiter;

    /**
     * Reset by loadReports and loadCyclability and set on each success; showReports needs both
     * true before it touches the list.
     */
    private boolean reportsLoaded = false;
    private boolean cyclabilityLoaded = false;

    // Available report types + cyclability
    private boolean displayCyclability;
    /**
     * Keyed by the report type id as a String; true means reports of that type are listed. It is
     * filled with every stored type switched on in init.
     */
    private Map<String, Boolean> displayReports;

    // All available reportables (reports + cyclabilities)
    private List<Reportable> reportables = new ArrayList<>();
    // Only visible reportable, according to current report types filter
    private List<Reportable> filteredReportables = new ArrayList<>();

    @Override
    public String getTitle() {
        return appContext.getString(R.string.menu_my_reports);
    }

    @AfterViews
    public void init() {
        analytics.view("ReportsMain");
        // With no stored types the filters cannot be built, so the types are fetched first and
        // init is re-entered from the reply.
        if (reportTypeRepository.isEmpty()) {
            reloadReportsTypes();
        } else {
            // Every filter starts on, which matches the menu items all being created checked.
            displayCyclability = true;
            displayReports = new HashMap<>();
            for (ReportType reportType : reportTypeRepository.all()) {
                displayReports.put(String.valueOf(reportType.id), true);
            }
            loadAllReports();
        }
    }

    @Background
    public void reloadReportsTypes() {
        // When either check fails, no request is made and no alert is shown.
        if (Internet.isAvailable(appContext) && reportManager.isAvailable()) {
            Logs.method(this);
            showReports(false);
            showReportsLoader(true);
            reportClient.getReportTypes(new NornetorCallback<List<ReportType>>() {
                @Override
                public void onSuccess(List<ReportType> reportTypes) {
                    showReportsLoader(false);
                    reportTypeRepository.save(reportTypes);
                    // The reply is saved even when empty. In that case init is not entered again,
                    // and an alert is shown instead. The filter menu is built again with the types.
                    if (!reportTypes.isEmpty()) {
                        // This time the repository is not empty, so init takes the other branch
                        // and loads the lists; isAdded guards getActivity, which can be null after
                        // the fragment is detached.
                        init();
                        if (isAdded()) getActivity().invalidateOptionsMenu();
                    } else {
                        alert(R.string.my_reports_not_retrievable);
                    }
                }

                @Override
                public void onFailure(ClientFailure failure) {
                    showReportsLoader(false);
                    alert(R.string.my_reports_not_retrievable);
                }
            });
        }
    }

    @UiThread
    public void loadAllReports() {
        // A fresh list, so a reload does not append to entries from a previous load.
        reportables = new ArrayList<>();
        showReports(false);
        showReportsLoader(true);
        // Both requests go out without waiting on each other; reply order does not matter because
        // showReports waits for both flags.
        loadReports();
        loadCyclability();
    }

    @UiThread
    public void showReports(boolean showReports) {
        lstReports.setVisibility(showReports ? View.VISIBLE : View.GONE);
    }

    @UiThread
    public void showReportsLoader(boolean showLoader) {
        pgbWaiter.setVisibility(showLoader ? View.VISIBLE : View.GONE);
    }

    public void loadReports() {
        // Cleared first so a true value from an earlier load cannot let showReports draw before
        // this reply arrives.
        reportsLoaded = false;
        reportClient.getUserReports(new NornetorCallback<List<Report>>() {
            @Override
            public void onSuccess(List<Report> reports) {
                reportables.addAll(reports);
                reportsLoaded = true;
                showReports();
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // The flag stays false, so this load never reaches the list even if the ratings
                // reply succeeds.
                showReportsLoader(false);
                alert(R.string.my_reports_not_retrievable);
            }
        });
    }

    /**
     * Same pattern as loadReports, for the ratings, using the cyclabilityLoaded flag.
     */
    public void loadCyclability() {
        cyclabilityLoaded = false;
        cyclabilityClient.getUserCyclabilityRating(new NornetorCallback<List<CyclabilityRating>>() {
            @Override
            public void onSuccess(List<CyclabilityRating> cyclabilityRatings) {
                reportables.addAll(cyclabilityRatings);
                cyclabilityLoaded = true;
                showReports();
            }

            @Override
            public void onFailure(ClientFailure failure) {
                showReportsLoader(false);
                alert(R.string.my_reports_not_retrievable);
            }
        });
    }

    @UiThread
    public void showReports() {
        // Example: reports arrive first, so reportsLoaded is true and cyclabilityLoaded false and
        // nothing is drawn; when the ratings arrive both are true and the list is built from
        // everything gathered.
        if (reportsLoaded && cyclabilityLoaded) {
            showReports(true);
            showReportsLoader(false);
            // Stored in the field because displayReport maps row positions to this same list.
            filteredReportables = filterReportables();
            lstReports.setAdapter(new ReportableAdapter(uiContext, filteredReportables));
            // The empty message depends on all reportables, not the filtered ones, so unchecking
            // every filter gives an empty list with no message.
            txtNoReportsYet.setVisibility(reportables.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the order of reportables: ratings pass when displayCyclability is on, reports pass by
     * their type entry, and any other Reportable kind is dropped.
     */
    public List<Reportable> filterReportables() {
        List<Reportable> filteredReportables = new ArrayList<>();
        for (Reportable reportable : reportables) {
            if (reportable instanceof CyclabilityRating) {
                if (displayCyclability) filteredReportables.add(reportable);
            } else if (reportable instanceof Report) {
                Report report = (Report) reportable;
                // A type not among the known ones has no filter entry, so it is not on.
                if (Boolean.TRUE.equals(displayReports.get(String.valueOf(report.reportTypeId)))) {
                    filteredReportables.add(reportable);
                }
            }
        }
        return filteredReportables;
    }

    @ItemClick(R.id.lstReports)
    public void displayReport(int position) {
        // Positions match filteredReportables because that list was handed to the adapter.
        Reportable reportable = filteredReportables.get(position);
        if (reportable instanceof Report) {
            Report report = (Report) reportable;
            bus.post(new ShowFragmentEvent(MyReportsViewFragment_.builder().report(report).build()));
        } else if (reportable instanceof CyclabilityRating) {
            CyclabilityRating cyclabilityRating = (CyclabilityRating) reportable;
            bus.post(new ShowFragmentEvent(MyReportsViewCyclabilityFragment_.builder().cyclabilityRating(cyclabilityRating).build()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared before inflating because MyReportsFragment_ inflates the same menu before
        // calling this method; without it the items would appear twice.
        menu.clear();
        inflater.inflate(R.menu.menu_reports, menu);

        // Report type menu

        MenuItem itmGrpReportTypes = menu.findItem(R.id.itmGrpReportTypes);
        SubMenu itmSubMenuReportTypes = itmGrpReportTypes.getSubMenu();
        List<ReportType> reportTypes = reportTypeRepository.all();

        // Index 0 is the cyclability entry and index n is reportTypes[n - 1]; with 3 types this
        // makes 4 items, numbered 0 to 3.
        for (int numReportType = 0; numReportType < reportTypes.size() + 1; numReportType++) {
            String name;
            if (numReportType == 0) {
                name = appContext.getString(R.string.common_cyclability);
            } else {
                name = reportTypes.get(numReportType - 1).title;
            }
            // Group 10, with item id and order both set to the index, so the click handler can
            // read the order back to find its entry.
            MenuItem menuItem = itmSubMenuReportTypes.add(10, numReportType, numReportType, name);
            menuItem.setChecked(true);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The check is flipped by hand, and returning true stops further handling of
                    // the click.
                    menuItem.setChecked(!menuItem.isChecked());
                    // Example: order 2 selects reportTypes.get(1), whose id key in displayReports
                    // gets the new checked state.
                    int numReportType = menuItem.getOrder();
                    if (numReportType == 0) {
                        displayCyclability = menuItem.isChecked();
                    } else {
                        ReportType reportType = reportTypes.get(numReportType - 1);
                        displayReports.put(String.valueOf(reportType.id), menuItem.isChecked());
                    }
                    // Redraws with the new filter; nothing is drawn until both loads have
                    // finished.
                    showReports();
                    return true;
                }
            });

        }
        // Checkable but not exclusive, so any number of entries can be on together.
        itmSubMenuReportTypes.setGroupCheckable(10, true, false);

    }

}
