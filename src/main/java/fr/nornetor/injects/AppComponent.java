/*
 * Declares the Dagger component that supplies the app's shared objects from the seven listed
 * modules. Provision methods return a bound object to any caller holding the component, and each
 * inject(X) fills the @Inject fields of an X, including the fields it inherits.
 * DependencyInjector.inject picks among these overloads by reflection, trying the target's exact
 * class and then each superclass up to Object, so the most specific method declared here wins. A
 * class that declares its own @Inject fields therefore needs its own method, or a base-class
 * method runs and leaves those fields null.
 */
package fr.nornetor.injects;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.injects.base.BaseIntentService;
import fr.nornetor.injects.base.BaseLinearLayout;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.injects.base.BaseRelativeLayout;
import fr.nornetor.injects.base.BaseService;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.injects.modules.ImageLoaderModule;
import fr.nornetor.injects.modules.MainModule;
import fr.nornetor.injects.modules.MapModule;
import fr.nornetor.injects.modules.RepositoryModule;
import fr.nornetor.views.map.layers.LayersCheckbox;
import fr.nornetor.views.map.vtm.VtmMapView;
import fr.nornetor.views.map.vtm.layers.UserLocationLayer;
import fr.nornetor.views.map.vtm.layers.UserPlaceMarkerLayer;
import fr.nornetor.views.map.vtm.renderers.BaseVtmMapViewModelRenderer;
import fr.nornetor.views.map.vtm.renderers.GeoAggloVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.ItineraryVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.UserPlaceVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.BikeParkingVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.BikeStationVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.PoiVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.ReportVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.RideVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.RideSetVtmMapViewRenderer;
import fr.nornetor.views.map.osmdroid.renderers.ReportOsmdroidMapViewRenderer;
import fr.nornetor.views.map.osmdroid.renderers.ItineraryOsmdroidMapViewRenderer;
import fr.nornetor.views.map.MapLayersView;
import fr.nornetor.views.map.MapCenterToPositionView;
import fr.nornetor.injects.modules.NavigationModule;
import fr.nornetor.views.compass.CompassView;
import fr.nornetor.views.map.MapNavigationFullscreenSwitchView;
import fr.nornetor.views.map.MapNavigationVoiceGuideView;
import fr.nornetor.views.map.MapMainSlidingNavigationView;
import fr.nornetor.views.map.MapNavigationFullscreenView;
import fr.nornetor.views.map.MapNavigationInstructionsView;
import fr.nornetor.views.map.MapNavigationNextInstructionView;
import fr.nornetor.views.map.MapNavigationSpeedView;
import fr.nornetor.views.map.MapNavigationToolsView;
import fr.nornetor.services.NavigationGuideService;

import fr.nornetor.views.bikestations.BikeStationsListFragment;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.common.PhotoListFragment;
import fr.nornetor.services.BikeStationAvailabilityUpdaterService;
import fr.nornetor.views.map.MapMainSlidingBikeStationView;
import fr.nornetor.views.map.MapMainSlidingPoiView;
import fr.nornetor.views.map.MapMainSlidingRideSetView;
import fr.nornetor.views.map.MapMainSlidingRideView;
import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.RideSetCardView;
import fr.nornetor.views.rides.ridepages.RidesHomePageView;
import fr.nornetor.views.pois.PoiListFragment;
import fr.nornetor.views.rides.ridepages.RidesListPageView;

import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.views.itinerary.adapters.ItinerarySelectorFavoritesListAdapter;
import fr.nornetor.views.itinerary.adapters.ItinerarySelectorRecentListAdapter;
import fr.nornetor.views.itinerary.adapters.StepsAdapter;
import fr.nornetor.views.map.MapMainSlidingItineraryView;
import fr.nornetor.views.itinerary.ItinerarySelectorFavoriteListPageView;
import fr.nornetor.views.itinerary.ItinerarySelectorRecentListPageView;
import fr.nornetor.views.itinerary.ItinerarySettingsView;
import fr.nornetor.views.search.SearchGeoAddressOnMapFragment;
import fr.nornetor.views.search.SearchGeoAddressFragment;
import fr.nornetor.views.itinerary.ItineraryFragment;
import fr.nornetor.views.itinerary.ItinerarySelectorAddressesPageView;
import fr.nornetor.views.map.MapItinerarySummaryView;
import com.google.gson.Gson;
import okhttp3.OkHttpClient;

