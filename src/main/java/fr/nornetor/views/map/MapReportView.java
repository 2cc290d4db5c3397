/*
 * Runs the contribution button on the map: it lets the user choose a report type and then opens
 * the matching report screen. contribute() either selects the only allowed type directly or shows
 * a grid dialog whose item clicks lead to onReportTypeSelected. That method first requires a
 * signed-in user, asks for authentication and resumes with the same code if there is none, then
 * picks map bounds and posts a ShowFragmentEvent on the bus. The dialog field is shared by both
 * methods so that an open dialog is reused and closed.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.ReportTypeCode;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.reports.MyReportsCreationCyclabilityFragment_;
import fr.nornetor.views.reports.ReportCreationFragment_;
import fr.nornetor.views.reports.adapters.ReportTypeGridAdapter;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

public class MapReportView
    extends BaseFrameLayout
{

    @Inject
    protected AccountManager accountManager;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected NornetorNavigationMapView mainMapView;
    @Inject
    protected NavigationManager navigationManager;
    @Inject
    protected ReportTypeRepository reportTypeRepository;

    /**
     * Itinerary handed to the report screens; it is passed on as is and stays null until
     * setItinerary is called.
     */
    private Itinerary itinerary;
    /**
     * Last built dialog; it is kept so that a second tap while it is showing does nothing and so
     * that it can be dismissed once a type is chosen.
     */
    private MaterialDialog dialog;

    public MapReportView(Context context) {
        super(context);
    }

    public MapReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        if (isInEditMode()) {
            return;
        }
    }

    // region FRAGMENT ACTIONS

    protected void contribute()
    {
        // Stops a second dialog from stacking on top of one that is already open.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        List<ReportType> reportTypes = reportTypeRepository.allAllowed();

        // With exactly one allowed type there is nothing to choose, so the dialog is skipped. An
        // empty list takes the dialog branch and shows an empty grid.
        if(reportTypes.size() == 1){
            onReportTypeSelected(reportTypes.get(0).code);
        }
        else {
            // Build dialog
            dialog = new MaterialDialog.Builder(uiContext)
                    .title(R.string.contribute)
                    .customView(R.layout.dlg_reports_types, false)
                    .positiveText(R.string.common_close)
                    .positiveColor(ContextCompat.getColor(appContext, R.color.common_white))
                    .theme(Theme.DARK)
                    .build();

            // custom view
            GridView layReportTypes = dialog.getCustomView().findViewById(R.id.layReportTypes);

            ReportTypeGridAdapter adapter = new ReportTypeGridAdapter(uiContext, reportTypes);
            layReportTypes.setAdapter(adapter);

            // click
            layReportTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // get report type code from view and trigger report type selection
                    String code = view.getTag().toString();
                    // Reads the report type code from the tag of the tapped grid cell, so the cell
                    // views must carry that code as their tag.
                    onReportTypeSelected(code);
                    // Also covers the not-signed-in path, where onReportTypeSelected leaves the
                    // dialog open.
                    dialog.dismiss();
                }
            });

            // Show dialog
            dialog.show();
        }
    }

    protected void onReportTypeSelected(final String code) {
        if (!accountManager.isUserConnected()) {
            // The listener calls back with the same code once the user signs in, so report
            // creation picks up again without another tap.
            Dialogs.notifyAccountNeeded(uiContext, bus,
                    new MyAccountAuthenticationFragment.AuthenticationListener() {
                        @Override
                        public void onUserAuthenticated() {
                            // resume report creation
                            onReportTypeSelected(code);
                        }
                    });
        }
        else {
            // Closes the type dialog if it is still open, for example when this call comes back
            // after authentication.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The raw code is looked up twice: as a repository entry for the generic screen and as
            // an enum value to choose which screen opens.
            ReportType reportType = reportTypeRepository.getFromCode(code);
            ReportTypeCode reportTypeCode = ReportTypeCode.lookup(code);
            // By default the report covers the area currently shown on the map.
            Bounds bounds = mainMapView.getCurrentBounds();

            // While navigating with a known position, the bounds are rebuilt around the user's
            // location with the value 300, so the report targets where the user is rather than the
            // visible map.
            if (navigationManager.isNavigationRunning() && geoLocationManager.hasGeoLocation()) {
                bounds = Bounds.fromGeoPoint(geoLocationManager.getCurrentLocationAsGeoPoint(), 300 );
            }

            // Cyclability ratings open their own screen, which receives no report type; every
            // other code opens the generic creation screen with its looked-up type.
            if (reportTypeCode == ReportTypeCode.RATE_CYCLABILITY) {
                bus.post(new ShowFragmentEvent(MyReportsCreationCyclabilityFragment_.builder()
                        .itinerary(itinerary)
                        .bounds(bounds)
                        .build()));
            }
            else {
                bus.post(new ShowFragmentEvent(ReportCreationFragment_.builder()
                        .itinerary(itinerary)
                        .reportType(reportType)
                        .bounds(bounds)
                        .build()));
            }

        }
    }

    // endregion

    // region GETTERS & SETTERS

    public void setItinerary(Itinerary itinerary){
        this.itinerary = itinerary;
    }

    // endregion

}
