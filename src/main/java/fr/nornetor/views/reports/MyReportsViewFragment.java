/*
 * Fragment that shows one report's details: init() puts the injected map view into layMap, picks
 * the map mode and view from the report's location, fills the header text views and logs analytics
 * when the page opens and when the comments panel is expanded. The report and every view field are
 * read by init() without null checks, so they must be assigned before it runs. onResume and
 * onPause pass the lifecycle on to the map view.
 */
package fr.nornetor.views.reports;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.map.NornetorMapView;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MyReportsViewFragment
    extends BaseFragment
    implements Titlable

{

    // INJECTS

    @Inject
    protected Analytics analytics;

    /**
     * Injected map whose view is added to layMap in init(); it also gets this fragment's resume
     * and pause calls.
     */
    @Inject
    protected NornetorMapView mapView;


    // PROPERTIES

    protected Report report;


    // VIEWS

    protected ViewGroup layMap;

    protected TextView txtReportType;

    protected TextView txtAuthor;

    protected TextView txtDescription;

    protected TextView txtDate;

    protected ImageView imgCyclistUnfriendly;

    protected ImageView imgCyclistFriendly;


    // COMMENTS

    protected MyReportsViewCommentsView viewComments;
    protected SlidingUpPanelLayout sldComments;


    // OVERRIDEN _ Titlable

    @Override
    public String getTitle() {
        // The title is the numeric report type id turned into text, the same value shown in
        // txtReportType.
        return String.valueOf(this.report.reportTypeId);
    }

    // PUBLIC METHODS

    public void init() {

        // Analytics
        this.analytics.view("ReportsViewDetail");

        // Map view
        this.layMap.addView(this.mapView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs after the map view is attached, so mode, layers and camera are applied to the view
        // now on screen.
        this.setUpMap();

        // Header
        this.txtReportType.setText(String.valueOf(this.report.reportTypeId));
        // Localized prefix, a space, then the creator; string concatenation prints "null" if
        // creator is null.
        this.txtAuthor.setText(this.appContext.getString(R.string.common_by) + " " + this.report.creator);
        this.txtDate.setText(this.appContext.getString(R.string.common_the) + " " + this.report.getFormattedCreated());
        this.txtDescription.setText(this.report.description);

        if (this.report.isFriendly()) {

        } else if (this.report.isUnfriendly()) {

        }

        // Of all the listener callbacks, only onPanelExpanded does anything: it logs a swipe each
        // time the comments panel opens fully.
        this.sldComments.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                MyReportsViewFragment.this.analytics.swipe("ReportsViewDetailsSlideUpComments");
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelHiddenExecuted(View panel, Interpolator anim, int duration) {

            }

            @Override
            public void onPanelShownExecuted(View panel, Interpolator anim, int duration) {

            }

            @Override
            public void onPanelExpandedStateY(View panel, boolean stopSliding) {

            }

            @Override
            public void onPanelCollapsedStateY(View panel, boolean stopSliding) {

            }

            @Override
            public void onPanelLayout(View panel, SlidingUpPanelLayout.PanelState state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after the fragment and, in onPause, pauses before it, so it only runs
        // while the fragment is active.
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    // PRIVATE _ METHODS

    private void setUpMap() {
        Logs.debug(this, "location: " + this.report.getPoint());
        // Online mode is used only for a known point outside the zone bounds. A null point or one
        // inside the zone uses Offline.
        if ((this.report.getPoint() != null) && (!Zones.getBounds(this.appContext).contains(this.report.getPoint()))) {
            this.mapView.setMapMode(MapMode.Online);
        } else {
            this.mapView.setMapMode(MapMode.Offline);
        }
        // Facilities and cyclability layers are switched off before setUpMap() builds the map.
        this.mapView.setShowFacilities(false);
        this.mapView.setShowCyclability(false);
        this.mapView.setUpMap();
        this.mapView.showUserLocation();
        if (this.report.getPoint() != null) {
            // The marker and zoom use the latitude and longitude fields with an empty label, not
            // the object from getPoint().
            this.mapView.displayMarkers(R.drawable.ic_marker_green, new GeoAddress[]{new GeoAddress("", this.report.latitude, this.report.longitude)});
            this.mapView.zoomToGeoAddress(new GeoAddress("", this.report.latitude, this.report.longitude));
        } else {
            // With no point there is nothing to center on, so the map shows the whole zone.
            this.mapView.zoomToArea(Zones.getBounds(this.appContext));
        }
    }

}