import fr.nornetor.views.map.MapLiveTrackerToolsView;
import fr.nornetor.views.stats.StatsFragment;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.injects.modules.ManagerModule;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.receivers.BootReceiver;
import fr.nornetor.services.ActivityRecognitionService;
import fr.nornetor.services.LiveTrackerService;
import fr.nornetor.services.NotificationActionStopBikeActivityIntentService;
import fr.nornetor.services.UserTraceUploaderService;
import fr.nornetor.views.map.MapLiveTrackerStatsView;
import fr.nornetor.views.map.MapLiveTrackerView;
import fr.nornetor.views.settings.SettingsUserTracesFragment;
import fr.nornetor.views.map.MapWeatherView;

import fr.nornetor.views.settings.SettingsContributeFragment;
import fr.nornetor.views.settings.SettingsDeveloperFragment;
import fr.nornetor.views.settings.SettingsHelpAndCommentsFragment;
import fr.nornetor.views.settings.SettingsMainFragment;
import fr.nornetor.views.settings.SettingsMapFragment;
import fr.nornetor.views.settings.SettingsNavigationFragment;
import fr.nornetor.views.AboutFragment;
import fr.nornetor.services.ReportUploaderService;

import fr.nornetor.views.acounts.MyAccountAuthenticationFacebookFragment;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.acounts.MyAccountAuthenticationNornetorFragment;
import fr.nornetor.views.acounts.MyAccountFragment;
import fr.nornetor.views.acounts.MyAccountRegistrationNornetorFragment;
import fr.nornetor.services.RefreshDataService;

import fr.nornetor.views.map.MapMainFragment;
import fr.nornetor.views.map.MapMainSlidingAddressView;
import fr.nornetor.views.map.MapMainSlidingParkingView;
import fr.nornetor.views.menu.Menu;
import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's Dagger component, built once by the Application. Each class injected through
 * {@code DependencyInjector} has its inject method here (a subclass of a base class injects as
 * its own class; the base classes' methods only set the base's fields).
 */
@Singleton
@Component(modules = {
        MainModule.class,
        ImageLoaderModule.class,
        NavigationModule.class,
        RepositoryModule.class,
        ManagerModule.class,
        WebServiceModule.class,
        MapModule.class,
})
public interface AppComponent {

    // --- PROVIDED ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    AppBus bus();

    // Callers without injected fields reach shared objects this way, as in
    // DependencyInjector.from(context).geoLocationManager(); Dagger resolves the type from a
    // module binding or an @Inject constructor, and a type with neither fails the component's
    // build.
    GeoLocationManager geoLocationManager();

    BikeStationRepository bikeStationRepository();

    RideRepository rideRepository();

    UserPlaceRepository userPlaceRepository();

    // OkHttpClient and Gson come from libraries without @Inject constructors, so one of the listed
    // modules has to provide each of them for these two methods to compile.
    OkHttpClient okHttpClient();

    Gson gson();

    // Because the component is @Singleton, only bindings scoped @Singleton give every caller the
    // same instance; an unscoped binding builds a new object on each call to a method like this.
    LiveTrackerManager liveTrackerManager();

    // --- BASE CLASSES ----------------------------------------------------------------------------------------------------------------------------------------------- //

