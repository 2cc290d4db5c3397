/*
 * Robolectric tests that load POIs, shared-bike stations, rides and ride sets from BackendServer
 * through the app's Retrofit clients and managers into JSON-file repositories, then show the
 * fragments and views that read those repositories. Each test checks the texts shown and the
 * events posted on the Otto bus, which Recorder keeps in order. setUp resets the backend, points
 * the server URL preference at it, builds Retrofit through WebServiceModule and registers the
 * recorder; tearDown unregisters it. Several tests edit a backend collection first to set up their
 * case. Loads run off the main thread, so helpers call idle repeatedly, up to 500 times, until a
 * condition holds and then assert on it.
 */
package fr.nornetor.views.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.events.OnBikeStationsAvailabilitiesUpdatedEvent;
import fr.nornetor.core.bikestations.managers.SimpleBikeStationManager;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationRepository;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.managers.RefreshableDataManager;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.managers.SimplePoiManager;
import fr.nornetor.core.pois.repositories.JsonFilePoiCategoryRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiLabelRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiRepository;
import fr.nornetor.core.rides.RideStep;
import fr.nornetor.core.rides.managers.SimpleRideManager;
import fr.nornetor.core.rides.managers.SimpleRideSetManager;
import fr.nornetor.core.rides.repositories.JsonFileRideRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideSetRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideThemeRepository;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.services.BikeStationAvailabilityUpdaterService;
import fr.nornetor.services.BikeStationAvailabilityUpdaterService_;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.bikestations.utils.BikeStationAvailabilities;
import fr.nornetor.views.bikestations.BikeStationsListFragment_;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.common.PhotoListFragment_;
import fr.nornetor.views.events.ShowNearbyRidesOnMapEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.MapMainSlidingBikeStationView_;
import fr.nornetor.views.map.MapMainSlidingRideView_;
import fr.nornetor.views.map.events.MapNavigationToLocationEvent;
import fr.nornetor.views.map.events.OnBikeStationSelectedEvent;
import fr.nornetor.views.map.events.OnPoiSelectedEvent;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.nornetor.views.map.events.OnRideStepSelectedEvent;
import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.RideSetCardView;
import fr.nornetor.views.rides.RidesMainFragment_;
import fr.nornetor.views.rides.utils.RideSteps;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

