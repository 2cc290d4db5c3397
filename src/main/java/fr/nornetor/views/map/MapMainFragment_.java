/*
 * Ties the map fragment's base behaviour into the Android fragment lifecycle, the options menu and
 * an Otto event bus, and keeps its overridden calls off views that no longer exist. Creation runs
 * in a fixed order. onCreate installs this object's OnViewChangedNotifier, then init_ registers
 * the listener, copies arguments and enables the menu. onCreateView produces the root view, and
 * onViewCreated fires onViewChanged, which binds every view field and then calls baseAfterView and
 * init. The volatile viewDestroyed_ flag is shared by all of them: it is true until a view exists
 * and again after onDestroyView, and most overrides return without effect while it is set. Bus
 * handlers run directly on the main thread, or repost themselves there and recheck the flag when
 * they finally run.
 */
package fr.nornetor.views.map;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryQuestionEvent;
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
import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.nornetor.views.events.ShowNearbyRidesOnMapEvent;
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
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass of MapMainFragment that is itself the HasViews source and the
 * OnViewChangedListener, so it both supplies view lookups and receives the callback that binds
 * them; instances are meant to be made through builder() so that arguments are attached before
 * onCreate.
 */
public final class MapMainFragment_
        extends MapMainFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Private notifier owned by this fragment. It is installed as the process-wide current
     * notifier only for the duration of onCreate, which is what routes the listener registration
     * in init_ to this instance rather than to another one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the fragment, kept so internalFindViewById can search it; null before
     * onCreateView and after onDestroyView, and lookups made then return null.
     */
    private View contentView_;
    /**
     * Starts true so calls arriving before onCreateView are dropped, is cleared once a root view
     * exists, and is set again at the end of onDestroyView. It is volatile because the unswitched
     * guarded methods read it on whatever thread calls them, while the lifecycle methods write it
     * on the main thread.
     */
    private volatile boolean viewDestroyed_ = true;

    /**
     * Swaps in this fragment's notifier around the whole creation step and then puts the previous
     * one back, so the swap has no effect outside this call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whatever notifier was current before, which is restored at the
        // end so later registrations elsewhere do not attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that extraGeoAddress is already copied from the arguments
        // and the menu flag is already set when the base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * View lookup used by onViewChanged. The cast to T is unchecked, so a layout element of the
     * wrong type only fails at the typed cast made by the caller, as a ClassCastException.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root view, whether before creation or after destruction, every lookup gives null
        // instead of throwing.
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    /**
     * Lets the base class build the view first and only falls back to the fragment's own layout
     * when it returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself; attaching here as well would add it twice.
            contentView_ = inflater.inflate(R.layout.frg_map_main, container, false);
        }
        // Cleared only after a root view is known, so the guarded methods start doing work from
        // this point on.
        viewDestroyed_ = false;
        return contentView_;
    }

    /**
     * Tears down in a set order: base teardown first, then every bound view reference is dropped,
     * and the flag is set last.
     */
    @Override
    public void onDestroyView() {
        // super runs before the fields are nulled, so base teardown code can still reach the bound
        // views.
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null from now on; the following
        // assignments release the views so the fragment instance does not keep a dead hierarchy
        // alive.
        contentView_ = null;
        laySlider = null;
        layMap = null;
        fabSlider = null;
        laySliding = null;
        laySlidingContent = null;
        viewMapReports = null;
        viewMapLayers = null;
        viewSlidingAddress = null;
        viewSlidingPoi = null;
        viewSlidingVls = null;
        viewSlidingParking = null;
        viewSlidingReport = null;
        viewSlidingRide = null;
        viewSlidingRideSet = null;
        viewNavigationFullscreen = null;
        viewMapNavigationFullscreenSwitch = null;
        viewMapNavigationVoiceGuide = null;
        viewSlidingItinerary = null;
        viewSlidingNavigation = null;
        viewNavigationInstructions = null;
        viewItinerarySummary = null;
        viewNavigationNextInstructionView = null;
        viewNavigationSpeed = null;
        viewCenterToPosition = null;
        viewActivityTrackerStats = null;
        viewActivityTracker = null;
        viewBearingCompass = null;
        viewWeather = null;
        acbMarginView = null;
        itinerarySummaryMarginView = null;
        layNavigationTools = null;
        layLiveTrackerTools = null;
        // Set last, so any main-thread task posted earlier that runs after this point sees true
        // and does nothing.
        viewDestroyed_ = true;
    }

    /**
     * Creation-time setup called only from onCreate, while this fragment's notifier is the current
     * one.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers this object with the notifier that is current right now, which onCreate has
        // made onViewChangedNotifier_. This is why the notifyViewChanged call in onViewCreated
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this flag the framework would never call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Binds the view fields only after the base class has handled onViewCreated, so base code in
     * that callback cannot yet rely on the injected fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this object as the HasViews, so all lookups go through
        // internalFindViewById against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments. Building through it yields this
     * subclass, so all the wiring here applies.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs once per created view, after onViewCreated, and assigns every view field of the base
     * class from the current layout before handing control to the base class's own setup.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast names the expected view class. An id absent from the layout leaves its field
        // null, while an id bound to a different class throws ClassCastException here.
        laySlider = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.laySlider));
        layMap = ((ViewGroup) hasViews.internalFindViewById(R.id.layMap));
        // The floating action button with id fab is stored in the field fabSlider.
        fabSlider = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        laySliding = ((ViewGroup) hasViews.internalFindViewById(R.id.laySliding));
        laySlidingContent = ((ViewGroup) hasViews.internalFindViewById(R.id.laySlidingContent));
        viewMapReports = ((MapReportView) hasViews.internalFindViewById(R.id.viewMapReports));
        viewMapLayers = ((MapLayersView) hasViews.internalFindViewById(R.id.viewMapLayers));
        viewSlidingAddress = ((MapMainSlidingAddressView) hasViews.internalFindViewById(R.id.viewSlidingAddress));
        viewSlidingPoi = ((MapMainSlidingPoiView) hasViews.internalFindViewById(R.id.viewSlidingPoi));
        viewSlidingVls = ((MapMainSlidingBikeStationView) hasViews.internalFindViewById(R.id.viewSlidingVls));
        viewSlidingParking = ((MapMainSlidingParkingView) hasViews.internalFindViewById(R.id.viewSlidingParking));
        viewSlidingReport = ((MapMainSlidingReportView) hasViews.internalFindViewById(R.id.viewSlidingReport));
        viewSlidingRide = ((MapMainSlidingRideView) hasViews.internalFindViewById(R.id.viewSlidingRide));
        viewSlidingRideSet = ((MapMainSlidingRideSetView) hasViews.internalFindViewById(R.id.viewSlidingRideSet));
        viewNavigationFullscreen = ((MapNavigationFullscreenView) hasViews.internalFindViewById(R.id.viewNavigationFullscreen));
        viewMapNavigationFullscreenSwitch = ((MapNavigationFullscreenSwitchView) hasViews.internalFindViewById(R.id.viewMapNavigationFullscreenSwitch));
        viewMapNavigationVoiceGuide = ((MapNavigationVoiceGuideView) hasViews.internalFindViewById(R.id.viewMapNavigationVoiceGuide));
        viewSlidingItinerary = ((MapMainSlidingItineraryView) hasViews.internalFindViewById(R.id.viewSlidingItinerary));
        viewSlidingNavigation = ((MapMainSlidingNavigationView) hasViews.internalFindViewById(R.id.viewSlidingNavigation));
        viewNavigationInstructions = ((MapNavigationInstructionsView) hasViews.internalFindViewById(R.id.viewNavigationInstructions));
        viewItinerarySummary = ((MapItinerarySummaryView) hasViews.internalFindViewById(R.id.viewItinerarySummary));
        viewNavigationNextInstructionView = ((MapNavigationNextInstructionView) hasViews.internalFindViewById(R.id.viewNavigationNextInstructionView));
        viewNavigationSpeed = ((MapNavigationSpeedView) hasViews.internalFindViewById(R.id.viewNavigationSpeed));
        viewCenterToPosition = ((MapCenterToPositionView) hasViews.internalFindViewById(R.id.viewCenterToPosition));
        viewActivityTrackerStats = ((MapLiveTrackerStatsView) hasViews.internalFindViewById(R.id.viewActivityTrackerStats));
        viewActivityTracker = ((MapLiveTrackerView) hasViews.internalFindViewById(R.id.viewActivityTracker));
        viewBearingCompass = ((MapBearingCompassView) hasViews.internalFindViewById(R.id.viewBearingCompass));
        viewWeather = ((MapWeatherView) hasViews.internalFindViewById(R.id.viewWeather));
        // These two are plain View fields, so no cast is needed.
        acbMarginView = hasViews.internalFindViewById(R.id.acbMarginView);
        itinerarySummaryMarginView = hasViews.internalFindViewById(R.id.itinerarySummaryMarginView);
        layNavigationTools = ((MapNavigationToolsView) hasViews.internalFindViewById(R.id.layNavigationTools));
        layLiveTrackerTools = ((MapLiveTrackerToolsView) hasViews.internalFindViewById(R.id.layLiveTrackerTools));
        {
            // The same fab id is looked up a second time only to attach the click handler; with no
            // such view, no listener is set and nothing fails.
            View view = hasViews.internalFindViewById(R.id.fab);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are forwarded to onFabClicked on the fragment instance, so
                        // overrides of that method apply.
                        MapMainFragment_.this.onFabClicked();
                    }
                });
            }
        }
        // baseAfterView and then init run only after every field is assigned and the click
        // listener is set, so both may use the views; the base step always comes first.
        baseAfterView();
        init();
    }

    /**
     * Copies the single supported argument into the base field; called from init_, before
     * super.onCreate.
     */
    private void injectFragmentArguments_() {
        // Arguments are null when the fragment was made without setArguments. In that case
        // extraGeoAddress keeps whatever value the base class gave it.
        Bundle args = getArguments();
        if (args!= null) {
            // The key must match the one written by FragmentBuilder_.extraGeoAddress. If the
            // builder stored null, the key is still present, so the field is set to null here.
            if (args.containsKey("extraGeoAddress")) {
                extraGeoAddress = ((GeoAddress) args.getSerializable("extraGeoAddress"));
            }
        }
    }

    /**
     * Inflates the fragment's menu and keeps a reference to the itinerary item, then lets the base
     * class add to or adjust the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_map_main, menu);
        // Looked up right after inflation; if the resource had no item with this id, the field
        // would be null.
        itmMapItinerary = menu.findItem(R.id.itmMapItinerary);
        // super runs after inflation, so the base class sees the items from menu_map_main already
        // in place.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Dispatches the two menu ids declared for this fragment and defers all other ids to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled for both known ids. For any other id, the base class's
        // answer is returned instead, which lets the activity or other fragments handle it.
        boolean result_ = true;
        switch (item.getItemId()) {
            case R.id.itmMapItinerary:
                showItinerary();
                break;
            case R.id.itmMapSearch:
                showSearch();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * The guarded methods from here on that have no thread switch run on the caller's thread and
     * simply do nothing while no view exists.
     */
    @Override
    protected void updateActionBarMenuItems() {
        if (viewDestroyed_) {
            return ;
        }
        super.updateActionBarMenuItems();
    }

    /**
     * Deferred refresh: the base action-bar refresh always runs on the main thread 500 ms later,
     * even when called from the main thread.
     */
    @Override
    public void refreshActionBar() {
        // The flag is tested when the task runs, not when it is scheduled. Calling this at t=0 and
        // destroying the view at t=300 ms means the refresh at t=500 ms is skipped. Two calls 100
        // ms apart schedule two separate refreshes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                MapMainFragment_.super.refreshActionBar();
            }
        }, 500L);
    }

    /**
     * Map setup is skipped entirely while no view exists; it is not retried later by this
     * override.
     */
    @Override
    protected void setUpMap() {
        if (viewDestroyed_) {
            return ;
        }
        super.setUpMap();
    }

    /**
     * Bus handler. Otto delivers to it on the thread that posted the event, so this method chooses
     * between running at once and reposting.
     */
    @Override
    @Subscribe
    public void onBackPressedEvent(final BackPressedEvent event) {
        // On the main thread the base handler runs synchronously, so its effects are visible as
        // soon as the post call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onBackPressedEvent(event);
        } else {
            // From any other thread the work is queued on the main thread with no delay, and this
            // method returns before it runs. The base handler therefore never runs on a background
            // thread.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the task because the view may be destroyed between queueing
                    // and running.
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onBackPressedEvent(event);
                }
            }, 0L);
        }
    }

    /**
     * Guard only, with no thread switch: a caller on a background thread runs the base method on
     * that thread.
     */
    @Override
    public void refreshSlidingMode() {
        if (viewDestroyed_) {
            return ;
        }
        super.refreshSlidingMode();
    }

    /**
     * Zoom callback; dropped while no view exists.
     */
    @Override
    public void onZoom() {
        if (viewDestroyed_) {
            return ;
        }
        super.onZoom();
    }

    /**
     * Scroll events reach the base class only while a view exists, on the caller's thread.
     */
    @Override
    public void onScroll(OnScrollEvent onScrollEvent) {
        if (viewDestroyed_) {
            return ;
        }
        super.onScroll(onScrollEvent);
    }

    /**
     * The bearing is passed through unchanged. Unlike updateMapBearing, this path is not moved to
     * the main thread.
     */
    @Override
    public void onBearingChanged(float bearing) {
        if (viewDestroyed_) {
            return ;
        }
        super.onBearingChanged(bearing);
    }

    /**
     * One-argument tap, guarded separately from the two-argument form. If the base version calls
     * the other overload, that call goes through the override below and is checked again.
     */
    @Override
    public void onSingleTap(GeoPoint geoPoint) {
        if (viewDestroyed_) {
            return ;
        }
        super.onSingleTap(geoPoint);
    }

    /**
     * Two-argument tap, where backPressed is forwarded as is.
     */
    @Override
    public void onSingleTap(GeoPoint geoPoint, boolean backPressed) {
        if (viewDestroyed_) {
            return ;
        }
        super.onSingleTap(geoPoint, backPressed);
    }

    /**
     * Long presses are ignored while no view exists.
     */
    @Override
    public void onLongPress(GeoPoint geoPoint) {
        if (viewDestroyed_) {
            return ;
        }
        super.onLongPress(geoPoint);
    }

    /**
     * Weather refresh uses the same main-thread switch as the bus handlers, although it is not a
     * bus handler, so it may be called from any thread.
     */
    @Override
    public void refreshWeather() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.refreshWeather();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.refreshWeather();
                }
            }, 0L);
        }
    }

    /**
     * Event-driven bearing change, always applied on the main thread, in contrast to
     * onBearingChanged above.
     */
    @Override
    @Subscribe
    public void updateMapBearing(final UpdateMapBearingEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.updateMapBearing(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.updateMapBearing(event);
                }
            }, 0L);
        }
    }

    /**
     * Forces the user places to be shown again when the matching event arrives, provided a view
     * exists when the main-thread work runs.
     */
    @Override
    @Subscribe
    public void forceDisplayUserPlaces(final ForceRefreshUserPlacesEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.forceDisplayUserPlaces(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.forceDisplayUserPlaces(event);
                }
            }, 0L);
        }
    }

    /**
     * Report refresh requested over the bus; a request posted from a background thread takes
     * effect only on the next main-loop turn.
     */
    @Override
    @Subscribe
    public void forceRefreshReports(final ForceRefreshReportsEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.forceRefreshReports(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.forceRefreshReports(event);
                }
            }, 0L);
        }
    }

    /**
     * Account changes reach the base class only while the map view exists; an update that arrives
     * with no view is not replayed later.
     */
    @Override
    @Subscribe
    public void onUserAccountUpdated(final OnUserAccountUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onUserAccountUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onUserAccountUpdated(event);
                }
            }, 0L);
        }
    }

    /**
     * The selection handlers from here through onAddressSelected share one shape, with one bus
     * event per kind of map object. Each reaches the matching base method on the main thread, and
     * only while a view exists.
     */
    @Override
    @Subscribe
    public void onNothingSelected(final OnNothingSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNothingSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNothingSelected(event);
                }
            }, 0L);
        }
    }

    /**
     * A point-of-interest selection posted from a background thread runs after any main-thread
     * work already queued.
     */
    @Override
    @Subscribe
    public void onPoiSelected(final OnPoiSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onPoiSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onPoiSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onRideSelected(final OnRideSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onRideSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onRideSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onRideStepSelected(final OnRideStepSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onRideStepSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onRideStepSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onRideSetSelected(final OnRideSetSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onRideSetSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onRideSetSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onGeoAggloSelected(final OnGeoAggloSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onGeoAggloSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onGeoAggloSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onBikeStationSelected(final OnBikeStationSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onBikeStationSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onBikeStationSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onParkingSelected(final OnParkingSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onParkingSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onParkingSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onReportSelected(final OnReportSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onReportSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onReportSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onUserPlaceSelected(final OnUserPlaceSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onUserPlaceSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onUserPlaceSelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onAddressSelected(final OnAddressSelectedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onAddressSelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onAddressSelected(event);
                }
            }, 0L);
        }
    }

    /**
     * The preparation event is routed to startNavigation, while the started event further down
     * goes to startPreparedNavigation.
     */
    @Override
    @Subscribe
    public void startNavigation(final OnNavigationPreparationEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.startNavigation(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.startNavigation(event);
                }
            }, 0L);
        }
    }

    /**
     * Not a bus handler, but still switched to the main thread, so navigation code running
     * elsewhere can call it directly.
     */
    @Override
    public void displayRecalculatingLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.displayRecalculatingLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.displayRecalculatingLoader();
                }
            }, 0L);
        }
    }

    /**
     * Counterpart of displayRecalculatingLoader with the same switching. A call made on the main
     * thread runs before a display request still queued from another thread.
     */
    @Override
    public void dismissRecalculatingLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.dismissRecalculatingLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.dismissRecalculatingLoader();
                }
            }, 0L);
        }
    }

    /**
     * Handles the started event by running startPreparedNavigation in the base class.
     */
    @Override
    @Subscribe
    public void startPreparedNavigation(final OnNavigationStartedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.startPreparedNavigation(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.startPreparedNavigation(event);
                }
            }, 0L);
        }
    }

    /**
     * Guard only: a call from a background thread runs the base method on that thread.
     */
    @Override
    public void displayNavigation() {
        if (viewDestroyed_) {
            return ;
        }
        super.displayNavigation();
    }

    /**
     * The base panel relayout always runs 200 ms after the call, on the main thread, and only if
     * the view still exists then.
     */
    @Override
    public void reLayoutPanel() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                MapMainFragment_.super.reLayoutPanel();
            }
        }, 200L);
    }

    /**
     * Delayed by 200 ms like reLayoutPanel. Two calls 50 ms apart produce two collapses, at 200 ms
     * and 250 ms after the first call.
     */
    @Override
    public void collapsePanel() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                MapMainFragment_.super.collapsePanel();
            }
        }, 200L);
    }

    /**
     * Anchor reset runs one second (1000 ms) after the call, the longest delay in this class along
     * with showInitialLocation.
     */
    @Override
    public void reSetAnchor() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                MapMainFragment_.super.reSetAnchor();
            }
        }, 1000L);
    }

    /**
     * Resume event; base handler on the main thread with the usual recheck.
     */
    @Override
    @Subscribe
    public void onNavigationResumed(final OnNavigationResumedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationResumed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationResumed(event);
                }
            }, 0L);
        }
    }

    /**
     * Arrival event handler. It is separate from stopNavigation, which has its own entry point
     * below.
     */
    @Override
    @Subscribe
    public void onNavigationReachedArrivalEvent(final OnNavigationReachedArrivalEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationReachedArrivalEvent(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationReachedArrivalEvent(event);
                }
            }, 0L);
        }
    }

    /**
     * Pause event handler, routed like the other bus handlers.
     */
    @Override
    @Subscribe
    public void onNavigationPaused(final OnNavigationPausedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationPaused(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationPaused(event);
                }
            }, 0L);
        }
    }

    /**
     * Off-track event handler. When it is posted from a background thread, later direct calls on
     * the main thread may run before it.
     */
    @Override
    @Subscribe
    public void onNavigationOffTrack(final OnNavigationOffTrackEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationOffTrack(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationOffTrack(event);
                }
            }, 0L);
        }
    }

    /**
     * Question event about moving to the next section; shown only if the view still exists when
     * the main-thread task runs.
     */
    @Override
    @Subscribe
    public void continueNavigationUsingNextSectionQuestion(final ContinueNavigationUsingNextSectionQuestionEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.continueNavigationUsingNextSectionQuestion(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.continueNavigationUsingNextSectionQuestion(event);
                }
            }, 0L);
        }
    }

    /**
     * Confirms continuing with the next itinerary; routed like the other bus handlers.
     */
    @Override
    @Subscribe
    public void onNavigationContinuedUsingNextItinerary(final OnNavigationContinuedUsingNextItineraryEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationContinuedUsingNextItinerary(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationContinuedUsingNextItinerary(event);
                }
            }, 0L);
        }
    }

    /**
     * Question event about moving to the next itinerary, handled the same way as the next-section
     * question.
     */
    @Override
    @Subscribe
    public void continueNavigationUsingNextItineraryQuestion(final ContinueNavigationUsingNextItineraryQuestionEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.continueNavigationUsingNextItineraryQuestion(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.continueNavigationUsingNextItineraryQuestion(event);
                }
            }, 0L);
        }
    }

    /**
     * Progress events arrive here under the name onNavigationStateUpdated. With frequent posts
     * from a background thread, each one queues its own main-thread task.
     */
    @Override
    @Subscribe
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationStateUpdated(event);
                }
            }, 0L);
        }
    }

    /**
     * The recalculation start, failure and success handlers each switch threads on their own.
     * Events posted from the same background thread with zero delay are queued in posting order.
     */
    @Override
    @Subscribe
    public void onNavigationRecalculating(final OnNavigationRecalculEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationRecalculating(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationRecalculating(event);
                }
            }, 0L);
        }
    }

    /**
     * Failure of a recalculation, delivered on the main thread.
     */
    @Override
    @Subscribe
    public void onNavigationRecalculFail(final OnNavigationRecalculFailedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationRecalculFail(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationRecalculFail(event);
                }
            }, 0L);
        }
    }

    /**
     * Success of a recalculation, delivered on the main thread.
     */
    @Override
    @Subscribe
    public void onNavigationRecalculSuccess(final OnNavigationRecalculSuccessEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationRecalculSuccess(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationRecalculSuccess(event);
                }
            }, 0L);
        }
    }

    /**
     * Bus event for a stopped navigation, distinct from the direct stopNavigation call below.
     */
    @Override
    @Subscribe
    public void onNavigationStopped(final OnNavigationStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onNavigationStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onNavigationStopped(event);
                }
            }, 0L);
        }
    }

    /**
     * Direct stop request. isArrived is captured by the task, so the value given at call time is
     * the one the base method receives.
     */
    @Override
    public void stopNavigation(final boolean isArrived) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.stopNavigation(isArrived);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.stopNavigation(isArrived);
                }
            }, 0L);
        }
    }

    /**
     * Display-mode switch event; applied on the main thread only while the view exists.
     */
    @Override
    @Subscribe
    public void switchNavigationDisplayMode(final SwitchNavigationDisplayModeEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.switchNavigationDisplayMode(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.switchNavigationDisplayMode(event);
                }
            }, 0L);
        }
    }

    /**
     * Return to the navigation screen requested over the bus.
     */
    @Override
    @Subscribe
    public void onBackToNavigation(final OnBackToNavigationEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onBackToNavigation(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onBackToNavigation(event);
                }
            }, 0L);
        }
    }

    /**
     * Re-centering callable from any thread, without an event; see centerToPosition for the
     * event-driven form.
     */
    @Override
    public void onCenterToPosition() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onCenterToPosition();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onCenterToPosition();
                }
            }, 0L);
        }
    }

    /**
     * Initial location display always waits 1000 ms on the main thread and is skipped if the view
     * has gone by then.
     */
    @Override
    public void showInitialLocation() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                MapMainFragment_.super.showInitialLocation();
            }
        }, 1000L);
    }

    /**
     * Location updates may come from a background thread. Each one is queued separately, so a
     * burst of N updates queues N base calls on the main thread.
     */
    @Override
    @Subscribe
    public void onLocationUpdated(final LocationUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onLocationUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onLocationUpdated(event);
                }
            }, 0L);
        }
    }

    /**
     * Event-driven re-centering on a given location, as opposed to onCenterToPosition, which takes
     * no argument.
     */
    @Override
    @Subscribe
    public void centerToPosition(final MapNavigationToLocationEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.centerToPosition(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.centerToPosition(event);
                }
            }, 0L);
        }
    }

    /**
     * Collapse requested through the bus. It runs with no delay, unlike collapsePanel, which
     * always waits 200 ms.
     */
    @Override
    @Subscribe
    public void collapseSlidingPanel(final CollapseSlidingPanelEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.collapseSlidingPanel(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.collapseSlidingPanel(event);
                }
            }, 0L);
        }
    }

    /**
     * Zoom to an area given by the event.
     */
    @Override
    @Subscribe
    public void zoomToArea(final MapZoomToAreaEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.zoomToArea(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.zoomToArea(event);
                }
            }, 0L);
        }
    }

    /**
     * Zoom on the map given by the event; this is separate from the onZoom callback above.
     */
    @Override
    @Subscribe
    public void zoomOnMap(final ZoomOnMapEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.zoomOnMap(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.zoomOnMap(event);
                }
            }, 0L);
        }
    }

    /**
     * Nearby rides event from the views events package, shown on the map only while a view exists.
     */
    @Override
    @Subscribe
    public void showRidesOnMap(final ShowNearbyRidesOnMapEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showRidesOnMap(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.showRidesOnMap(event);
                }
            }, 0L);
        }
    }

    /**
     * Single itinerary instruction display, delivered on the main thread.
     */
    @Override
    @Subscribe
    public void showItineraryInstruction(final ShowItineraryInstructionEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showItineraryInstruction(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.showItineraryInstruction(event);
                }
            }, 0L);
        }
    }

    /**
     * Itinerary display event; it pairs with showItinerariesSelection below and with
     * cancelItineraries.
     */
    @Override
    @Subscribe
    public void showItineraries(final ShowItinerariesEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showItineraries(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.showItineraries(event);
                }
            }, 0L);
        }
    }

    /**
     * Itinerary selection display event.
     */
    @Override
    @Subscribe
    public void showItinerariesSelection(final ShowItinerariesSelectionEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showItinerariesSelection(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.showItinerariesSelection(event);
                }
            }, 0L);
        }
    }

    /**
     * Map invalidation request; skipped, not deferred, when no view exists.
     */
    @Override
    @Subscribe
    public void invalidateMap(final MapInvalidateEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.invalidateMap(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.invalidateMap(event);
                }
            }, 0L);
        }
    }

    /**
     * Cancels the displayed itineraries on request from the bus.
     */
    @Override
    @Subscribe
    public void cancelItineraries(final CancelItineraryEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.cancelItineraries(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.cancelItineraries(event);
                }
            }, 0L);
        }
    }

    /**
     * Live-tracker start event, routed to the base class on the main thread.
     */
    @Override
    @Subscribe
    public void onLiveTrackerStarted(final OnLiveTrackerStartedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onLiveTrackerStarted(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onLiveTrackerStarted(event);
                }
            }, 0L);
        }
    }

    /**
     * Return to the live-tracker screen requested over the bus.
     */
    @Override
    @Subscribe
    public void onBackToLiveTracker(final OnBackToLiveTrackerEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onBackToLiveTracker(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onBackToLiveTracker(event);
                }
            }, 0L);
        }
    }

    /**
     * Live-tracker stop event.
     */
    @Override
    @Subscribe
    public void onLiveTrackerStopped(final OnLiveTrackerStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onLiveTrackerStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.onLiveTrackerStopped(event);
                }
            }, 0L);
        }
    }

    /**
     * Guard only, with no thread switch; the same holds for showActionBar below.
     */
    @Override
    public void hideActionBar() {
        if (viewDestroyed_) {
            return ;
        }
        super.hideActionBar();
    }

    @Override
    public void showActionBar() {
        if (viewDestroyed_) {
            return ;
        }
        super.showActionBar();
    }

    /**
     * Fab visibility update, callable from any thread.
     */
    @Override
    public void updateFabVisibility() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.updateFabVisibility();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    MapMainFragment_.super.updateFabVisibility();
                }
            }, 0L);
        }
    }

    /**
     * The waiter, alert and inform methods switch to the main thread but never test
     * viewDestroyed_, so they also run before onCreateView and after onDestroyView.
     */
    @Override
    public void showWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainFragment_.super.showWaiter();
                }
            }, 0L);
        }
    }

    /**
     * Counterpart of showWaiter; with no flag test, it runs whether or not a view exists.
     */
    @Override
    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainFragment_.super.hideWaiter();
                }
            }, 0L);
        }
    }

    /**
     * Always queued on the main thread for 100 ms, even from the main thread, and never checked
     * against the view flag.
     */
    @Override
    protected void hideKeyboard() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MapMainFragment_.super.hideKeyboard();
            }
        }, 100L);
    }

    /**
     * message is an int passed through unchanged to the base alert.
     */
    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainFragment_.super.alert(message);
                }
            }, 0L);
        }
    }

    /**
     * Same routing as alert, for the base inform method.
     */
    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainFragment_.super.inform(message);
                }
            }, 0L);
        }
    }

    /**
     * Bus handler without the view check. A search result delivered after onDestroyView still
     * reaches the base class.
     */
    @Override
    @Subscribe
    public void onSearchAddressForMapResult(final SearchAddressForMapResultEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSearchAddressForMapResult(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainFragment_.super.onSearchAddressForMapResult(event);
                }
            }, 0L);
        }
    }

    /**
     * Runs the base method on a background thread rather than the main thread, after a 500 ms
     * delay. Any overridden UI method it calls from there takes the reposting branch.
     */
    @Override
    public void delayOnAddressSelected() {
        // The task receives an empty id, a 500 ms delay and an empty serial, and is handed to
        // BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500L, "") {
            @Override
            public void execute() {
                try {
                    MapMainFragment_.super.delayOnAddressSelected();
                } catch (Throwable e) {
                    // Any Throwable from the base method is passed to the thread's default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder for this fragment. args is the Bundle from the library's FragmentBuilder, filled by
     * the setter below and handed to the fragment in build().
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MapMainFragment>
    {


        /**
         * Creates this subclass, not the plain base class, so lifecycle wiring and thread routing
         * apply; the declared return type is the base class.
         */
        public MapMainFragment build() {
            MapMainFragment_ fragment_ = new MapMainFragment_();
            // The arguments are set before the fragment is added anywhere, so
            // injectFragmentArguments_ finds them during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the address under the key read by injectFragmentArguments_. Calling it twice
         * keeps only the second value, and passing null still creates the key, which leaves
         * extraGeoAddress null.
         */
        public FragmentBuilder_ extraGeoAddress(GeoAddress extraGeoAddress) {
            args.putSerializable("extraGeoAddress", extraGeoAddress);
            return this;
        }

    }
}
