/*
 * Runs the app's main map screen. It mounts the injected map view, reacts to map gestures and to
 * bus events, and switches a sliding bottom panel and a set of overlay views between modes such as
 * address, POI, ride, ride set, bike station, parking, report, itinerary, navigation and live
 * tracking. The main shared state is a SlidingModeStack created in init: selection handlers push
 * an entry, taps and back presses pop it, and refreshSlidingMode redraws the overlays, map details
 * and panel state from the entry on top. init must run before anything that reads the stack, and
 * it registers the availability listener that onDestroyView unregisters. Navigation and live
 * tracker handlers follow events from their managers, and the floating button forwards clicks as a
 * bus event chosen by the current mode.
 */
package fr.nornetor.views.map;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.events.OnBikeStationsAvailabilitiesUpdatedEvent;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geoagglos.repositories.GeoAggloRepository;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.geolocation.webservices.GeocodingClient;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.ItinerarySectionBikeDetails;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryFeedbackClient;
import fr.nornetor.core.map.NavigationDisplayMode;
import fr.nornetor.core.navigation.NavigationFeedBackManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryQuestionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationPausedEvent;
import fr.nornetor.core.navigation.events.OnNavigationPreparationEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculFailedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.StopNavigationEvent;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.rides.managers.RideSetManager;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.services.BikeStationAvailabilityUpdaterService_;
import fr.nornetor.views.MainActivity_;
import fr.nornetor.views.common.ActionBarOverlayed;
import fr.nornetor.views.common.Iconable;
import fr.nornetor.views.events.ShowActionBarEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowNearbyRidesOnMapEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabAddressClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabBssClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabItineraryClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabNavigationClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabParkingClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabPoiClickedEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabRideClickedEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.BackPressedEvent;
import fr.nornetor.views.map.events.CancelItineraryEvent;
import fr.nornetor.views.map.events.CollapseSlidingPanelEvent;
import fr.nornetor.views.map.events.ForceRefreshReportsEvent;
import fr.nornetor.views.map.events.ForceRefreshUserPlacesEvent;
import fr.nornetor.views.map.events.MapInvalidateEvent;
import fr.nornetor.views.map.events.MapNavigationToLocationEvent;
import fr.nornetor.views.map.events.MapZoomToAreaEvent;
import fr.nornetor.views.map.events.OnAddressSelectedEvent;
import fr.nornetor.views.map.events.OnBackToLiveTrackerEvent;
import fr.nornetor.views.map.events.OnBackToNavigationEvent;
import fr.nornetor.views.map.events.OnBikeStationSelectedEvent;
import fr.nornetor.views.map.events.OnGeoAggloSelectedEvent;
import fr.nornetor.views.map.events.OnNothingSelectedEvent;
import fr.nornetor.views.map.events.OnParkingSelectedEvent;
import fr.nornetor.views.map.events.OnPoiSelectedEvent;
import fr.nornetor.views.map.events.OnReportSelectedEvent;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.nornetor.views.map.events.OnRideStepSelectedEvent;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.map.events.OnUserPlaceSelectedEvent;
import fr.nornetor.views.map.events.SearchAddressForMapResultEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.nornetor.views.map.events.ShowItinerariesSelectionEvent;
import fr.nornetor.views.map.events.ShowItineraryInstructionEvent;
import fr.nornetor.views.map.events.SwitchNavigationDisplayModeEvent;
import fr.nornetor.views.map.events.UpdateMapBearingEvent;
import fr.nornetor.views.map.events.ZoomOnMapEvent;
import fr.nornetor.views.rides.utils.RideSteps;
import fr.nornetor.views.search.SearchGeoAddressFragment_;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Besides being a fragment, this class receives the map view's gesture callbacks (zoom, scroll,
 * bearing, taps, marker selection) and the center-to-position button's callback. Most bus handlers
 * below check isPaused first, so events that arrive between onPause and onResume are dropped
 * rather than queued.
 */
public class MapMainFragment extends BaseFragment implements ActionBarOverlayed, Iconable, NornetorMapView.Listener, MapCenterToPositionView.CenterToPositionListener {

    /**
     * Used only to build the ride step dialog in onRideStepSelected.
     */
    @Inject
    protected Picasso imageLoader;

    /**
     * Injected rather than inflated, so its view can still have a parent from an earlier layout;
     * init detaches it before adding it to layMap.
     */
    @Inject
    protected NornetorNavigationMapView mapView;

    /**
     * Host of the map view, which init inserts at child index 0 so that every overlay declared in
     * the layout draws above it.
     */
    protected ViewGroup layMap;
    protected ViewGroup laySlidingContent;
    protected ViewGroup laySliding;
    /**
     * Panel whose anchor point and state refreshSlidingMode, reLayoutPanel and collapsePanel set
     * from the current stack entry.
     */
    protected SlidingUpPanelLayout laySlider;

    /**
     * Bottom panel contents; refreshSlidingMode shows each one only while the current mode matches
     * it and sets the others to GONE.
     */
    protected MapMainSlidingAddressView viewSlidingAddress;
    protected MapMainSlidingParkingView viewSlidingParking;
    protected MapMainSlidingReportView viewSlidingReport;
    protected MapMainSlidingRideView viewSlidingRide;
    protected MapMainSlidingRideSetView viewSlidingRideSet;
    protected MapMainSlidingPoiView viewSlidingPoi;
    protected MapMainSlidingBikeStationView viewSlidingVls;
    protected MapMainSlidingItineraryView viewSlidingItinerary;
    protected MapItinerarySummaryView viewItinerarySummary;
    protected MapMainSlidingNavigationView viewSlidingNavigation;

    /**
     * Overlays on the map whose visibility also depends on the mode; the two tool bars
     * additionally need the "is_developer" preference.
     */
    protected MapLiveTrackerToolsView layLiveTrackerTools;
    protected MapLiveTrackerStatsView viewActivityTrackerStats;
    protected MapLiveTrackerView viewActivityTracker;
    protected MapReportView viewMapReports;
    protected MapWeatherView viewWeather;

    protected MapLayersView viewMapLayers;
    protected MapCenterToPositionView viewCenterToPosition;

    protected MapBearingCompassView viewBearingCompass;

    /**
     * Spacer shown unless the mode is navigation or itinerary; the itinerary summary spacer below
     * is shown only in itinerary mode.
     */
    protected View acbMarginView;
    protected View itinerarySummaryMarginView;

    protected MapNavigationInstructionsView viewNavigationInstructions;
    protected MapNavigationNextInstructionView viewNavigationNextInstructionView;
    protected MapNavigationSpeedView viewNavigationSpeed;
    protected MapNavigationToolsView layNavigationTools;
    protected MapNavigationFullscreenSwitchView viewMapNavigationFullscreenSwitch;
    protected MapNavigationVoiceGuideView viewMapNavigationVoiceGuide;
    protected MapNavigationFullscreenView viewNavigationFullscreen;

    /**
     * Its icon and tint are chosen by mode in updateFabVisibility, and its clicks go through
     * onFabClicked.
     */
    protected FloatingActionButton fabSlider;
    /**
     * May still be null when updateActionBarMenuItems runs, which is why that method checks it
     * before use.
     */
    protected MenuItem itmMapItinerary;

    /**
     * The live tracker and navigation managers are read in init and in several handlers to decide
     * which entry to push, and navigation entries are built from the navigation manager's
     * itinerary lists.
     */
    @Inject
    protected LiveTrackerManager liveTrackerManager;
    @Inject
    protected NavigationManager navigationManager;
    @Inject
    protected NavigationFeedBackManager navigationFeedbackManager;

    @Inject
    protected RideManager rideManager;
    @Inject
    protected RideSetManager rideSetManager;

    @Inject
    protected PoiManager poiManager;

    /**
     * The repositories below resolve entities from the ids carried by selection and search events
     * when the event does not hold the object itself.
     */
    @Inject
    protected BikeStationManager bssManager;
    @Inject
    protected BikeParkingManager parkingManager;

    @Inject
    protected ReportManager reportManager;
    @Inject
    protected ReportManager reportPhotoManager;
    @Inject
    protected UserPlaceManager userPlaceManager;
    @Inject
    protected BikeParkingRepository parkingRepository;
    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected GeoAggloRepository geoAggloRepository;
    @Inject
    protected ReportRepository reportRepository;
    @Inject
    protected ReportRepository reportPhotoRepository;
    @Inject
    protected RideRepository rideRepository;
    @Inject
    protected RideSetRepository rideSetRepository;
    @Inject
    protected PoiRepository poiRepository;
    @Inject
    protected PoiCategoryRepository poiCategoryRepository;
    @Inject
    protected UserPlaceRepository userPlaceRepository;
    @Inject
    protected SavedItineraryRepository savedItineraryRepository;

    @Inject
    protected AccountManager accountManager;

    /**
     * Supplies the current position for the first centering of the map and for the nearby rides
     * view.
     */
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected ItineraryFeedbackClient itineraryFeedbackClient;
    @Inject
    protected ItineraryClient itineraryClient;
    /**
     * Turns a text-only address into a located GeoAddress inside onAddressSelected.
     */
    @Inject
    protected GeocodingClient geocodingClient;
    @Inject
    protected Analytics analytics;

