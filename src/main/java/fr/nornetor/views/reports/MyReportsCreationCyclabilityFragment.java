/*
 * Lets the user give a friendly or unfriendly rating to a street or intersection near a point on
 * the map. The point is held in geoAddress: init sets it from the bounds argument or the zone, and
 * scroll, tap and long press replace it. Each time the point changes, the cyclability client loads
 * the streets or intersections around it for the current kind. A wheel lists the results, and each
 * wheel move draws the chosen entry on the map. The vote buttons set isFriendly, and send builds a
 * rating from the wheel's current entry, then posts a pop event once the server accepts it.
 */
package fr.nornetor.views.reports;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityKind;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.cyclability.webservices.CyclabilityClient;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.common.spinnerwheel.AbstractWheel;
import fr.nornetor.views.common.spinnerwheel.OnWheelChangedListener;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.reports.adapters.CyclabilityIntersectionsAdapter;
import fr.nornetor.views.reports.adapters.CyclabilityStreetsAdapter;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@EFragment(R.layout.frg_reports_cyclability_creation)
@OptionsMenu(R.menu.menu_reports_cyclability_creation)
public class MyReportsCreationCyclabilityFragment extends BaseFragment implements Titlable, NornetorMapView.Listener
{
    /**
     * Optional map area from the arguments; when set, its centre is the first rated point and the
     * map fits to it.
     */
    @FragmentArg("extra_bounds")
    protected Bounds bounds;

    /**
     * Optional route from the arguments; it is only drawn on the map, as context.
     */
    @FragmentArg("extra_itinerary")
    protected Itinerary itinerary;

    @ViewById(R.id.layMap)
    protected ViewGroup layMap;

    @ViewById(R.id.whlSpinner)
    protected AbstractWheel whlSpinner;

    @ViewById(R.id.btnSwitchStreetsAndIntersections)
    protected Button btnSwitchStreetsAndIntersections;

    @ViewById(R.id.pgbLoader)
    protected ProgressBar pgbLoader;

    @ViewById(R.id.txtNoResults)
    protected TextView txtNoResults;

    @ViewById(R.id.imgVoteUp)
    protected ImageView imgVoteUp;

    @ViewById(R.id.imgVoteDown)
    protected ImageView imgVoteDown;

    /**
     * Injected map whose view init places into layMap; this fragment registers as its listener and
     * forwards resume and pause to it.
     */
    @Inject
    protected NornetorMapView mapView;

    @Inject
    protected ReportRepository reportRepository;

    @Inject
    protected ReportManager reportManager;

    @Inject
    protected Analytics analytics;

    @Inject
    protected CyclabilityClient cyclabilityClient;

    /**
     * Selects which list the wheel shows; it starts on streets and flips on each switch-button
     * click.
     */
    protected CyclabilityKind kind = CyclabilityKind.Street;

    /**
     * True while a list load is pending, so send refuses until the first load ends; showLoader
     * sets it and hideLoader clears it.
     */
    protected boolean isLoading = true;

    /**
     * Each change creates a new instance, and the load callbacks compare by identity, so even the
     * same coordinates count as a new request.
     */
    private GeoAddress geoAddress;

    /**
     * Null until the user votes; send does nothing while it is null.
     */
    protected Boolean isFriendly = null;

    /**
     * Latest street list for geoAddress, null until the first street load ends and empty after a
     * failure; wheel positions index into it.
     */
    protected List<CyclabilityStreet> streets;

    /**
     * Latest intersection list, kept under the same rules as streets.
     */
    protected List<CyclabilityIntersection> intersections;

    @Override
    public String getTitle()
    {
        return appContext.getString(R.string.common_cyclability);
    }