    void inject(BaseFragment target);
    // The base-class methods are reached only as a fallback: DependencyInjector uses one when
    // neither the target's class nor any class between it and the base has a method here. Dagger
    // then fills only the base's fields, such as bus, and fields declared in the subclass stay
    // null.
    void inject(BasePreferenceFragment target);
    // Views reach these three through BaseLayoutHelper inside the base constructor, before a
    // subclass's constructor body and field initializers run; a subclass @Inject field written
    // with an initializer, even = null, is assigned after injection and loses the injected value.
    void inject(BaseFrameLayout target);
    void inject(BaseLinearLayout target);
    void inject(BaseRelativeLayout target);
    void inject(BaseService target);
    // BaseIntentService calls this path in onCreate and registers on the bus right after, so a
    // subclass with no method of its own here still gets bus but none of its own @Inject fields.
    void inject(BaseIntentService target);

    // --- MAP -------------------------------------------------------------------------------------------------------------------------------------------------------- //

    void inject(LayersCheckbox target);
    void inject(VtmMapView target);
    // A renderer with its own line is matched before the base renderer, because the lookup starts
    // at the instance's exact class; members injection for that subclass still fills the fields it
    // inherits, so listing both loses nothing.
    void inject(BaseVtmMapViewModelRenderer target);
    void inject(UserLocationLayer target);
    void inject(UserPlaceMarkerLayer target);
    void inject(GeoAggloVtmMapViewRenderer target);
    void inject(ItineraryVtmMapViewRenderer target);
    void inject(UserPlaceVtmMapViewRenderer target);
    void inject(BikeParkingVtmMapViewRenderer target);
    void inject(BikeStationVtmMapViewRenderer target);
    void inject(PoiVtmMapViewRenderer target);
    void inject(ReportVtmMapViewRenderer target);
    void inject(RideVtmMapViewRenderer target);
    void inject(RideSetVtmMapViewRenderer target);
    // The lookup follows getSuperclass only and never interfaces, so renderers that share an
    // interface but no listed superclass each need their own method, as these osmdroid ones have.
    void inject(ReportOsmdroidMapViewRenderer target);
    void inject(ItineraryOsmdroidMapViewRenderer target);
    void inject(MapLayersView target);
    void inject(MapCenterToPositionView target);

    // --- NAVIGATION ------------------------------------------------------------------------------------------------------------------------------------------------- //

    void inject(CompassView target);
    void inject(MapNavigationFullscreenSwitchView target);
    // Deleting a line here still compiles, since Dagger checks only the methods declared; the gap
    // shows at run time as an IllegalStateException from DependencyInjector.inject, or as null
    // fields when a superclass's method is found instead.
    void inject(MapNavigationVoiceGuideView target);
    void inject(MapNavigationFullscreenView target);
    void inject(MapNavigationInstructionsView target);
    void inject(MapNavigationNextInstructionView target);
    void inject(MapNavigationSpeedView target);
    void inject(MapNavigationToolsView target);
    void inject(NavigationGuideService target);
    void inject(MapMainSlidingNavigationView target);

    // --- POIS, STATIONS, RIDES, PHOTOS ------------------------------------------------------------------------------------------------------------------------------ //

    void inject(PoiListFragment target);
    void inject(BikeStationsListFragment target);
    void inject(RidesListPageView target);
    void inject(PhotoListFragment target);
    void inject(PhotoCardView target);
    void inject(RidesHomePageView target);
    // The method found for a concrete class is cached in DependencyInjector's INJECT_METHODS, so
    // for a given class the superclass walk and its NoSuchMethodException attempts happen only on
    // its first injection.
    void inject(RideCardView target);
    void inject(RideSetCardView target);
    void inject(MapMainSlidingRideSetView target);
    void inject(MapMainSlidingRideView target);
    void inject(MapMainSlidingBikeStationView target);
    void inject(MapMainSlidingPoiView target);
    void inject(BikeStationAvailabilityUpdaterService target);

    // --- SEARCH, ITINERARIES ---------------------------------------------------------------------------------------------------------------------------------------- //