    /**
     * Created in init with the bus; every mode check in this class reads its top entry or scans
     * its content.
     */
    protected SlidingModeStack slidingModeStack;


    /**
     * Address to open when the view is set up: if non-null when init runs, init selects it through
     * delayOnAddressSelected instead of calling showInitialLocation.
     */
    protected GeoAddress extraGeoAddress = null;
    /**
     * Point of the last itinerary instruction shown; with it, the next instruction zooms to an
     * area covering both points. Reset to null whenever itineraries are shown, selected or
     * cancelled.
     */
    protected GeoPoint previousInstruction = null;
    protected Bounds currentPoisBounds = null;
    protected Bounds currentBssBounds = null;
    /**
     * Set by onPause and cleared at the start of onResume; the gesture callbacks and most
     * selection handlers do nothing while it is true.
     */
    private boolean isPaused = false;
    /**
     * Last visibility applied to the action bar through this class, reapplied by refreshActionBar
     * on resume.
     */
    private boolean isActionBarVisible = true;


    private boolean hasNavigationEndBeenShown = false;
    /**
     * Set by onPause; showInitialLocation centers on lastBoundsCenter only when this is true and
     * that point is non-null.
     */
    private boolean shouldCenterOnLastBoundsOnResume = false;
    private GeoPoint lastBoundsCenter = null;
    /**
     * Makes the first known location center the map at zoom 16 just once, whether it comes from
     * showInitialLocation or from the first LocationUpdatedEvent.
     */
    private boolean isInitialLocationShown = false;

    @Override
    public int getIcon() {
        return R.drawable.logo_nornetor_text;
    }

    /**
     * At most one loader dialog is referenced here; null when no loader is on screen.
     */
    private Dialog loaderCalculating;

    /** Otto finds only the handlers MapMainFragment_ declares, and it does not re-declare this one */
    private final Object availabilitiesListener = new Object() {
        // Forwards the event to onBikeStationsAvailabilitiesUpdated so the map's station markers
        // get the new availabilities.
        @Subscribe public void on(OnBikeStationsAvailabilitiesUpdatedEvent event) { onBikeStationsAvailabilitiesUpdated(event); }
    };

    @Override
    public void onDestroyView() {
        // Unregistered before the superclass tears the view down, matching the register call in
        // init.
        bus.unregister(availabilitiesListener);
        super.onDestroyView();
    }

    public void init() {
        Logs.method(this);
        // The stack must exist before anything below, since refreshSlidingMode and the panel
        // listener both read it.
        slidingModeStack = new SlidingModeStack(bus);
        bus.register(availabilitiesListener);

        mapView.setContext(uiContext);
        // Detaches the map view from a parent left over from an earlier layout, since a view can
        // only have one parent and addView would otherwise fail.
        if (mapView.getView().getParent() != null) {
            ViewGroup parent = (ViewGroup) mapView.getView().getParent();
            if (parent != null) {
                parent.removeView(mapView.getView());
            }
        }
        // Index 0 with MATCH_PARENT puts the map under all overlays and makes it fill its host.
        layMap.addView(mapView.getView(), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Rebuilds the mode from the managers. Tracker running with navigation started gives an
        // itinerary entry under a navigation entry; tracker running alone gives a live tracker
        // entry; tracker stopped gives no mode, even if navigation were started.
        if (liveTrackerManager.isStarted()) {
            if (navigationManager.isNavigationStarted()) {
                Itinerary currentItinerary = navigationManager.getCurrentItinerary();
                // The single current itinerary is pushed beneath navigation unless the stack has a
                // ride, so that leaving navigation without arriving pops back to that itinerary.
                if (!slidingModeStack.hasRide()) {
                    slidingModeStack.push(SlidingModeStackItem.itineraries(Collections.singletonList(currentItinerary)));
                }
                slidingModeStack.push(SlidingModeStackItem.navigation(
                        navigationManager.getMainItineraries(),
                        navigationManager.getOptionalItineraries(),
                        navigationManager.getVariantItineraries(),
                        currentItinerary
                ));
            } else {
                slidingModeStack.push(SlidingModeStackItem.liveTracker());
            }
        } else {
            slidingModeStack.setAsNone();
        }
        // Applies the restored mode before the panel listener is attached, so the initial state
        // change does not go through the fade logic below.
        refreshSlidingMode();
        // The itinerary panel view receives the slider so it can drive the panel itself.
        viewSlidingItinerary.setLaySlider(laySlider);

        laySlider.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Itinerary, navigation and live tracker modes keep the action bar hidden in
                // refreshSlidingMode, so the fade only applies to the other modes.
                if (!slidingModeStack.currentIsItinerary() && !slidingModeStack.currentIsNavigation() && !slidingModeStack.currentIsLiveTracker()) {
                    // Fade the action bar out over the upper half of the slide
                    if (slideOffset > 0.50f) {
                        // Worked example: an offset of 0.75 gives 1 - 0.25 / 0.5 = 0.5 alpha, and
                        // a fully expanded panel (1.0) gives 0, which is the only value that hides
                        // the bar.
                        float fadeAlpha = 1f - ((slideOffset - 0.50f) / 0.50f);
                        if (fadeAlpha == 0f) {
                            hideActionBar();
                        } else {
                            showActionBar();
                        }
                        ((MainActivity_) getActivity()).setActionBarAlpha(fadeAlpha);
                    } else {
                        ((MainActivity_) getActivity()).showActionBar(null);
                        ((MainActivity_) getActivity()).setActionBarAlpha(1f);
                        // These direct calls skip showActionBar, so the flag is set here to keep
                        // refreshActionBar in step with what the user sees.
                        isActionBarVisible = true;
                    }

                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                Logs.debug(this, "onPanelExpanded");
                // Logs a swipe per mode; report, parking, ride set, live tracker and no mode log
                // nothing.
                if (slidingModeStack.currentIsItinerary()) {
                    analytics.swipe("ItinerarySlideUp");
                } else if (slidingModeStack.currentIsNavigation()) {
                    analytics.swipe("NavigationSlideUp");
                } else if (slidingModeStack.currentIsAddress()) {
                    analytics.swipe("AddressSlideUp");
                } else if (slidingModeStack.currentIsRide()) {
                    analytics.swipe("RideSlideUp");
                } else if (slidingModeStack.currentIsPoi()) {
                    analytics.swipe("PoiSlideUp");
                } else if (slidingModeStack.currentIsBikeStation()) {
                    analytics.swipe("BssSlideUp");
                }
                // The button's visibility is re-evaluated after each settled panel state, since
                // the panel also holds its own visibility for the button.
                updateFabVisibility();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Logs.debug(this, "onPanelCollapsed");
                updateFabVisibility();
            }

            @Override
            public void onPanelAnchored(View panel) {
                Logs.debug(this, "onPanelAnchored");
                updateFabVisibility();

            }

            @Override
            public void onPanelHidden(View panel) {
                Logs.debug(this, "onPanelHidden");
            }

            // Hiding and showing are handled once their animation has run, rather than in
            // onPanelHidden.
            @Override
            public void onPanelHiddenExecuted(View panel, Interpolator animation, int duration) {
                Logs.debug(this, "onPanelHiddenExecuted");
                updateFabVisibility();
            }

            @Override
            public void onPanelShownExecuted(View panel, Interpolator animation, int duration) {
                Logs.debug(this, "onPanelShownExecuted");
                updateFabVisibility();
            }

            @Override
            public void onPanelExpandedStateY(View panel, boolean isExpandedStateY) {
                Logs.debug(this, "onPanelExpandedStateY");
            }

            @Override
            public void onPanelCollapsedStateY(View panel, boolean isCollapsedStateY) {
                Logs.debug(this, "onPanelCollapsedStateY");
            }

            @Override
            public void onPanelLayout(View panel, SlidingUpPanelLayout.PanelState newState) {
                Logs.debug(this, "onPanelLayout");
            }
        });

        // Map listener and layers are set up only after the panel, so map callbacks triggered
        // during setup find a ready panel.
        setUpMap();

        // An address passed in takes precedence over the initial centering on the user's location
        // or the zone bounds.
        if (extraGeoAddress != null) {
            delayOnAddressSelected();
        } else {
            showInitialLocation();
        }