    @AfterViews
    public void init()
    {
        Logs.debug(this, "geoAddress: " + geoAddress);
        analytics.view("ReportsCreationCyclabilityLocation");

        // By default, the cycability is set at the map's center: the bounds', else the zone's.
        if (bounds != null)
        {
            geoAddress = new GeoAddress(bounds.getCenter());
        }
        else
        {
            geoAddress = Zones.getCenter(appContext);
        }

        // The injected map view is added here, filling the container, before setUpMap configures
        // it.
        layMap.addView(mapView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // setUpSpinnerWheel starts a load around geoAddress, so it has to follow the assignment
        // above.
        setUpMap();
        setUpSpinnerWheel();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The map resumes after the fragment and, in onPause, pauses before it, so the map's
        // active period sits inside the fragment's.
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        mapView.onPause();
        super.onPause();
    }

    private void setUpMap()
    {
        Logs.debug(this, "geoAddress:" + geoAddress);
        mapView.setMapListener(this);
        // Online or offline mode is chosen once, from connectivity at setup; nothing here switches
        // it later.
        mapView.setMapMode(Internet.isAvailable(appContext) ? MapMode.Online : MapMode.Offline);
        mapView.setShowFacilities(false);
        mapView.setShowCyclability(false);
        mapView.setUpMap();
        mapView.showUserLocation();

        // Without bounds the map shows the app's zone, whose centre init takes as geoAddress.
        if (bounds != null)
        {
            mapView.zoomToArea(bounds);
            // Only the bounds branch calls zoom after fitting the area.
            mapView.zoom();
        }
        else
        {
            mapView.zoomToArea(Zones.getBounds(appContext));
        }

        if (itinerary != null)
        {
            mapView.getItineraryManager().display(Collections.singletonList(itinerary), itinerary.id);
        }
    }

    /**
     * Starts a background load for the current kind around geoAddress and returns at once; the
     * results reach the wheel through the load callbacks.
     */
    private void setUpSpinnerWheel()
    {
        if (kind == CyclabilityKind.Street)
        {
            setUpStreets();
        }
        else
        {
            setUpIntersections();
        }
        whlSpinner.addChangingListener(onWheelChangedListener);
    }

    /**
     * Draws on the map whatever the wheel lands on. newValue is used directly as an index into the
     * current kind's list, and the size check skips an empty list, such as the one left after a
     * failed load.
     */
    OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener()
    {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
        {
            Logs.debug(this, String.valueOf(newValue));

            if (kind == CyclabilityKind.Street)
            {
                // Make sure the list is not empty
                if (streets.size() > 0)
                {
                    CyclabilityStreet street = streets.get(newValue);
                    Logs.debug(this, "Street: " + street);
                    showStreet(street);
                }
            }
            else
            {
                if (intersections.size() > 0)
                {
                    CyclabilityIntersection intersection = intersections.get(newValue);
                    Logs.debug(this, "intersection: " + intersection);
                    showIntersection(intersection);
                }
            }
        }
    };

    /**
     * This helper and the three below it always wait 100 ms on the UI thread before acting, even
     * when called from it, so they run after the caller's own UI work.
     */
    @UiThread(delay = 100)
    public void showStreet(CyclabilityStreet street)
    {
        mapView.displayCyclabilityStreet(street);
    }

    @UiThread(delay = 100)
    public void showIntersection(CyclabilityIntersection intersection)
    {
        mapView.displayCyclabilityIntersection(intersection);
    }

    @UiThread(delay = 100)
    public void showNoResult()
    {
        // The wheel stays visible with an empty adapter; this text marks that nothing was found.
        txtNoResults.setVisibility(View.VISIBLE);
    }

    @UiThread(delay = 100)
    public void hideNoResult()
    {
        txtNoResults.setVisibility(View.GONE);
    }

    @Click(R.id.btnSwitchStreetsAndIntersections)
    public void displayIntersectionsOrStreets()
    {
        analytics.click("ReportsCreationCyclabilitySwitch");

        if (kind == CyclabilityKind.Street)
        {
            kind = CyclabilityKind.Intersection;
            btnSwitchStreetsAndIntersections.setText(getString(R.string.reports_streets));
        }
        else
        {
            kind = CyclabilityKind.Street;
            btnSwitchStreetsAndIntersections.setText(getString(R.string.reports_intersections));
        }

        setUpSpinnerWheel();
    }

    /**
     * Runs on a background thread and needs geoAddress set before it is reached. Success replaces
     * streets and rebuilds the wheel; failure empties the list and the wheel and shows an error
     * alert. An answer for a point that a later scroll or tap replaced is dropped, in both loads.
     */
    @Background
    public void setUpStreets()
    {
        showLoader();
        // Captured before the request so the callbacks can tell whether geoAddress was replaced
        // meanwhile. A dropped answer leaves the loader showing, which the newer request had shown
        // anyway.
        final GeoAddress requestedAddress = geoAddress;
        cyclabilityClient.getStreets(geoAddress.toGeoPoint(), new NornetorCallback<List<CyclabilityStreet>>()
        {
            @Override
            public void onSuccess(List<CyclabilityStreet> newStreets)
            {
                if (requestedAddress != geoAddress)
                {
                    return;
                }
                // hideLoader and displayStreets each run in place on the main thread or are posted
                // in order, so the wheel reappears before it gets the new adapter.
                hideLoader();

                streets = newStreets;

                displayStreets();
            }

            @Override
            public void onFailure(ClientFailure failure)
            {
                if (requestedAddress != geoAddress)
                {
                    return;
                }
                hideLoader();
                // An empty list rather than null keeps the size checks in the wheel listener,
                // displayStreets and send working after a failure.
                streets = new ArrayList<>();
                displayStreets();
                alert(R.string.common_error_unknown);
            }
        });
    }

    /**
     * Rebuilds the wheel from streets, showing three rows, and needs streets to be non-null. With
     * entries, it selects row 0 and calls the listener itself so entry 0 is drawn on the map
     * without depending on a wheel event. With none, it only shows the no-results text.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void displayStreets()
    {
        whlSpinner.setViewAdapter(new CyclabilityStreetsAdapter(uiContext, streets));
        whlSpinner.setVisibleItems(3);

        if (streets.size() > 0)
        {
            whlSpinner.setCurrentItem(0);
            onWheelChangedListener.onChanged(whlSpinner, 0, 0);
            hideNoResult();
        }
        else
        {
            showNoResult();
        }
    }

    /**
     * Same flow as setUpStreets but for intersections, with its own check for a replaced point.
     */
    @Background
    public void setUpIntersections()
    {
        showLoader();
        final GeoAddress requestedAddress = geoAddress;
        cyclabilityClient.getIntersections(geoAddress.toGeoPoint(), new NornetorCallback<List<CyclabilityIntersection>>()
        {
            @Override
            public void onSuccess(List<CyclabilityIntersection> newIntersections)
            {
                if (requestedAddress != geoAddress)
                {
                    return;
                }
                hideLoader();

                intersections = newIntersections;
                displayIntersections();
            }

            @Override
            public void onFailure(ClientFailure failure)
            {
                if (requestedAddress != geoAddress)
                {
                    return;
                }
                hideLoader();
                intersections = new ArrayList<>();
                displayIntersections();
                alert(R.string.common_error_unknown);
            }
        });
    }

    /**
     * Swaps the wheel for the progress bar and, through isLoading, makes send refuse.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showLoader()
    {
        isLoading = true;
        whlSpinner.setVisibility(View.GONE);
        pgbLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showLoader; only the load callbacks call it, and only for the current point.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideLoader()
    {
        isLoading = false;
        whlSpinner.setVisibility(View.VISIBLE);
        pgbLoader.setVisibility(View.GONE);
    }

    /**
     * Mirror of displayStreets for intersections; needs intersections to be non-null.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void displayIntersections()
    {
        whlSpinner.setViewAdapter(new CyclabilityIntersectionsAdapter(uiContext, intersections));
        whlSpinner.setVisibleItems(3);

        if (intersections.size() > 0)
        {
            whlSpinner.setCurrentItem(0);
            onWheelChangedListener.onChanged(whlSpinner, 0, 0);
            hideNoResult();
        }
        else
        {
            showNoResult();
        }
    }

    /**
     * Tints up green and down gray, so one arrow stands highlighted; voting again just overwrites
     * isFriendly.
     */
    @Click(R.id.imgVoteUp)
    public void voteUp()
    {
        isFriendly = true;
        imgVoteUp.setColorFilter(ContextCompat.getColor(appContext, R.color.nornetor_green));
        imgVoteDown.setColorFilter(ContextCompat.getColor(appContext, R.color.nornetor_gray));
    }

    @Click(R.id.imgVoteDown)
    public void voteDown()
    {
        isFriendly = false;
        imgVoteUp.setColorFilter(ContextCompat.getColor(appContext, R.color.nornetor_gray));
        imgVoteDown.setColorFilter(ContextCompat.getColor(appContext, R.color.nornetor_red));
    }

    @Click(R.id.btnSend)
    public void send()
    {
        if (!isLoading && isFriendly != null)
        {
            CyclabilityRating cyclabilityRating = new CyclabilityRating();
            // The two-way vote maps onto the rating scale: friendly gives 5 and unfriendly gives
            // 1.
            cyclabilityRating.rating = isFriendly ? 5 : 1;

            // The wheel position indexes the list of the current kind, which is the same list the
            // current adapter was built from.
            int selected = whlSpinner.getCurrentItem();
            // Nothing to rate (not loaded yet, or the no-results text shows): nothing is sent
            List<?> shown = kind == CyclabilityKind.Street ? streets : intersections;
            if (shown == null || shown.isEmpty())
            {
                return;
            }

            if (kind == CyclabilityKind.Street)
            {
                CyclabilityStreet street = streets.get(selected);
                cyclabilityRating.osmId = street.id;
                cyclabilityRating.osmName = street.name;
                cyclabilityRating.osmType = street.type;
                cyclabilityRating.geo_point = street.location;
                cyclabilityRating.linestring = street.linestring;
            }
            else
            {
                // Intersections give no name or linestring, so those rating fields are left
                // untouched.
                CyclabilityIntersection intersection = intersections.get(selected);
                cyclabilityRating.osmId = intersection.id;
                cyclabilityRating.osmType = intersection.type;
                cyclabilityRating.geo_point = intersection.location;
            }

            // The waiter covers the request, and both callbacks hide it first. A failure keeps the
            // fragment open with an alert, so the vote and selection stay in place.
            showWaiter();
            cyclabilityClient.createCyclabilityRating(cyclabilityRating, new NornetorCallback<CyclabilityRating>()
            {
                @Override
                public void onSuccess(CyclabilityRating object)
                {
                    hideWaiter();
                    onReportSent();
                }

                @Override
                public void onFailure(ClientFailure failure)
                {
                    hideWaiter();
                    alert(R.string.reports_not_sent);
                }
            });
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReportSent()
    {
        Toasts.ok(uiContext, R.string.reports_sent);
        bus.post(new PopFragmentEvent(MyReportsCreationCyclabilityFragment_.class));
    }

    /**
     * Zoom and bearing changes are ignored; only scroll, tap and long press move the rated point.
     */
    @Override
    public void onZoom()
    {

    }

    @Override
    public void onBearingChanged(float bearing)
    {

    }

    @Override
    public void onScroll(OnScrollEvent onScrollEvent)
    {
        GeoPoint geoPoint = mapView.getCurrentCenter();
        mapView.clearMarkers();
        mapView.navigateToGeoPoint(geoPoint);
        geoAddress = new GeoAddress(geoPoint);
        setUpSpinnerWheel();
    }

    @Override
    public void onSingleTap(GeoPoint geoPoint)
    {
        // A null tap point is ignored and leaves the current list in place.
        if (geoPoint != null)
        {
            mapView.clearMarkers();
            mapView.navigateToGeoPoint(geoPoint);
            geoAddress = new GeoAddress(geoPoint);
            setUpSpinnerWheel();
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onLongPress(GeoPoint geoPoint)
    {
        onSingleTap(geoPoint);
    }

    /**
     * Station and report selections have no effect on this screen.
     */
    @Override
    public void onBikeStationSelected(String bikeStationId)
    {

    }

    @Override
    public void onReportSelected(String reportId)
    {

    }
}