    void inject(StepsAdapter target);
    // Any target, adapter or otherwise, whose class chain up to Object has no method here makes
    // DependencyInjector.inject throw an IllegalStateException that names the class.
    void inject(ItinerarySelectorFavoritesListAdapter target);
    void inject(ItinerarySelectorRecentListAdapter target);
    void inject(MapMainSlidingItineraryView target);
    void inject(SearchGeoAddressOnMapFragment target);
    void inject(ItinerarySelectorFavoriteListPageView target);
    void inject(ItinerarySelectorRecentListPageView target);
    void inject(ItinerarySettingsView target);
    void inject(SearchGeoAddressFragment target);
    void inject(ItineraryFragment target);
    void inject(ItinerarySelectorAddressesPageView target);
    void inject(MapItinerarySummaryView target);

    // --- RIDE RECORDING, ACTIVITY RECOGNITION, USER TRACES, STATISTICS ------------------------------------------------------------------------------------------ //

    void inject(LiveTrackerService target);
    void inject(ActivityRecognitionService target);
    void inject(NotificationActionStopBikeActivityIntentService target);
    void inject(UserTraceUploaderService target);

    // --- START ------------------------------------------------------------------------------------------------------------------------------------------------------ //

    void inject(RefreshDataService target);
    // No activity base class has a method here, so an activity such as SplashScreenActivity can be
    // injected only through a method for its own class or one of its superclasses.
    void inject(fr.nornetor.views.SplashScreenActivity target);
    void inject(ReportUploaderService target);
    void inject(BootReceiver target);
    void inject(MapLiveTrackerView target);
    void inject(MapLiveTrackerStatsView target);
    void inject(MapLiveTrackerToolsView target);
    void inject(SettingsUserTracesFragment target);
    void inject(StatsFragment target);

    // --- ACCOUNTS --------------------------------------------------------------------------------------------------------------------------------------------------- //

    void inject(MyAccountAuthenticationFragment target);
    void inject(MyAccountAuthenticationNornetorFragment target);
    void inject(MyAccountAuthenticationFacebookFragment target);
    void inject(MyAccountRegistrationNornetorFragment target);
    // Each account screen has its own method; a screen extending another listed one is matched to
    // its own line first, and to the parent's only if its own line were removed.
    void inject(MyAccountFragment target);

    // --- MAP PANELS NEEDING THE MANAGERS AND CLIENTS ------------------------------------------------------------------------------------------------------------------- //

    void inject(MapWeatherView target);

    // settings, about
    void inject(SettingsContributeFragment target);
    void inject(SettingsDeveloperFragment target);
    void inject(SettingsHelpAndCommentsFragment target);
    void inject(SettingsMainFragment target);
    void inject(SettingsMapFragment target);
    void inject(SettingsNavigationFragment target);
    void inject(AboutFragment target);

    // reports
    void inject(fr.nornetor.views.map.MapMainSlidingReportView target);
    // Types written with full package names here are simply not imported above; the parameter
    // type, and so the reflective match by exact class, is the same as for imported ones.
    void inject(fr.nornetor.views.map.MapReportView target);
    void inject(fr.nornetor.views.reports.ReportTypeGridButton target);
    void inject(fr.nornetor.views.reports.ReportCreationFragment target);
    void inject(fr.nornetor.views.reports.MyReportsFragment target);
    void inject(fr.nornetor.views.reports.MyReportsViewFragment target);
    void inject(fr.nornetor.views.reports.MyReportsViewCyclabilityFragment target);
    void inject(fr.nornetor.views.reports.MyReportsCreationCyclabilityFragment target);
    void inject(fr.nornetor.views.reports.MyReportsCreationCartographyFragment target);

    // map screen and menu
    void inject(MapMainFragment target);
    void inject(MapMainSlidingAddressView target);
    void inject(MapMainSlidingParkingView target);
    // Order and grouping of these methods mean nothing to Dagger or to the lookup, which matches
    // by parameter type alone; a new class may go in any group.
    void inject(Menu target);
}