        // Starts the live tracker on launch when the preference is on and neither navigation nor
        // the tracker is already running.
        if (Prefs.getBoolean(appContext, getString(R.string.prefs_user_traces_enable_auto_launch_on_start_value))
                && !navigationManager.isNavigationStarted()
                && !liveTrackerManager.isStarted()) {
            if (extraGeoAddress == null) {
                liveTrackerManager.start();
            }
        }
    }

    public void delayOnAddressSelected() {
        // onAddressSelected ignores the call while paused or in itinerary or navigation mode, in
        // which case the address is dropped; it is cleared afterwards either way so a later init
        // does not select it again.
        onAddressSelected(new OnAddressSelectedEvent(extraGeoAddress));
        extraGeoAddress = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu item visibility is updated before the superclass inflates or finishes the menu.
        updateActionBarMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void updateActionBarMenuItems() {
        if (itmMapItinerary != null) {
            // The itinerary shortcut is offered only when no mode is active.
            itmMapItinerary.setVisible(slidingModeStack.currentIsNone());
        }
    }

    @Override
    public void onResume() {
        Logs.info(this, "onResume");
        super.onResume();
        // Cleared first so the refresh and the selection logic below are not skipped as paused.
        isPaused = false;
        mapView.onResume();
        // Map preferences are read again on each resume, so changes made in other screens take
        // effect here.
        mapView.setShowFacilities(Prefs.getBoolean(appContext, "show_facilities"));
        mapView.setShowBuildings(Prefs.getBoolean(appContext, "show_buildings_on_map"));
        Logs.debug(this, String.valueOf(mapView.getCurrentCenter()));
        viewCenterToPosition.onLocationManagerUpdate(null);
        viewCenterToPosition.setMapView(mapView);
        viewCenterToPosition.setListener(this);
        viewMapLayers.setMapView(mapView);
        // With facilities turned off, any station markers drawn earlier are removed.
        if (!Prefs.getBoolean(appContext, "show_facilities")) {
            mapView.getBikeStationManager().clear();
        }

        analytics.view("Main");

        // In navigation the map recenters on the user. In itinerary mode the itinerary entry is
        // popped and showItineraries pushes a fresh one with the same main itineraries, which
        // rebuilds the panel and shows the found-count toast again.
        if (slidingModeStack.currentIsNavigation()) {
            onCenterToPosition();
        } else if (slidingModeStack.currentIsItinerary()) {
            SlidingModeStackItem slidingModeStackItem = slidingModeStack.pop();
            Logs.debug(appContext, "Back to itineraries :" + slidingModeStackItem.mainItineraries);

            bus.post(new ShowActionBarEvent());
            showItineraries(new ShowItinerariesEvent(slidingModeStackItem.mainItineraries));
        }

        refresh();
        mapView.invalidate();

        viewMapNavigationVoiceGuide.onResume();
        // The navigation tools are reset when either navigation or the live tracker is not
        // running, so both lines can run on the same resume.
        if (!navigationManager.isNavigationStarted()) layNavigationTools.reset();
        if (!liveTrackerManager.isStarted()) layNavigationTools.reset();

        refreshActionBar();
    }

    public void refreshActionBar() {
        Logs.debug(this, "isActionBarVisible:" + isActionBarVisible);
        // Reapplies the remembered visibility, which the activity may have changed while this
        // fragment was not resumed.
        if (!isActionBarVisible) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    @Override
    public void onPause() {
        Logs.method(this);
        // Set before the map pauses so callbacks fired during the pause are already ignored.
        isPaused = true;
        mapView.onPause();
        shouldCenterOnLastBoundsOnResume = true;
        super.onPause();
    }

    protected void setUpMap() {
        Logs.method(this);
        // The listener is set before setUpMap, so any callback setup triggers reaches this
        // fragment.
        mapView.setMapListener(this);
        mapView.setUpMap();
        mapView.showUserLocation();
        mapView.setShowFacilities(Prefs.getBoolean(appContext, "show_facilities"));
        mapView.setShowBuildings(Prefs.getBoolean(appContext, "show_buildings_on_map"));
    }

    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        // Routes a back request from the bus through the same logic; the handled flag is
        // discarded.
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when this fragment consumed the press. In navigation, a visible fullscreen
        // view is switched back to the map first and only a second press asks to stop navigation.
        // Itinerary mode cancels the itineraries, a selection mode pops its entry through
        // onSingleTap, and any other mode defers to the superclass.
        boolean result = true;
        if (slidingModeStack.currentIsNavigation()) {
            if (viewNavigationFullscreen.getVisibility() == View.VISIBLE) {
                bus.post(new SwitchNavigationDisplayModeEvent(NavigationDisplayMode.MAP));
            } else {
                // Stopping is left to whoever handles StopNavigationEvent; nothing is changed here
                // directly.
                bus.post(new StopNavigationEvent());
            }
        } else if (slidingModeStack.currentIsItinerary()) {
            cancelItineraries(null);
        } else {
            if (slidingModeStack.currentIsAddress()
                    || slidingModeStack.currentIsBikeStation()
                    || slidingModeStack.currentIsReport()
                    || slidingModeStack.currentIsPoi()
                    || slidingModeStack.currentIsRide()
                    || slidingModeStack.currentIsRideSet()
                    || slidingModeStack.currentIsParking()) {
                onSingleTap(null, true);
            } else {
                result = super.onBackPressed();
            }
        }
        return result;
    }


    //*********************************** Refresh ************************************************//
    //*********************************** Refresh ************************************************//

    public void refresh() {
        // Asks each marker layer to refresh; this runs on every zoom and scroll as well as on each
        // mode change.
        mapView.getBikeParkingManager().refresh();
        mapView.getBikeStationManager().refresh();
        mapView.getGeoAggloManager().refresh();
        mapView.getPoiManager().refresh();
        mapView.getReportManager().refresh();
        mapView.getRideManager().refresh();
        mapView.getUserPlaceManager().refresh();
        // Ride sets are not refreshed while a ride or ride set entry is in the stack, which keeps
        // them hidden after refreshSlidingMode hides them.
        if (!slidingModeStack.hasRide() && !slidingModeStack.hasRideSet()) {
            mapView.getRideSetManager().refresh();
        }

        refreshWeather();
    }

    public void showItinerary() {
        analytics.menuClick("MenuMainItinerary");

        // Analytics is logged before the itinerary fragment is requested through the bus.
        bus.post(new ShowFragmentEvent(ItineraryFragment_.builder().build()));
    }


    public void showSearch() {
        analytics.menuClick("MapMainSearch");

        // Opens the address search with its map flag set.
        bus.post(new ShowFragmentEvent(SearchGeoAddressFragment_.builder().isComingFromMap(true).build()));
    }

    public void onFabClicked() {
        // Maps the current mode to its own click event; report, ride set, live tracker and no mode
        // post nothing.
        if (slidingModeStack.currentIsAddress()) {
            bus.post(new OnFabAddressClickedEvent());
        } else if (slidingModeStack.currentIsBikeStation()) {
            bus.post(new OnFabBssClickedEvent());
        } else if (slidingModeStack.currentIsParking()) {
            bus.post(new OnFabParkingClickedEvent());
        } else if (slidingModeStack.currentIsPoi()) {
            bus.post(new OnFabPoiClickedEvent());
        } else if (slidingModeStack.currentIsRide()) {
            bus.post(new OnFabRideClickedEvent());
        } else if (slidingModeStack.currentIsItinerary()) {
            bus.post(new OnFabItineraryClickedEvent());
        } else if (slidingModeStack.currentIsNavigation()) {
            bus.post(new OnFabNavigationClickedEvent());
        }
    }

    public void refreshSlidingMode() {
        Logs.info(this, "mode: " + slidingModeStack.currentMode());
        updateActionBarMenuItems();
        // Every itinerary, marker and detail overlay is cleared first so each mode starts blank;
        // handlers that show details therefore call displayDetails after this method, not before.
        mapView.getItineraryManager().clear();
        mapView.getItineraryManager().clearItineraryInstruction();
        mapView.clearMarkers();
        mapView.getBikeParkingManager().clearDetails();
        mapView.getBikeStationManager().clearDetails();
        mapView.getGeoAggloManager().clearDetails();
        mapView.getPoiManager().clearDetails();
        mapView.getReportManager().clearDetails();
        mapView.getUserPlaceManager().clearDetails();
        // Ride details survive while the stack has a ride entry, so a ride stays drawn under
        // selections pushed on top of it.
        if (!slidingModeStack.hasRide()) {
            mapView.getRideManager().clearDetails();
        }
        // Ride set details are kept only when the stack has a ride set and no ride. Example: ride
        // set then ride selected gives hasRideSet true and hasRide true, so they are cleared and
        // the ride is drawn instead.
        if (!slidingModeStack.hasRideSet() || (slidingModeStack.hasRideSet() && slidingModeStack.hasRide())) {
            mapView.getRideSetManager().clearDetails();
        }
        // With a ride or ride set in the stack, all other ride sets are hidden so only the
        // selected one remains.
        if (slidingModeStack.hasRide() || slidingModeStack.hasRideSet()) {
            Logs.debug(this, "hide ridesets");
            mapView.getRideSetManager().hide();
        }
        if (!slidingModeStack.hasItinerary()) {
            // The report overlay drops its itinerary once no itinerary entry is left in the stack.
            viewMapReports.setItinerary(null);
        }
        refresh();

        // Itinerary, navigation and live tracker modes hide the action bar; all others show it.
        if (slidingModeStack.currentIsItinerary() || slidingModeStack.currentIsNavigation() || slidingModeStack.currentIsLiveTracker()) {
            hideActionBar();
        } else {
            showActionBar();
        }

        // Overlay visibility follows the mode, e.g. weather needs no mode plus the weather
        // preference, and the tool bars need their mode plus the developer preference.
        viewMapReports.setVisibility(slidingModeStack.currentIsNone() || slidingModeStack.currentIsLiveTracker() || slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        layLiveTrackerTools.setVisibility(slidingModeStack.currentIsLiveTracker() && Prefs.getBoolean(appContext, "is_developer") ? View.VISIBLE : View.GONE);
        layNavigationTools.setVisibility(slidingModeStack.currentIsNavigation() && Prefs.getBoolean(appContext, "is_developer") ? View.VISIBLE : View.GONE);
        viewActivityTrackerStats.setVisibility(slidingModeStack.currentIsLiveTracker() ? View.VISIBLE : View.GONE);
        viewActivityTracker.setVisibility(slidingModeStack.currentIsNone() || slidingModeStack.currentIsLiveTracker() ? View.VISIBLE : View.GONE);
        viewBearingCompass.setVisibility(slidingModeStack.currentIsNavigation() ? View.GONE : View.VISIBLE);
        acbMarginView.setVisibility(slidingModeStack.currentIsNavigation() || slidingModeStack.currentIsItinerary() ? View.GONE : View.VISIBLE);
        itinerarySummaryMarginView.setVisibility(slidingModeStack.currentIsItinerary() ? View.VISIBLE : View.GONE);
        viewWeather.setVisibility(slidingModeStack.currentIsNone() && Prefs.getBoolean(appContext, "show_weather_on_map") ? View.VISIBLE : View.GONE);
        viewCenterToPosition.setVisibility(slidingModeStack.currentIsNavigation() ? View.GONE : View.VISIBLE);

        viewSlidingReport.setVisibility(slidingModeStack.currentIsReport() ? View.VISIBLE : View.GONE);
        viewSlidingParking.setVisibility(slidingModeStack.currentIsParking() ? View.VISIBLE : View.GONE);
        viewSlidingAddress.setVisibility(slidingModeStack.currentIsAddress() ? View.VISIBLE : View.GONE);
        viewSlidingPoi.setVisibility(slidingModeStack.currentIsPoi() ? View.VISIBLE : View.GONE);
        viewSlidingRide.setVisibility(slidingModeStack.currentIsRide() ? View.VISIBLE : View.GONE);
        viewSlidingRideSet.setVisibility(slidingModeStack.currentIsRideSet() ? View.VISIBLE : View.GONE);
        viewSlidingVls.setVisibility(slidingModeStack.currentIsBikeStation() ? View.VISIBLE : View.GONE);
        viewSlidingItinerary.setVisibility(slidingModeStack.currentIsItinerary() ? View.VISIBLE : View.GONE);
        viewItinerarySummary.setVisibility(slidingModeStack.currentIsItinerary() ? View.VISIBLE : View.GONE);
        viewSlidingNavigation.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        viewNavigationNextInstructionView.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        viewNavigationSpeed.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        viewNavigationInstructions.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        // In navigation the fullscreen view keeps whatever visibility switchNavigationDisplayMode
        // gave it; any other mode hides it.
        viewNavigationFullscreen.setVisibility(slidingModeStack.currentIsNavigation() ? viewNavigationFullscreen.getVisibility() : View.GONE);
        viewMapNavigationFullscreenSwitch.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);
        viewMapNavigationVoiceGuide.setVisibility(slidingModeStack.currentIsNavigation() ? View.VISIBLE : View.GONE);


        // Defaults are a visible, collapsed panel with anchor 0 and the layers button hidden. A
        // stack asking to hide the panel removes it and shows the layers button; anchor and
        // collapse both use the stack's anchor point. If none of the three applies, the defaults
        // stay.
        laySliding.setVisibility(View.VISIBLE);
        laySlider.setAnchorPoint(0.0f);
        SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
        viewMapLayers.setVisibility(View.GONE);
        if (slidingModeStack.shouldHidePanel()) {
            laySliding.setVisibility(View.GONE);
            viewMapLayers.setVisibility(View.VISIBLE);
            panelState = SlidingUpPanelLayout.PanelState.HIDDEN;
        } else if (slidingModeStack.shouldAnchorPanel()) {
            panelState = SlidingUpPanelLayout.PanelState.ANCHORED;
            laySlider.setAnchorPoint(slidingModeStack.getAnchor());
        } else if (slidingModeStack.shouldCollapsePanel()) {
            panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
            laySlider.setAnchorPoint(slidingModeStack.getAnchor());
        }
        // The state is set in a posted runnable on the slider rather than during this call, after
        // the anchor and visibility changes above have been queued.
        final SlidingUpPanelLayout.PanelState finalPanelState = panelState;
        final SlidingUpPanelLayout slider = laySlider;
        slider.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug(this, "final : " + String.valueOf(finalPanelState));
                slider.setPanelState(finalPanelState);
            }
        });
        laySlider.requestLayout();
        updateFabVisibility();
    }

    @Override
    public void onZoom() {
        // Zoom changes reload the marker layers, except while paused.
        if (!isPaused) {
            Logs.info(this, "zoomLevel: " + mapView.getCurrentZoomLevel());
            refresh();
        }
    }

    @Override
    public void onScroll(OnScrollEvent event) {
        if (!isPaused) {
            Logs.method(this);
            // The center button is told the map moved before the layers reload for the new area.
            viewCenterToPosition.onMapScrolled(event);
            refresh();
        }
    }

    @Override
    public void onBearingChanged(float newBearing) {
        viewBearingCompass.onBearingChanged(newBearing);
    }

    @Override
    public void onBikeStationSelected(String id) {
        // Wraps the marker's id in an event; the event handler then looks the station up in the
        // repository.
        onBikeStationSelected(new OnBikeStationSelectedEvent(id));
    }

    @Override
    public void onReportSelected(String id) {

    }

    @Override
    public void onSingleTap(GeoPoint point) {
        // A map tap is the non-back case of the tap logic.
        onSingleTap(point, false);
    }

    public void onSingleTap(GeoPoint point, boolean isBackPressed) {
        if (!isPaused) {
            Logs.method(this);
            // A tap with no mode selects the tapped point as an address. A back press never takes
            // this branch, so the null point passed by onBackPressed is not used.
            if (!isBackPressed && slidingModeStack.currentIsNone()) {
                onAddressSelected(new OnAddressSelectedEvent(new GeoAddress(point)));
            } else {
                // Tap or back in a selection mode pops the top entry; taps in itinerary,
                // navigation or live tracker mode change nothing.
                if (isBackPressed || slidingModeStack.currentIsAddress()
                        || slidingModeStack.currentIsBikeStation() || slidingModeStack.currentIsReport() || slidingModeStack.currentIsParking() || slidingModeStack.currentIsRide() || slidingModeStack.currentIsRideSet()
                        || slidingModeStack.currentIsPoi()) {
                    // A true result leaves the refresh to the stack's pop; on false, a live
                    // tracker entry on top is kept, any other mode is reset to none, and the panel
                    // is redrawn.
                    if (!slidingModeStack.popWithEvent()) {
                        if (!slidingModeStack.currentIsLiveTracker()) {
                            slidingModeStack.setAsNone();
                        }
                        refreshSlidingMode();
                    }
                }
            }
        }
    }

    @Override
    public void onLongPress(GeoPoint point) {
        // Long press selects the point only with no mode or an address mode; in address mode the
        // new address is pushed on top of the previous one.
        if (slidingModeStack.currentIsAddress() || slidingModeStack.currentIsNone()) {
            onAddressSelected(new OnAddressSelectedEvent(new GeoAddress(point)));
        }
    }

    public void refreshWeather() {
        // Returns early only when the UI cannot be updated and the mode is itinerary; navigation
        // mode leaves the weather view untouched.
        if (!canUpdateUI() && slidingModeStack.currentIsItinerary()) {
            return;
        }
        if (slidingModeStack.currentIsNavigation()) return;
        // Weather is shown only when the feature is available, its preference is on and no mode is
        // active.
        if (AppFeature.WEATHER.isAvailable(appContext) && Prefs.getBoolean(appContext, "show_weather_on_map")) {
            if (slidingModeStack.currentIsNone()) {
                viewWeather.setVisibility(View.VISIBLE);
            } else {
                viewWeather.setVisibility(View.GONE);
            }
        } else {
            viewWeather.setVisibility(View.GONE);
        }
    }

    //********************************** Events **************************************************//
    //********************************** Events **************************************************//


    @Subscribe
    public void updateMapBearing(UpdateMapBearingEvent event) {
        // Applies a bearing sent over the bus, whether or not the fragment is paused.
        mapView.setBearing(event.bearing);
    }

    @Subscribe
    public void forceDisplayUserPlaces(ForceRefreshUserPlacesEvent event) {
        // Clearing before refreshing redraws every user place, not only ones the layer does not
        // know yet.
        mapView.getUserPlaceManager().clear();
        mapView.getUserPlaceManager().refresh();
    }

    @Subscribe
    public void forceRefreshReports(ForceRefreshReportsEvent event) {
        mapView.getReportManager().clear();
        mapView.getReportManager().refresh();
    }

    @Subscribe
    public void onUserAccountUpdated(OnUserAccountUpdatedEvent event) {
        // The event argument is not read, so null is passed.
        forceDisplayUserPlaces(null);
    }

    @Subscribe
    public void onBikeStationsAvailabilitiesUpdated(OnBikeStationsAvailabilitiesUpdatedEvent event) {
        // Reached both directly from the bus and through availabilitiesListener.
        mapView.getBikeStationManager().updateAvailabilities(event.availabilities);
    }

    @Subscribe
    public void onNothingSelected(OnNothingSelectedEvent event) {
        // Redraws the panel and overlays from the entry now on top.
        refreshSlidingMode();
    }

    @Subscribe
    public void onPoiSelected(OnPoiSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "poi: " + event.poi);
            // Pushed and refreshed before drawing details, since refreshSlidingMode clears them.
            slidingModeStack.push(SlidingModeStackItem.poi(event.poi));
            refreshSlidingMode();

            mapView.getPoiManager().displayDetails(event.poi);
            viewSlidingPoi.setPoi(event.poi);
            // A fade color of 0 leaves the map uncovered while the panel is open.
            laySlider.setCoveredFadeColor(0);
            // At zoom 15 or more the map only pans to the POI; below that it zooms in, e.g. zoom
            // 13 triggers zoomToGeoAddress.
            if (mapView.getCurrentZoomLevel() >= 15) {
                mapView.navigateToGeoAddress(event.poi.toGeoAddress());
            } else {
                mapView.zoomToGeoAddress(event.poi.toGeoAddress());
            }
        }
    }

    @Subscribe
    public void onRideSelected(OnRideSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "ride: " + event.ride);
            // Ride selection is ignored during navigation.
            if (slidingModeStack.currentIsNavigation()) return;
            slidingModeStack.push(SlidingModeStackItem.ride(event.ride));
            refreshSlidingMode();

            viewSlidingRide.setRide(event.ride);
            laySlider.setCoveredFadeColor(0);
            // The sliding view gets the event's ride, but the map draws the repository copy by id,
            // which must exist since its bounds are read without a null check.
            Ride ride = rideRepository.get(event.ride.id);
            mapView.getRideManager().displayDetails(ride);
            mapView.zoomToArea(ride.getBounds().expandToDisplay());
        }
    }

    @Subscribe
    public void onRideStepSelected(OnRideStepSelectedEvent event) {
        // Shows a dialog without touching the stack, even while paused.
        RideSteps.dialog(uiContext, bus, imageLoader, event.rideStep);
    }

    @Subscribe
    public void onRideSetSelected(OnRideSetSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "rideset: " + event.rideSet);
            if (slidingModeStack.currentIsNavigation()) return;
            slidingModeStack.push(SlidingModeStackItem.rideSet(event.rideSet));
            refreshSlidingMode();

            viewSlidingRideSet.setRideSet(event.rideSet);
            laySlider.setCoveredFadeColor(0);

            mapView.getRideSetManager().displayDetails(event.rideSet);
            // The zoom is skipped when the ride set has no condensed geometry; its details are
            // still drawn.
            if (event.rideSet.geometryCondensed != null) {
                mapView.zoomToArea(event.rideSet.geometryCondensed.getBounds().expandToDisplay());
            }
        }
    }

    @Subscribe
    public void onGeoAggloSelected(OnGeoAggloSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "geoAgglo: " + event.geoAgglo);
            // Handled with a dialog only; no stack entry is pushed.
            Dialogs.showGeoAgglo(uiContext, event.geoAgglo, mapView);
        }
    }

    @Subscribe
    public void onBikeStationSelected(OnBikeStationSelectedEvent event) {
        Logs.debug(this, "station: " + event.station);
        // Resolves the station from its id when only an id was sent; with neither a station nor a
        // non-empty id, nothing happens. Unlike the other selection handlers, this one runs while
        // paused.
        if (event.station == null && !Strings.isNullOrEmpty(event.stationId)) {
            event.station = bssRepository.get(event.stationId);
        }
        if (event.station != null) {
            slidingModeStack.push(SlidingModeStackItem.station(event.station));
            refreshSlidingMode();

            mapView.getBikeStationManager().displayDetails(event.station);
            viewSlidingVls.setStation(event.station);
            laySlider.setCoveredFadeColor(0);
            // Same zoom threshold as POIs: pan at 15 or more, zoom in below.
            if (mapView.getCurrentZoomLevel() >= 15) {
                mapView.navigateToGeoAddress(event.station.toGeoAddress());
            } else {
                mapView.zoomToGeoAddress(event.station.toGeoAddress());
            }
        }
    }

    @Subscribe
    public void onParkingSelected(OnParkingSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "bikeParking:" + event.parkingId + " " + event.parking);
            // Same id fallback as stations; a missing or unknown parking does nothing.
            if (event.parking == null && !Strings.isNullOrEmpty(event.parkingId)) {
                event.parking = parkingRepository.get(event.parkingId);
            }

            if (event.parking != null) {
                slidingModeStack.push(SlidingModeStackItem.parking(event.parking));
                refreshSlidingMode();

                mapView.getBikeParkingManager().displayDetails(event.parking);
                viewSlidingParking.setParking(event.parking);
                // Parkings and reports use a threshold of 16: at zoom 16 or more the map pans to
                // the point, e.g. at 14 it zooms in.
                if (mapView.getCurrentZoomLevel() >= 16) {
                    mapView.navigateToGeoPoint(event.parking.getPoint());
                } else {
                    mapView.zoomToGeoPoint(event.parking.getPoint());
                }
            }
        }
    }

    @Subscribe
    public void onReportSelected(OnReportSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "report:" + event.reportId + " " + event.report);
            // Looked up by id only when the event carries no report.
            if (event.report == null && !Strings.isNullOrEmpty(event.reportId)) {
                event.report = reportRepository.get(event.reportId);
            }

            if (event.report != null) {
                slidingModeStack.push(SlidingModeStackItem.report(event.report));
                refreshSlidingMode();

                // After refreshSlidingMode, which clears the details shown
                mapView.getReportManager().displayDetails(event.report);

                viewSlidingReport.setReport(event.report);
                if (mapView.getCurrentZoomLevel() >= 16) {
                    mapView.navigateToGeoPoint(event.report.getPoint());
                } else {
                    mapView.zoomToGeoPoint(event.report.getPoint());
                }
            }
        }
    }

    @Subscribe
    public void onUserPlaceSelected(OnUserPlaceSelectedEvent event) {
        if (!isPaused) {
            Logs.debug(this, "id:" + event.userPlaceId + " " + event.userPlace);
            if (event.userPlace == null && !Strings.isNullOrEmpty(event.userPlaceId)) {
                // The id must be numeric, as Long.parseLong throws NumberFormatException
                // otherwise.
                event.userPlace = userPlaceRepository.get(Long.parseLong(event.userPlaceId));
            }

            if (event.userPlace != null) {
                // A user place is shown as an address, so it goes through the same stack entry and
                // checks as any address.
                onAddressSelected(new OnAddressSelectedEvent(event.userPlace.toGeoAddress()));
            }
        }
    }

    @Subscribe
    public void onAddressSelected(OnAddressSelectedEvent event) {
        Logs.method(this);
        if (!isPaused) {
            Logs.debug(this, "!ispaused");
            // A null address is ignored, and so is any address while an itinerary or navigation is
            // on top.
            if (event.geoAddress == null) {
                Logs.debug(this, "Address is null");
                return;
            } else if (slidingModeStack.currentIsItinerary() || slidingModeStack.currentIsNavigation()) {
                Logs.warn(this, "Address selection is disabled during navigation");
                return;
            }
            Logs.debug(this, "address: " + event.geoAddress);
            // The address entry is pushed before its kind is known, so a text-only address already
            // has its entry when geocoding starts.
            slidingModeStack.push(SlidingModeStackItem.address(event.geoAddress));
            refreshSlidingMode();
            if (event.geoAddress.isPoi()) {
                Logs.warn(this, "it's a poi : need to implement it");
            } else if (event.geoAddress.hasGeoLocation()) {
                Logs.debug(this, "it's a geoLocation");
                viewSlidingAddress.setAddress(event.geoAddress);
                // Favorite addresses are drawn as user place details; others get a single marker.
                if (event.geoAddress.isFavorite()) {
                    mapView.getUserPlaceManager().displayDetails(UserPlace.fromGeoAddress(event.geoAddress));
                } else {
                    mapView.displayMarkers(new GeoAddress[]{event.geoAddress});
                }
                // The zoom flag chooses between zooming to the address and only panning to it.
                if (event.zoom) {
                    mapView.zoomToGeoAddress(event.geoAddress);
                } else {
                    mapView.navigateToGeoAddress(event.geoAddress);
                }
            } else if (event.geoAddress.hasAddress()) {
                // Text-only addresses are geocoded first. A non-null result re-enters this method
                // with the same zoom flag and pushes the located address on top. A null result
                // leaves the pushed entry as is; a failure is told with an error toast.
                geocodingClient.geocode(event.geoAddress.getAddress(), new NornetorCallback<GeoAddress>() {
                    @Override
                    public void onSuccess(GeoAddress geoAddress) {
                        if (geoAddress != null) {
                            onAddressSelected(new OnAddressSelectedEvent(geoAddress, event.zoom));
                        }
                    }

                    @Override
                    public void onFailure(ClientFailure clientFailure) {
                        Toasts.error(uiContext, R.string.error_unknown);
                    }
                });
            }
        } else {
            Logs.debug(this, "MapMainFragment isPaused");
        }
    }

    @Subscribe
    public void onSearchAddressForMapResult(SearchAddressForMapResultEvent event) {
        Logs.debug(this, "" + event.geoAddress);
        // Dispatches a search result by kind; a station, ride or POI not found in its repository
        // does nothing, and a plain address is selected with zoom on.
        if (event.geoAddress.isBikeStation()) {
            BikeStation bikeStation = bssRepository.get(event.geoAddress.getIdBikeStation());
            if (bikeStation != null) {
                onBikeStationSelected(new OnBikeStationSelectedEvent(bikeStation));
            }
        } else if (event.geoAddress.isRide()) {
            // Ride and POI ids are parsed as long, so a non-numeric id throws
            // NumberFormatException.
            Ride ride = rideRepository.get(Long.parseLong(event.geoAddress.getIdRide()));
            if (ride != null) {
                onRideSelected(new OnRideSelectedEvent(ride));
            }
        } else if (event.geoAddress.isPoi()) {
            Poi poi = poiRepository.get(Long.parseLong(event.geoAddress.getIdPoi()));
            if (poi != null) {
                onPoiSelected(new OnPoiSelectedEvent(poi));
            }
        } else {
            onAddressSelected(new OnAddressSelectedEvent(event.geoAddress, true));
        }
    }


    //********************************** Navigation **********************************************//
    //********************************** Navigation **********************************************//

    @Subscribe
    public void startNavigation(OnNavigationPreparationEvent event) {
        // Preparation shows the loader; it is dismissed when navigation starts or when a
        // recalculation fails or succeeds.
        hasNavigationEndBeenShown = false;

        displayRecalculatingLoader();
    }

    public void displayRecalculatingLoader() {
        // Any previous loader is dismissed first, so repeated events never leave two dialogs on
        // screen.
        dismissRecalculatingLoader();

        loaderCalculating = Dialogs.loader(uiContext, R.string.calculating);
        // Cancelable so the user can close it with back; the reference stays until
        // dismissRecalculatingLoader runs.
        loaderCalculating.setCancelable(true);

    }

    public void dismissRecalculatingLoader() {
        // Null-checked and reset, so calling it twice or with no loader has no effect.
        if (loaderCalculating != null) {
            loaderCalculating.dismiss();
            loaderCalculating = null;
        }
    }

    @Subscribe
    public void startPreparedNavigation(OnNavigationStartedEvent event) {
        // The navigation entry is pushed on top of whatever is current, normally the itinerary
        // list, which stopNavigation can later pop back to.
        slidingModeStack.push(SlidingModeStackItem.navigation(
                navigationManager.getMainItineraries(),
                navigationManager.getOptionalItineraries(),
                navigationManager.getVariantItineraries(),
                navigationManager.getCurrentItinerary()
        ));
        refreshSlidingMode();

        displayNavigation();

        dismissRecalculatingLoader();

        // The stored display mode name goes through valueOf, which throws IllegalArgumentException
        // if it matches no NavigationDisplayMode constant.
        NavigationDisplayMode navigationDisplayMode = NavigationDisplayMode.valueOf(Prefs.getString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value)));
        switchNavigationDisplayMode(new SwitchNavigationDisplayModeEvent(navigationDisplayMode));

        // Two notice dialogs are shown after the display mode is applied.
        Dialogs.notifyVoiceGuideAvailable(uiContext, bus);
        Dialogs.notifyUserTraceAvailable(uiContext, bus, analytics);
    }

    public void displayNavigation() {
        // Hides the center button, puts the map in navigation mode, draws the main itineraries
        // with the current one chosen by id and centers on the user at zoom 18. The current
        // itinerary must be non-null, as its id is read directly.
        viewCenterToPosition.setVisibility(View.GONE);
        mapView.startNavigation();
        mapView.getItineraryManager().display(navigationManager.getMainItineraries(), navigationManager.getCurrentItinerary().id);
        mapView.zoom(18);
        mapView.navigateToCurrentLocation();
        hasNavigationEndBeenShown = false;
        mapView.getView().invalidate();
        laySlidingContent.invalidate();
        laySlidingContent.requestLayout();
        laySlider.invalidate();
        laySlider.requestLayout();
        // The invalidate and requestLayout calls mark the views dirty before the panel is pushed
        // through its relayout sequence.
        reLayoutPanel();
    }

    public void reLayoutPanel() {
        // Three posted steps run one after another: anchor 0.01 and ANCHORED, then anchor 0 and
        // COLLAPSED, then the stack's own anchor. Each step is posted separately so the panel
        // handles one state change before the next.
        laySlider.post(new Runnable() {
            @Override
            public void run() {
                laySlider.setAnchorPoint(0.01f);
                laySlider.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                collapsePanel();
            }
        });
        laySlider.requestLayout();
    }

    public void collapsePanel() {
        laySlider.post(new Runnable() {
            @Override
            public void run() {
                // Anchor 0 makes the collapse final before reSetAnchor restores the stack's anchor
                // point.
                laySlider.setAnchorPoint(0.0f);
                laySlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                reSetAnchor();
            }
        });
        laySlider.requestLayout();
    }

    public void reSetAnchor() {
        // When the UI cannot be updated, the anchor stays at 0 from collapsePanel.
        if (canUpdateUI()) {
            laySlider.post(new Runnable() {
                @Override
                public void run() {
                    laySlider.setAnchorPoint(slidingModeStack.getAnchor());
                }
            });
        }
    }

    @Subscribe
    public void onNavigationResumed(OnNavigationResumedEvent event) {
        // Resuming hides the center and compass controls, clears the highlighted instruction and
        // recenters on the user at zoom 18.
        viewCenterToPosition.setVisibility(View.GONE);
        viewBearingCompass.setVisibility(View.GONE);
        mapView.resumeNavigation();
        hasNavigationEndBeenShown = false;
        mapView.getItineraryManager().clearItineraryInstruction();
        mapView.zoom(18);
        mapView.navigateToCurrentLocation();
    }

    @Subscribe
    public void onNavigationReachedArrivalEvent(OnNavigationReachedArrivalEvent event) {
        // Leaves only navigation entries, so a later pop finds nothing beneath and the mode falls
        // back to none.
        slidingModeStack.removeAllInStackExcept(SlidingMode.NAVIGATION);
    }

    @Subscribe
    public void onNavigationPaused(OnNavigationPausedEvent event) {
        // The compass returns on pause; the center button returns only if navigation is still
        // started and is the current mode.
        viewBearingCompass.setVisibility(View.VISIBLE);
        if (navigationManager.isNavigationStarted()) {
            if (slidingModeStack.currentIsNavigation()) {
                viewCenterToPosition.setVisibility(View.VISIBLE);
            }
            mapView.pauseNavigation();
        }
    }

    @Subscribe
    public void onNavigationOffTrack(OnNavigationOffTrackEvent event) {
        // Off track, the center button is hidden while navigation is running.
        if (navigationManager.isNavigationStarted()) {
            viewCenterToPosition.setVisibility(View.GONE);
            hasNavigationEndBeenShown = false;
        }
    }

    @Subscribe
    public void continueNavigationUsingNextSectionQuestion(ContinueNavigationUsingNextSectionQuestionEvent event) {
        String message = appContext.getString(R.string.navigation_continue_using_next_section_title);
        // The name comes from the current section, or from the next one when the current has none.
        String sharedBikeName = event.currentSection.bikeSharingSystemName;
        if (Strings.isNullOrEmpty(sharedBikeName)) {
            sharedBikeName = event.nextSection.bikeSharingSystemName;
        }
        // The BIKE check comes first, so bikeDetails is read only for bike sections. Example:
        // current PEDESTRIAN, next BIKE with a shared bike gives the take-a-shared-bike message;
        // current shared BIKE, next PEDESTRIAN gives the drop message.
        if (event.nextSection.transportMode.equals("BIKE") && event.nextSection.bikeDetails.bikeType.equals(ItineraryBikeTypeUtils.SHARED)) {
            message = appContext.getString(R.string.navigation_continue_using_next_section_take_shared_bike);
        }
        if (event.currentSection.transportMode.equals("BIKE") && event.currentSection.bikeDetails.bikeType.equals(ItineraryBikeTypeUtils.SHARED)) {
            if (event.nextSection.transportMode.equals("PEDESTRIAN")) {
                message = appContext.getString(R.string.navigation_continue_using_next_section_drop_shared_bike);
            }
        }
        // With no system name from either section, the placeholder is just removed.
        message = message.replace("[SHARED_BIKE]", Strings.isNullOrEmpty(sharedBikeName) ? "" : sharedBikeName);
        Dialogs.notify(uiContext, null, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only posts the continue event; the navigation logic reacts to it.
                bus.post(new ContinueNavigationUsingNextSectionEvent());
            }
        });
    }

    @Subscribe
    public void onNavigationContinuedUsingNextItinerary(OnNavigationContinuedUsingNextItineraryEvent event) {
        viewCenterToPosition.setVisibility(View.GONE);
        // Redraws the event's itineraries in navigation mode; unlike displayNavigation it keeps
        // the zoom level and leaves the stack unchanged.
        mapView.startNavigation();
        mapView.getItineraryManager().display(event.itineraries, event.currentItinerary.id);
        mapView.navigateToCurrentLocation();
        mapView.getView().invalidate();
        laySlidingContent.invalidate();
        laySlidingContent.requestLayout();
        laySlider.invalidate();
        laySlider.requestLayout();
        reLayoutPanel();
    }

    @Subscribe
    public void continueNavigationUsingNextItineraryQuestion(ContinueNavigationUsingNextItineraryQuestionEvent event) {
        String message = appContext.getString(R.string.navigation_continue_using_next_itinerary_title);
        Dialogs.notify(uiContext, null, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming posts the continue event for the navigation logic.
                bus.post(new ContinueNavigationUsingNextItineraryEvent());
            }
        });
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        if (navigationManager.isNavigationStarted()) {
            if (event.state != null) {
            }
        }
    }

    @Subscribe
    public void onNavigationRecalculating(OnNavigationRecalculEvent event) {
        // A recalculation replaces any loader already shown.
        displayRecalculatingLoader();
    }

    @Subscribe
    public void onNavigationRecalculFail(OnNavigationRecalculFailedEvent event) {
        dismissRecalculatingLoader();
        // The loader is closed before the failure message is shown as a warning toast.
        Toasts.warn(uiContext, event.message);
    }

    @Subscribe
    public void onNavigationRecalculSuccess(OnNavigationRecalculSuccessEvent event) {
        dismissRecalculatingLoader();
        // After recalculation the main itineraries are redrawn around the current one and the map
        // recenters at zoom 18.
        mapView.getItineraryManager().display(navigationManager.getMainItineraries(), navigationManager.getCurrentItinerary().id);
        mapView.zoom(18);
        mapView.navigateToCurrentLocation();
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        // Example: with a total of 10000 and 6000 left, 0.6 is below 0.80 so the stop counts as
        // arrived; with 9000 left it does not. A null event, missing progress or a distance of 0
        // also counts as not arrived.
        Logs.debug(this, "stopNavigation : " + (event != null ? event.lastNavigationProgress : "null"));
        // Treated as arrived when less than 80% of the itinerary distance remains
        stopNavigation(event != null && event.lastNavigationProgress != null
                && event.lastNavigationProgress.distanceToArrival > 0.0
                && ((float) event.lastNavigationProgress.distanceToArrival / event.lastNavigationProgress.currentItinerary.distances.total) < 0.80);
    }

    public void stopNavigation(boolean isArrived) {
        // The manager is stopped only if it still reports navigation started, so this method can
        // run after it has stopped.
        if (navigationManager.isNavigationStarted()) {
            navigationManager.stopNavigation();
        }
        mapView.stopNavigation();
        hasNavigationEndBeenShown = false;

        layNavigationTools.stop();

        if (isArrived) {
            // Arrival clears the whole stack, returning the screen to the plain map.
            slidingModeStack.setAsNone();
            refreshSlidingMode();
            Logs.method(this, "Back to map");
        } else {
            Logs.method(this, "Maybe Reshow itineraries");
            // Not arrived: popping the navigation entry exposes whatever lies beneath, normally
            // the itinerary list pushed before navigation. The relayout below redraws the panel
            // for that entry; with nothing beneath (the arrival kept only the navigation), no mode.
            if (!slidingModeStack.popWithEvent()) {
                slidingModeStack.setAsNone();
                refreshSlidingMode();
            }
            laySlidingContent.invalidate();
            laySlidingContent.requestLayout();
            laySlider.invalidate();
            laySlider.requestLayout();
            reLayoutPanel();
        }
    }

    @Subscribe
    public void switchNavigationDisplayMode(SwitchNavigationDisplayModeEvent event) {
        analytics.click("NavigationFullscreen");
        // COMPASS and TEXTUAL both show the fullscreen view; MAP or any other value hides it.
        switch (event.navigationDisplayMode) {
            case COMPASS:
                viewNavigationFullscreen.setVisibility(View.VISIBLE);
                break;
            case TEXTUAL:
                viewNavigationFullscreen.setVisibility(View.VISIBLE);
                break;
            default:
                viewNavigationFullscreen.setVisibility(View.GONE);
                break;
        }
        // The voice guide view is initialised again after every switch, including the one
        // startPreparedNavigation makes.
        viewMapNavigationVoiceGuide.init();
    }

    @Subscribe
    public void onBackToNavigation(OnBackToNavigationEvent event) {
        // Pushes a fresh navigation entry from the manager's current lists, without checking the
        // mode on top.
        slidingModeStack.push(SlidingModeStackItem.navigation(
                navigationManager.getMainItineraries(),
                navigationManager.getOptionalItineraries(),
                navigationManager.getVariantItineraries(),
                navigationManager.getCurrentItinerary()
        ));
        refreshSlidingMode();
        displayNavigation();
    }

    @Override
    public void onCenterToPosition() {
        Logs.method(this);
        // Recenters without changing the zoom level.
        mapView.navigateToCurrentLocation();
    }

    public void showInitialLocation() {
        Logs.method(this);
        // Three cases: last bounds after a pause when a center point is known; else the user's
        // location at zoom 16 when one exists; else the configured zone's bounds, after which the
        // first location update does the centering.
        if (shouldCenterOnLastBoundsOnResume && lastBoundsCenter != null) {
            Logs.debug(this, "Last bounds center");
            mapView.navigateToGeoAddress(new GeoAddress(lastBoundsCenter));
            shouldCenterOnLastBoundsOnResume = true;
        } else {
            GeoPoint currentCenter = geoLocationManager.getCurrentLocationAsGeoPoint();
            if (currentCenter != null) {
                Logs.debug(this, "CurrentLocation");
                mapView.navigateToCurrentLocation();
                mapView.zoom(16);
                isInitialLocationShown = true;
            } else {
                Logs.debug(this, "Center");
                mapView.zoomToArea(Zones.getBounds(appContext));
            }
        }
    }

    @Subscribe
    public void onLocationUpdated(LocationUpdatedEvent event) {
        // Centers on the first location fix only if no earlier call has; later updates leave the
        // map where the user put it.
        if (!isInitialLocationShown) {
            mapView.navigateToCurrentLocation();
            mapView.zoom(16);
            isInitialLocationShown = true;
        }
    }

    @Subscribe
    public void centerToPosition(MapNavigationToLocationEvent event) {
        if (!isPaused) {
            Logs.method(this);
            mapView.navigateToGeoAddress(event.geoAddress);
            // zoomIn moves one zoom step; otherwise the map is brought to at least 16, e.g. 12
            // becomes 16 and 17 is left as is.
            if (event.zoomIn) {
                mapView.zoom();
            } else {
                if (mapView.getCurrentZoomLevel() < 16) {
                    mapView.zoom(16);
                }
            }
        }
    }

    @Subscribe
    public void collapseSlidingPanel(CollapseSlidingPanelEvent event) {
        if (!isPaused) {
            // Collapses without touching the stack or the anchor point.
            laySlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Subscribe
    public void zoomToArea(MapZoomToAreaEvent event) {
        if (!isPaused) {
            Logs.debug(this, "zoomToArea");
            mapView.zoomToArea(event.bounds);
        }
    }

    @Subscribe
    public void zoomOnMap(ZoomOnMapEvent event) {
        Logs.debug(this, "zoomOnMap");
        // Not gated by isPaused, unlike zoomToArea.
        mapView.zoom(event.zoom);
    }

    @Subscribe
    public void showRidesOnMap(ShowNearbyRidesOnMapEvent event) {
        GeoPoint geoPoint = geoLocationManager.getCurrentLocationAsGeoPoint();
        // Needs a known location; without one nothing changes.
        if (geoPoint != null) {
            // Turns ride display on, drops any mode and builds bounds of 5000 around the user with
            // Bounds.fromGeoPoint.
            Prefs.editBoolean(appContext, "show_rides", true);
            slidingModeStack.setAsNone();
            Bounds bounds = Bounds.fromGeoPoint(geoPoint, 5000);
            refreshSlidingMode();
            // The zoom goes through the bus to zoomToArea, which skips it if this fragment is
            // paused when it arrives.
            bus.post(new ShowRootFragmentEvent());
            bus.post(new MapZoomToAreaEvent(bounds));
        }
    }

    //*********************************** Itinerary **********************************************//
    //*********************************** Itinerary **********************************************//

    @Subscribe
    public void showItineraryInstruction(ShowItineraryInstructionEvent event) {
        Logs.debug(this, "geoPoint: " + event.geoPoint);
        // An expanded panel is dropped to anchored so the instruction point is visible on the map.
        if (laySlider.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            laySlider.post(new Runnable() {
                @Override
                public void run() {
                    laySlider.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            });
        }
        // With a previous instruction the map fits both points, e.g. two consecutive turns; the
        // first instruction only pans to its point.
        if (previousInstruction != null) {
            List<GeoPoint> allPoints = new ArrayList<>();
            allPoints.add(previousInstruction);
            allPoints.add(event.geoPoint);
            mapView.zoomToArea(new Bounds(allPoints).expandToDisplay());
        } else {
            mapView.navigateToGeoAddress(new GeoAddress("", event.geoPoint.getLatitude(), event.geoPoint.getLongitude()));
        }
        previousInstruction = event.geoPoint;
        // The point is remembered before highlighting so the next instruction can frame both.
        mapView.getItineraryManager().displayItineraryInstruction(event.geoPoint);
    }

    @Subscribe
    public void showItineraries(ShowItinerariesEvent event) {
        // A null event or list is ignored; an empty list only shows a dialog and pushes no entry.
        if (event != null && event.itineraries != null) {
            Logs.debug(this, "itineraries: " + event.itineraries);
            if (event.itineraries.size() == 0) {
                Dialogs.notify(uiContext, getContext().getString(R.string.itinerary_no_itinerary_found));
            } else {
                Toasts.show(uiContext, event.itineraries.size() + " " + getString(R.string.itineraries_found));
                // The panel is rebuilt for the new entry before the list is handed to the sliding
                // view.
                slidingModeStack.push(SlidingModeStackItem.itineraries(event.itineraries));
                refreshSlidingMode();
                previousInstruction = null;
                viewSlidingItinerary.setItineraries(event.itineraries);
                // The anchor is set again from the stack after refreshSlidingMode, for the
                // itinerary entry now on top.
                laySlider.setAnchorPoint(slidingModeStack.getAnchor());
            }
        }
    }

    @Subscribe
    public void showItinerariesSelection(ShowItinerariesSelectionEvent event) {
        Logs.debug(this, "itinerary: +" + event.itinerary);
        // Ignored unless an itinerary list is on top; the map redraws that entry's main
        // itineraries with the selected one highlighted by id.
        if (slidingModeStack.currentIsItinerary()) {
            viewItinerarySummary.setItinerary(event.itinerary);

            previousInstruction = null;

            viewMapReports.setItinerary(event.itinerary);
            mapView.getItineraryManager().display(slidingModeStack.current().mainItineraries, event.itinerary.id);

            // Collect the shared bike stations of the itinerary to refresh their availabilities
            IdList bssIds = new IdList();
            // Each shared-bike section adds the near station ids and the selected id for both its
            // start and its end, when present; the selected id is added even if it is also in
            // near, and how repeats are handled is up to IdList.
            for (ItinerarySection section : event.itinerary.sections) {
                if (section.isBike()) {
                    ItinerarySectionBikeDetails details = section.bikeDetails;
                    if (details.bikeType.equals(ItineraryBikeTypeUtils.SHARED)) {
                        if (details.bikeStations.from != null) {
                            if (details.bikeStations.from.near != null) {
                                for (long id : details.bikeStations.from.near) {
                                    bssIds.add(Long.valueOf(id));
                                }
                            }
                            bssIds.add(Long.valueOf(details.bikeStations.from.selected));
                        }
                        if (details.bikeStations.to != null) {
                            if (details.bikeStations.to.near != null) {
                                for (long id : details.bikeStations.to.near) {
                                    bssIds.add(Long.valueOf(id));
                                }
                            }
                            bssIds.add(Long.valueOf(details.bikeStations.to.selected));
                        }
                    }
                }
            }
            // The collected ids go to the availability updater service before the map zooms to the
            // itinerary.
            BikeStationAvailabilityUpdaterService_.start(appContext, bssIds);

            mapView.zoomToArea(event.itinerary.bounds.expandToDisplay());
            // The event argument is unused, so null is passed.
            invalidateMap(null);
        }
    }

    @Subscribe
    public void invalidateMap(MapInvalidateEvent event) {
        mapView.invalidate();
    }

    @Subscribe
    public void cancelItineraries(CancelItineraryEvent event) {
        Logs.method(this);
        // The instruction history and the panel's list are cleared before the entry is popped; if
        // nothing could be popped the mode is reset to none.
        previousInstruction = null;
        viewSlidingItinerary.setItineraries(null);
        refresh();
        if (!slidingModeStack.popWithEvent()) {
            slidingModeStack.setAsNone();
            refreshSlidingMode();
        }
    }


    //********************************** LiveTracker *********************************************//
    //********************************** LiveTracker *********************************************//

    @Subscribe
    public void onLiveTrackerStarted(OnLiveTrackerStartedEvent event) {
        // Ignored if the tracker is already on top or navigation is running, so navigation keeps
        // its own panel.
        if (!slidingModeStack.currentIsLiveTracker() && !navigationManager.isNavigationStarted()) {
            slidingModeStack.push(SlidingModeStackItem.liveTracker());
            refreshSlidingMode();
            // The map follows the user while tracking, and the center button updates its look to
            // match.
            mapView.enableFollowUserLocation();
            viewCenterToPosition.refreshUi();

        }
    }

    @Subscribe
    public void onBackToLiveTracker(OnBackToLiveTrackerEvent event) {
        // Pushes a tracker entry without checking what is already on top.
        slidingModeStack.push(SlidingModeStackItem.liveTracker());
        refreshSlidingMode();
        mapView.enableFollowUserLocation();
        viewCenterToPosition.refreshUi();
    }

    @Subscribe
    public void onLiveTrackerStopped(OnLiveTrackerStoppedEvent event) {
        // The stats dialog's action stops navigation as arrived, if navigation is the current mode
        // when it is clicked.
        Dialogs.showLiveStats(uiContext, event.liveStats, bus, itineraryFeedbackClient, accountManager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingModeStack.currentIsNavigation()) {
                    stopNavigation(true);
                }
            }
        });
        layLiveTrackerTools.stop();
        // With the tracker on top, following stops and its entry is popped, then the panel is
        // redrawn whatever the pop returned; a tracker entry deeper in the stack is removed
        // without a redraw.
        if (slidingModeStack.currentIsLiveTracker()) {
            mapView.disableFollowUserLocation();
            slidingModeStack.popWithEvent();
            refreshSlidingMode();
        } else {
            slidingModeStack.removeInStack(SlidingMode.LIVE_TRACKER);
        }
    }

    //********************************** ActionBar ***********************************************//
    //********************************** ActionBar ***********************************************//


    public void hideActionBar() {
        // Without an activity the call does nothing and the flag keeps its value; the host is
        // assumed to be MainActivity_.
        if (getActivity() != null) {
            ((MainActivity_) getActivity()).hideActionBar(null);
            ((MainActivity_) getActivity()).setActionBarAlpha(0f);
            isActionBarVisible = false;
        }
    }

    public void showActionBar() {
        // Same null guard as hideActionBar, with full alpha.
        if (getActivity() != null) {
            ((MainActivity_) getActivity()).showActionBar(null);
            ((MainActivity_) getActivity()).setActionBarAlpha(1f);
            isActionBarVisible = true;
        }
    }

    public void updateFabVisibility() {
        // Parking, address, itinerary, POI, ride and bike station modes show the button; every
        // other mode hides it.
        boolean shouldShowFab = slidingModeStack.currentIsParking() || slidingModeStack.currentIsAddress()
                || slidingModeStack.currentIsItinerary() || slidingModeStack.currentIsPoi() || slidingModeStack.currentIsRide()
                || slidingModeStack.currentIsBikeStation();
        // Itinerary and ride use the navigation icon on the primary color; other modes use the
        // arrival icon on white.
        if (slidingModeStack.currentIsItinerary() || slidingModeStack.currentIsRide()) {
            fabSlider.setImageResource(R.drawable.ic_fab_navigation);
            fabSlider.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.nornetor_primary)));
        } else {
            fabSlider.setImageResource(R.drawable.ic_fab_arrival);
            fabSlider.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.common_white)));
        }
        if (shouldShowFab) {
            // Visibility is applied in posted runnables that recheck canUpdateUI, since they can
            // run after the view is gone.
            laySlider.post(new Runnable() {
                @Override
                public void run() {
                    if (canUpdateUI()) {
                        laySlider.setFloatingActionButtonVisibility(View.VISIBLE);
                        fabSlider.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            laySlider.post(new Runnable() {
                @Override
                public void run() {
                    if (canUpdateUI()) {
                        // INVISIBLE keeps the button's space in the layout, unlike GONE.
                        fabSlider.setVisibility(View.INVISIBLE);
                        laySlider.setFloatingActionButtonVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
