/*
 * Lets the user report a map problem by choosing a point on the map and typing a description. init
 * adds the injected map view to layMap, and setUpMap marks and zooms to geoAddress when one was
 * supplied, otherwise it zooms to the zone center. A single tap or long press replaces geoAddress
 * with the tapped point. send builds a Report from geoAddress and the description, and a
 * successful creation shows a toast and pops this screen. mapView is resumed and paused together
 * with the fragment.
 */
package fr.nornetor.views.reports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

/**
 * My reports creation cartography fragment
 *
 */
public class MyReportsCreationCartographyFragment
        extends BaseFragment
        implements Titlable, NornetorMapView.Listener {

    /**
     * @see Titlable#getTitle()
     */
    @Override
    public String getTitle() {
        // The title is read from a string resource through the application context.
        return appContext.getString(R.string.reports_cartographic_issue);
    }

    /**
     * The layout fields are null until the views are bound after view creation, and they must be
     * bound before init adds the map to layMap.
     */
    protected ViewGroup layMap;

    protected EditText edtDescription;

    protected ViewGroup layExplanation;

    @Inject
    protected ReportClient reportClient;

    /**
     * The point being reported: it is set from the fragment arguments or from the last tap. While
     * it is null, send refuses to create a report.
     */
    protected GeoAddress geoAddress;

    @Inject
    protected ReportRepository reportRepository;

    @Inject
    protected ReportManager reportManager;

    @Inject
    protected NornetorMapView mapView;

    @Inject
    protected Analytics analytics;

    /**
     * Call only after layMap is bound, because the map view is added to it here before setUpMap
     * configures it.
     */
    public void init() {

        // Send an analytics view
        analytics.view("ReportsCreationLocation");

        // Add map to layout
        layMap.addView(mapView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Configure map
        setUpMap();
    }

    /**
     * @see BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        // The map resumes after the fragment's own onResume and pauses before the fragment's
        // onPause, so the two calls mirror each other.
        super.onResume();

        // Resume map
        mapView.onResume();
    }

    /**
     * @see BaseFragment#onPause()
     */
    @Override
    public void onPause() {

        mapView.onPause();

        super.onPause();
    }

    /**
     * Set up map
     */
    private void setUpMap() {

        // Log geoAddress
        Logs.debug(this, "geoAddress:" + geoAddress);

        // Set up map
        mapView.setMapListener(this);
        // The online or offline mode is chosen once here from current connectivity and is not
        // re-evaluated when the map is used later.
        mapView.setMapMode(Internet.isAvailable(appContext) ? MapMode.Online : MapMode.Offline);
        mapView.setShowFacilities(false);
        mapView.setShowCyclability(false);
        mapView.setUpMap();

        // Show user location
        mapView.showUserLocation();

        // Display nearby reports
        mapView.getReportManager().display(reportRepository.inBounds(mapView.getCurrentBounds().expandToDisplay()));

        // Display on address in map if possible; otherwise, display the center of the zone
        if (geoAddress != null) {
            // The marker and the zoom each get a new GeoAddress with an empty name that copies
            // only the latitude and longitude of geoAddress.
            mapView.displayMarkers(R.drawable.ic_marker_green, new GeoAddress[]{new GeoAddress("", geoAddress.getLatitude(), geoAddress.getLongitude())});
            mapView.zoomToGeoAddress(new GeoAddress("", geoAddress.getLatitude(), geoAddress.getLongitude()));
        }
        else {
            mapView.zoomToGeoAddress(Zones.getCenter(appContext));
        }
    }

    /**
     * Send report button
     */
    public void send() {

        // Check message
        String description = edtDescription.getText().toString();
        // An empty or null description shows a dialog whose button puts focus back on the field,
        // and no report is sent.
        if (Strings.isNullOrEmpty(description)) {
            Dialogs
                    .notify(uiContext,
                            null,
                            uiContext.getString(R.string.common_need_a_description), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            edtDescription.requestFocus();
                        }
                    });
            return;
        }

        // The place is the one tapped on the map: none yet, the user is asked to tap it
        if (geoAddress == null) {
            // Only a message is shown; geoAddress is set later by onSingleTap.
            Dialogs.notify(uiContext, uiContext.getString(R.string.reports_cartographic_issue_explanation));
            return;
        }

        // Get report
        Report report = new Report();
        // The report carries only the coordinates and the description.
        report.latitude = geoAddress.latitude;
        report.longitude = geoAddress.longitude;
        report.description = description;

        // Call webservice to create report
        showWaiter();
        // createReport is called directly here, and its boolean result picks the branch; the
        // waiter shown before the call is hidden in both branches, after onReportSent on success
        // and before the alert on failure.
        boolean isSuccessful = reportClient.createReport(report);
        if (isSuccessful) {
            onReportSent();
            hideWaiter();
        } else {
            hideWaiter();
            alert(R.string.reports_not_sent);
        }

    }

    /**
     * Called when a report has been successfully sent
     */
    public void onReportSent() {

        // Show a success toast
        Toasts.ok(uiContext, R.string.reports_sent);

        // Pop map
        bus.post(new PopFragmentEvent(MyReportsCreationCartographyFragment_.class));
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onZoom()
     */
    @Override
    public void onZoom() {
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onScroll(fr.nornetor.views.map.events.OnScrollEvent)
     */
    @Override
    public void onScroll(OnScrollEvent event) {
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onSingleTap(fr.nornetor.core.engine.GeoPoint)
     */
    @Override
    public void onSingleTap(GeoPoint geoPoint) {

        // A null point is ignored and geoAddress keeps its previous value.
        if (geoPoint != null) {

            // Clear markers on map
            mapView.clearMarkers();

            // Display green marker
            mapView.displayMarkers(R.drawable.ic_marker_green, new GeoAddress[]{new GeoAddress(geoPoint)});

            // Navigate to geopoint
            mapView.navigateToGeoPoint(geoPoint);

            // Markers are cleared first, so only the latest tap stays marked, and geoAddress
            // always matches the point shown.
            geoAddress = new GeoAddress(geoPoint);

        }
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onLongPress(fr.nornetor.core.engine.GeoPoint)
     */
    @Override
    public void onLongPress(GeoPoint geoPoint) {
        // A long press is handled exactly like a single tap.
        onSingleTap(geoPoint);
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onBearingChanged(float)
     */
    @Override
    public void onBearingChanged(float bearing) {
    }

    /**
     * @see fr.nornetor.views.map.NornetorMapView.Listener#onBikeStationSelected(String)
     */
    @Override
    public void onBikeStationSelected(String bikeStationId) {
        // Nothing to do here
    }

    /**
     * Selecting an existing report has no effect on this screen.
     */
    @Override
    public void onReportSelected(String reportId) {
        // Nothing to do here
    }
}