/**
 * Points of interest, shared-bike stations, rides and photos, on the data the backend
 * stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class PoisStationsRidesTest {

    /** Keeps the selections and screen changes the screens post */
    public static class Recorder {
        /**
         * Events are stored in arrival order, and the tests index into this list, so the order in
         * which a screen posts matters.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onShowRoot(ShowRootFragmentEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onPoi(OnPoiSelectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onRide(OnRideSelectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onRideSet(OnRideSetSelectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onStation(OnBikeStationSelectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onStep(OnRideStepSelectedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onMapTo(MapNavigationToLocationEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onAvailabilities(OnBikeStationsAvailabilitiesUpdatedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onNearbyRides(ShowNearbyRidesOnMapEvent event) {
            events.add(event);
        }
    }

    /**
     * One BackendServer is shared by all tests; reset in setUp stops one test's edits to its
     * collections from reaching the next.
     */
    private final BackendServer backend = BackendServer.shared();
    private final Recorder recorder = new Recorder();
    private Application app;
    private Retrofit retrofit;
    private WebServiceModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        // The backend's URL is written to the preference before the module builds its Retrofit, so
        // the clients it provides call this backend.
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        module = new WebServiceModule(app);
        retrofit = module.provideRetrofit(module.provideOkHttpClient(new SharedPrefsAccountManager(app)), module.provideGson());
        // AppBusOtto is one instance for the whole process, so the recorder must be unregistered
        // after each test or it would keep receiving events.
        AppBusOtto.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        AppBusOtto.getInstance().unregister(recorder);
    }

    @Test
    public void poiCategoryListShowsTheBackendsPoisOfThatCategoryAndEventsNotOver() {
        // the event of the seed ended yesterday
        JsonObject event = backend.collection("pois").get(2);
        // The dates are changed before loadPois, so the repository gets the event with the past
        // dates.
        event.addProperty("startDate", new org.joda.time.DateTime().minusDays(2).toString());
        event.addProperty("endDate", new org.joda.time.DateTime().minusDays(1).toString());
        JsonFilePoiRepository pois = loadPois();
        // The category repository is built on the loaded POI repository, so a category's list
        // comes from the POIs just fetched.
        JsonFilePoiCategoryRepository categories = new JsonFilePoiCategoryRepository(app, pois);

        // bike shops: the two POIs of that category, not the others
        FragmentActivity activity = show(PoiByCategoryListFragment_.builder().poiCategory(categories.get(1)).build());
        GridLayout grid = activity.findViewById(R.id.grdNear);
        waitFor(grid);
        assertEquals(Arrays.asList("Atelier Vélo Bastille", "Cycles du Canal"), texts(grid, R.id.txtTitle));

        // a tap goes back to the map and selects the POI there
        grid.getChildAt(1).performClick();
        idle();
        // The screen posts the return to the root fragment first and the POI selection second.
        assertTrue(recorder.events.get(0) instanceof ShowRootFragmentEvent);
        assertEquals(4, ((OnPoiSelectedEvent) recorder.events.get(1)).poi.id);

        // events filtered by date: the past one is left out; unfiltered it is listed
        activity = show(PoiByCategoryListFragment_.builder().poiCategory(categories.get(3)).filterByDate(true).build());
        grid = activity.findViewById(R.id.grdNear);
        waitFor(grid);
        // With nothing left after the date filter, the grid shows a single child whose title is
        // the poi_list_empty text.
        assertEquals(Arrays.asList(app.getString(R.string.poi_list_empty)), texts(grid, R.id.txtTitle));
        activity = show(PoiByCategoryListFragment_.builder().poiCategory(categories.get(3)).build());
        grid = activity.findViewById(R.id.grdNear);
        waitFor(grid);
        assertEquals(Arrays.asList("Fête du vélo"), texts(grid, R.id.txtTitle));
    }

    @Test
    public void photoListShowsAPoisPhotos() {
        // This POI has exactly one photo, titled The workshop.
        Poi poi = loadPois().get(1);
        FragmentActivity activity = show(PhotoListFragment_.builder().photos(poi.photos).build());
        GridLayout grid = activity.findViewById(R.id.grdPhotos);
        waitFor(grid);
        assertEquals(1, grid.getChildCount());
        PhotoCardView card = (PhotoCardView) grid.getChildAt(0);
        assertEquals("The workshop", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void ridesScreenListsNearbyRidesAndRideSets() {
        loadRides();
        // The location has to be set before the rides screen is shown, since it orders rides by
        // distance from the user.
        locateAt(48.8718, 2.3644); // by the canal

        FragmentActivity activity = show(RidesMainFragment_.builder().build());
        // home page: the ride with a photo is the highlight; the nearest other ride and the ride set follow
        RideCardView highlight = activity.findViewById(R.id.viewHighlight);
        assertEquals("The islands", ((TextView) highlight.findViewById(R.id.txtTitle)).getText().toString());
        RideCardView nearby1 = activity.findViewById(R.id.viewNearbyRide1);
        assertEquals("Canal Saint-Martin", ((TextView) nearby1.findViewById(R.id.txtTitle)).getText().toString());
        // Only two rides exist and one is the highlight, so the second nearby slot is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.viewNearbyRide2).getVisibility());
        RideSetCardView rideSet = activity.findViewById(R.id.viewNearbyRideSet1);
        assertEquals("Paris by the water", ((TextView) rideSet.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.viewNearbyRideSet2).getVisibility());

        // a card goes back to the map and selects its ride there; the map button goes back to the map
        // (it listens only while shown), then asks for the nearby rides
        nearby1.findViewById(R.id.viewRideCard).performClick();
        idle();
        assertTrue(recorder.events.get(0) instanceof ShowRootFragmentEvent);
        assertEquals(2, ((OnRideSelectedEvent) recorder.events.get(1)).ride.id);
        // No idle comes before the assertions, so this button posts both events directly on the
        // main thread.
        activity.findViewById(R.id.btnSeeNearbyRidesOnMap).performClick();
        assertTrue(recorder.events.get(2) instanceof ShowRootFragmentEvent);
        assertTrue(recorder.events.get(3) instanceof ShowNearbyRidesOnMapEvent);

        // the rides page: every ride, nearest first
        RecyclerView list = activity.findViewById(R.id.gdvRides);
        // The list holds both rides, the highlight included.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void stationsListShowsTheNearestFirstFiltersAndSelects() {
        loadStations();
        locateAt(48.8446, 2.374); // at the Gare de Lyon

        FragmentActivity activity = show(BikeStationsListFragment_.builder().build());
        ListView list = activity.findViewById(R.id.lstStations);
        // All five stations are listed; the first two are the ones nearest the location.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Gare de Lyon", ((BikeStation) list.getAdapter().getItem(0)).name);
        assertEquals("Bastille", ((BikeStation) list.getAdapter().getItem(1)).name);

        // filtered by name or address; nothing matching shows the empty text
        EditText filter = activity.findViewById(R.id.edtFilter);
        // Setting the text filters the adapter at once, with no idle before the count is read.
        filter.setText("rivoli");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hôtel de Ville", ((BikeStation) list.getAdapter().getItem(0)).name);
        filter.setText("nowhere");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());

        // a tap goes back to the map and selects the station there
        filter.setText("");
        list.performItemClick(null, 1, 0);
        idle();
        assertTrue(recorder.events.get(0) instanceof ShowRootFragmentEvent);
        assertEquals(102, ((OnBikeStationSelectedEvent) recorder.events.get(1)).station.id);
    }

    @Test
    public void aRideShowsItsStepsThemesPoisAndRideSet() {
        loadRides();
        JsonFilePoiRepository pois = loadPois();
        // A new repository reads the ride files that loadRides has just written.
        JsonFileRideRepository rides = new JsonFileRideRepository(app);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapMainSlidingRideView_ view = new MapMainSlidingRideView_(activity);
        view.onFinishInflate();
        // The view is built with its constructor, then inflated by hand and set as the activity's
        // content.
        activity.setContentView(view);

        view.setRide(rides.get(1));
        ViewGroup steps = view.findViewById(R.id.layStepsList);
        waitFor(steps);
        assertEquals("The islands", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(Arrays.asList("1. Notre-Dame"), texts(steps, R.id.txtStep));
        assertEquals("Heritage, Water", ((TextView) view.findViewById(R.id.txtThemes)).getText().toString());
        assertEquals(Arrays.asList("Culture (1)"), texts(view.findViewById(R.id.layMainCategories), R.id.txtStep));
        // first ride of its ride set: no previous ride, the canal is next
        assertEquals("Paris by the water", ((TextView) view.findViewById(R.id.txtRideSets)).getText().toString());
        // The previous ride link stays INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.txtRideSetsPreviousStep).getVisibility());
        assertEquals("Canal Saint-Martin", ((TextView) view.findViewById(R.id.txtRideSetsNextStep)).getText().toString());

        // a step opens its dialog; "see on map" moves the map there; next opens the next ride
        steps.getChildAt(0).performClick();
        // A tap on a step only posts OnRideStepSelectedEvent; the test opens that step's dialog
        // itself.
        RideStep step = ((OnRideStepSelectedEvent) recorder.events.get(0)).rideStep;
        RideSteps.dialog(activity, AppBusOtto.getInstance(), new Picasso.Builder(app).build(), step);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The cathedral", ((TextView) dialog.getCustomView().findViewById(R.id.txtDescription)).getText().toString());
        // The NEUTRAL button moves the map to the step's point, checked here on latitude alone.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(step.geoPoint.getLatitude(), ((MapNavigationToLocationEvent) recorder.events.get(1)).geoAddress.getLatitude(), 1e-9);
        view.findViewById(R.id.txtRideSetsNextStep).performClick();
        assertEquals(2, ((OnRideSelectedEvent) recorder.events.get(2)).ride.id);
    }

    @Test
    public void availabilityUpdaterFetchesTheStationsAvailabilitiesForTheMap() {
        // bikes come back to the Bastille station: 27 of 40
        JsonObject bastille = backend.collection("bike_stations").get(1);
        // Together with 13 free places this gives the station a capacity of 40, the figure the
        // drawable thresholds below rely on.
        bastille.addProperty("availableBikes", 27);
        bastille.addProperty("availablePlaces", 13);

        IdList ids = new IdList();
        ids.add(102L);
        BikeStationAvailabilityUpdaterService.start(app, ids);
        // Each call starts the service with its own intent: first by ids, then nearby.
        BikeStationAvailabilityUpdaterService.loadNearby(app, new GeoPoint(48.8446, 2.374));
        for (int i = 0; i < 2; i++) {
            // Each started intent is taken in start order, and the service built for it handles it
            // on the test thread, so event 0 answers the id list and event 1 the nearby search.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(BikeStationAvailabilityUpdaterService_.class, started).create().get().onHandleIntent(started);
            // Idles until this round's event has arrived, at most 500 times.
            for (int j = 0; j < 500 && recorder.events.size() <= i; j++) idle();
        }

        // by ids: that station; nearby (1 km around the Gare de Lyon): Gare de Lyon and Bastille
        List<BikeStation> byIds = ((OnBikeStationsAvailabilitiesUpdatedEvent) recorder.events.get(0)).availabilities;
        assertEquals(1, byIds.size());
        assertEquals(27, byIds.get(0).availableBikes);
        List<BikeStation> nearby = ((OnBikeStationsAvailabilitiesUpdatedEvent) recorder.events.get(1)).availabilities;
        assertEquals(2, nearby.size());

        // the map's marker of each: 27 of 40 (67.5 %) is the 70 % one; a closed station, or no network, the empty one
        assertEquals(R.drawable.ic_bss_70, BikeStationAvailabilities.getImageResource(app, byIds.get(0)));
        byIds.get(0).status = BikeStation.Status.CLOSED;
        assertEquals(R.drawable.ic_bss_0, BikeStationAvailabilities.getImageResource(app, byIds.get(0)));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network even an open station in the nearby list gets the empty marker.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(R.drawable.ic_bss_0, BikeStationAvailabilities.getImageResource(app, nearby.get(0)));
    }

    @Test
    public void aStationShowsItsAvailabilityAndRefreshUpdatesIt() {
        JsonFileBikeStationRepository stations = loadStations();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapMainSlidingBikeStationView_ view = new MapMainSlidingBikeStationView_(activity);
        view.onFinishInflate();
        activity.setContentView(view);

        // Bastille: 3 bikes of 40, its availabilities asked again when selected
        view.setStation(stations.get(102));
        TextView freeBikes = view.findViewById(R.id.txtFreeBikes);
        TextView lastRefresh = view.findViewById(R.id.txtAvailabilitiesLastRefresh);
        for (int i = 0; i < 500 && lastRefresh.getText().toString().equals(app.getString(R.string.bss_refreshing)); i++) idle();
        assertEquals("Bastille", ((TextView) view.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Shared bikes", ((TextView) view.findViewById(R.id.txtProvider)).getText().toString());
        assertEquals(app.getString(R.string.bss_free_bikes, 3), freeBikes.getText().toString());
        // 3 of 40 is 7.5 %, which maps to the 10 % drawable.
        assertEquals(R.drawable.ic_bss_10, shadowOf(((ImageView) view.findViewById(R.id.viewVlsChart)).getDrawable()).getCreatedFromResId());

        // bikes come back to the station: refresh shows it
        JsonObject bastille = backend.collection("bike_stations").get(1);
        bastille.addProperty("availableBikes", 27);
        bastille.addProperty("availablePlaces", 13);
        // The refresh button asks the backend again and gets the edited counts.
        view.findViewById(R.id.btnRefresh).performClick();
        for (int i = 0; i < 500 && !freeBikes.getText().toString().equals(app.getString(R.string.bss_free_bikes, 27)); i++) idle();
        assertEquals(app.getString(R.string.bss_free_slots, 13), ((TextView) view.findViewById(R.id.txtFreeSlots)).getText().toString());
        // 27 of 40 is 67.5 %, which maps to the 70 % drawable, as the availability updater test
        // also finds.
        assertEquals(R.drawable.ic_bss_70, shadowOf(((ImageView) view.findViewById(R.id.viewVlsChart)).getDrawable()).getCreatedFromResId());
    }

    // --- HELPERS --------------------------------------------------------------------------------

    private JsonFilePoiRepository loadPois() {
        JsonFilePoiRepository pois = new JsonFilePoiRepository(app);
        // The manager writes the backend's POIs into the same JSON-file repository it was given,
        // which is then returned for reading.
        refresh(new SimplePoiManager(app, module.providePoiClient(retrofit), pois, new JsonFilePoiCategoryRepository(app, pois), new JsonFilePoiLabelRepository(app)));
        return pois;
    }

    private JsonFileBikeStationRepository loadStations() {
        JsonFileBikeStationRepository stations = new JsonFileBikeStationRepository(app);
        // The bike station client gets its own Retrofit, built from the shared one and the bus.
        refresh(new SimpleBikeStationManager(app, module.provideBikeStationClient(module.provideBikeStationClientRetrofit(AppBusOtto.getInstance(), retrofit)), stations, new JsonFileBikeStationProviderRepository(app)));
        return stations;
    }

    private void loadRides() {
        // Rides are loaded before ride sets, each refresh waited for in turn.
        refresh(new SimpleRideManager(app, module.provideRideClient(module.provideRideClientRetrofit(retrofit)), new JsonFileRideRepository(app), new JsonFileRideThemeRepository(app)));
        refresh(new SimpleRideSetManager(app, module.provideRideSetClient(module.provideRideClientRetrofit(retrofit)), new JsonFileRideSetRepository(app)));
    }

    /** The manager loads its data from the backend stand-in into its repositories (JSON files the app's repositories read). */
    private static void refresh(RefreshableDataManager manager) {
        // A one-element array lets the anonymous listener set a flag the enclosing method can
        // read.
        final boolean[] done = {false};
        manager.refresh(new RefreshableDataManager.RefreshDataListener() {
            @Override
            public void onDataRefreshed() {
                done[0] = true;
            }
        });
        // Each idle also sleeps 10 ms, so 500 rounds give the manager a few seconds before the
        // assertion fails.
        for (int i = 0; i < 500 && !done[0]; i++) idle();
        assertTrue("refresh never ended", done[0]);
    }

    private void locateAt(double latitude, double longitude) {
        // The permissions and the enabled GPS provider are set first so the app's location manager
        // can track; the assertion makes sure it does before any fix is sent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(fr.nornetor.injects.DependencyInjector.from(app).geoLocationManager().isTracking());
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the registered listeners, and the next idle runs what they
        // posted.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and the idle that follows runs the work its
        // views posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /** Until the background load has filled the view group */
    private static void waitFor(ViewGroup group) {
        for (int i = 0; i < 500 && group.getChildCount() == 0; i++) idle();
        assertTrue("nothing shown", group.getChildCount() > 0);
    }

    private static List<String> texts(ViewGroup group, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child must contain a TextView with the given id, or the cast or the call on it
            // fails.
            texts.add(((TextView) group.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        // Runs all main-looper tasks that are due, then sleeps 10 ms so background threads can
        // make progress before the next poll.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
