/*
 * Drives address search, favourite places and itinerary planning through the main activity against
 * the shared BackendServer. setUp resets the backend, points the server URL at it, switches off
 * the show_reports preference and runs RefreshDataService until rides are stored; only then does
 * it build MainActivity and register the Recorder on the Otto bus. tearDown undoes each of these
 * steps. Tests move between screens through the menu, the helpers pick and openSearchFromMap, and
 * main.currentFragment(). waitFor retries a condition up to 500 times, and each idle moves the
 * looper clock on by 20 ms and sleeps 10 ms, so both delayed main-thread work and asynchronous
 * answers get to run.
 */
package fr.nornetor.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.SavedItinerary;
import fr.nornetor.core.itinerary.repositories.JsonFileItineraryRequestHistoryRepository;
import fr.nornetor.core.search.repositories.JsonFileGeoAddressSearchHistoryRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.services.RefreshDataService_;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.MainActivity_;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.itinerary.adapters.StepsAdapter;
import fr.nornetor.views.map.MapMainFragment;
import fr.nornetor.views.map.MapMainSlidingItineraryView;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Address search, favourite places and itinerary planning, through the main activity and
 * its map, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchItineraryTest {

    /** Keeps the itineraries computed */
    public class Recorder {
        /**
         * Filled in the order the events are posted: index 0 is the first computation, index 1 the
         * next.
         */
        final List<ShowItinerariesEvent> itineraries = new ArrayList<>();

        /**
         * Called only while the Recorder is registered on the bus, that is, between setUp and
         * tearDown.
         */
        @Subscribe
        public void onItineraries(ShowItinerariesEvent event) {
            itineraries.add(event);
        }
    }

    private final BackendServer backend = BackendServer.shared();
    private final Recorder recorder = new Recorder();
    private Application app;
    /**
     * Kept so tearDown can destroy it; a test may replace it with a new run.
     */
    private ServiceController<RefreshDataService_> refresh;
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        Prefs.editBoolean(app, "show_reports", false);
        // the base data (stations, rides) as the start loads it
        refresh = Robolectric.buildService(RefreshDataService_.class).create().startCommand(0, 1);
        // The ride search tab below needs the stored rides, so the activity is only built once
        // they exist.
        waitFor(() -> !DependencyInjector.from(app).rideRepository().all().isEmpty());
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
        idle();
        // Registered after start-up, so only itineraries computed during the test are recorded.
        AppBusOtto.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        AppBusOtto.getInstance().unregister(recorder);
        // the bus and the services' state outlive the test
        refresh.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void searchByTextListsGazetteerAddressesAndTheChosenResultIsShownOnTheMap() {
        SearchGeoAddressFragment search = openSearchFromMap();
        ListView list = search.getView().findViewById(R.id.lstAddresses);
        // the app sent to the background and brought back: the search still takes input
        controller.pause().stop().restart().resume();
        idle();

        // three letters or fewer: no search yet
        search.onTextChanged("pla");
        idle();
        assertEquals(0, list.getCount());
        // the gazetteer's addresses holding every word
        search.onTextChanged("place de la");
        // At least three addresses come back, and every one of them contains the words typed.
        waitFor(() -> list.getCount() >= 3);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(list.getItemAtPosition(i).toString().contains("Place de la"));
        }
        // nothing known: the no-result panel
        search.onTextChanged("nowhere at all");
        waitFor(() -> search.getView().findViewById(R.id.layNoResult).getVisibility() == View.VISIBLE);

        // the chosen address goes into the history and onto the map, in its panel
        search.onTextChanged("bastille");
        waitFor(() -> list.getCount() == 1);
        // Item clicks are sent with no row view; only the position matters.
        list.performItemClick(null, 0, 0);
        waitFor(() -> main.currentFragment() instanceof MapMainFragment);
        // The newest choice is first in the search history.
        assertEquals("1 Place de la Bastille, 75011 Paris", new JsonFileGeoAddressSearchHistoryRepository(app).getGeoAddressesHistory().get(0).getAddress());
        waitFor(() -> main.findViewById(R.id.viewSlidingAddress).getVisibility() == View.VISIBLE);

        // a station, then a ride, from the search's other tabs: each in its own panel
        Object[][] tabs = {{1, R.id.lstBikeStations, "bastille", R.id.viewSlidingVls}, {2, R.id.lstRides, "canal", R.id.viewSlidingRide}};
        for (Object[] tab : tabs) {
            SearchGeoAddressFragment again = openSearchFromMap();
            ((ViewPager) again.getView().findViewById(R.id.vpgSearchTypes)).setCurrentItem((Integer) tab[0]);
            again.onTextChanged((String) tab[2]);
            ListView results = again.getView().findViewById((Integer) tab[1]);
            waitFor(() -> results.getCount() == 1);
            results.performItemClick(null, 0, 0);
            waitFor(() -> main.currentFragment() instanceof MapMainFragment);
            waitFor(() -> main.findViewById((Integer) tab[3]).getVisibility() == View.VISIBLE);
            // Opening another panel hides the address panel, so only one panel is shown at a time.
            assertEquals(View.GONE, main.findViewById(R.id.viewSlidingAddress).getVisibility());
        }
    }

    @Test
    public void plannedStepsAreComputedByTheBackendOnlyOnceCompleteAndTheMapShowsThem() {
        // Opens the itinerary planning screen over the map.
        shadowOf(main).clickMenuItem(R.id.itmMapItinerary);
        idle();
        View screen = main.currentFragment().getView();
        RecyclerView steps = screen.findViewById(R.id.lstSteps);

        // the departure found through the search; no arrival: refused, nothing asked
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle).performClick();
        pick("hotel de ville");
        screen.findViewById(R.id.btnCalculateItinerary).performClick();
        idle();
        // With only a departure, nothing is computed: no request goes into the history and no
        // event is posted.
        assertTrue(new JsonFileItineraryRequestHistoryRepository(app).all().isEmpty());
        assertTrue(recorder.itineraries.isEmpty());

        // the arrival, then one more step added, both found through the search
        steps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtTitle).performClick();
        pick("gare de lyon");
        assertEquals(2, steps.getAdapter().getItemCount());
        // The action button on the arrival row adds a step.
        steps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAction).performClick();
        pick("concorde");
        assertEquals(3, steps.getAdapter().getItemCount());
        // the departure dragged to the last row at once: the row it passed over is now the middle step
        RecyclerView.ViewHolder passed = steps.findViewHolderForAdapterPosition(2);
        ((StepsAdapter) steps.getAdapter()).onItemMove(steps.findViewHolderForAdapterPosition(0), passed);
        assertEquals(R.drawable.ic_remove_empty_circle, shadowOf(((ImageView) passed.itemView.findViewById(R.id.btnAction)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_roadmap_timeline, shadowOf(((ImageView) passed.itemView.findViewById(R.id.imgTimeLine)).getDrawable()).getCreatedFromResId());

        // computed: the map, back on top, shows them in its itinerary panel, the first one selected
        screen.findViewById(R.id.btnCalculateItinerary).performClick();
        waitFor(() -> main.currentFragment() instanceof MapMainFragment);
        // The first recorded event holds the itineraries of this computation.
        List<Itinerary> itineraries = recorder.itineraries.get(0).itineraries;
        assertFalse(itineraries.isEmpty());
        Itinerary itinerary = itineraries.get(0);
        assertEquals(3, itinerary.waypoints.size());
        // The total distance over the three waypoints is more than 4000.
        assertTrue(itinerary.distances.total > 4000);
        MapMainSlidingItineraryView panel = main.findViewById(R.id.viewSlidingItinerary);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewItinerarySummary).getVisibility());
        // The panel selects the first itinerary of the list.
        waitFor(() -> itinerary.equals(panel.getCurrentItinerary()));

        // the summary bar reopens the planning, whose recent requests hold this one: computed again
        main.findViewById(R.id.layItinerarySummary).performClick();
        idle();
        ((ViewPager) main.currentFragment().getView().findViewById(R.id.vpgItinerarySelector)).setCurrentItem(2);
        idle();
        ListView recent = main.currentFragment().getView().findViewById(R.id.lstRecentItineraries);
        waitFor(() -> recent.getCount() == 1);
        recent.performItemClick(null, 0, 0);
        // Tapping the recent request computes it again, which posts a second event with the same
        // three waypoints.
        waitFor(() -> recorder.itineraries.size() == 2);
        assertEquals(3, recorder.itineraries.get(1).itineraries.get(0).waypoints.size());
        waitFor(() -> main.currentFragment() instanceof MapMainFragment);
    }

    @Test
    public void savedHomeIsReturnedWhenSelected() {
        // A signed-in user, so the place is saved to the backend's user_places.
        signUp();
        // A one-element array so the listener lambda can write the choice back.
        final GeoAddress[] selected = new GeoAddress[1];
        SearchGeoAddressFragment search = SearchGeoAddressFragment_.builder().build();
        AppBusOtto.getInstance().post(new ShowFragmentEvent(search));
        idle();

        // no home yet: Edit opens the map picker, where a move of the user's picks the map's centre
        search.getView().findViewById(R.id.btnEditHome).performClick();
        idle();
        SearchGeoAddressOnMapFragment picker = (SearchGeoAddressOnMapFragment) main.currentFragment();
        // A hundred idles move the looper on by about 2 seconds, letting the map finish laying out
        // before it is dragged.
        for (int i = 0; i < 100; i++) idle();
        // A drag by the user moves the map, and the picker takes the new centre as its place.
        drag(picker.mapView.getView());
        waitFor(() -> picker.geoAddress != null && picker.geoAddress.getAddress() != null);
        // two places picked before the first one's address comes: the late answer is not taken
        ReverseGeocodingClient geocoder = picker.reverseGeocodingClient;
        List<NornetorCallback<GeoAddress>> asked = new ArrayList<>();
        // Stores each callback unanswered, so the test chooses the order of the answers.
        picker.reverseGeocodingClient = (latitude, longitude, callback) -> asked.add(callback);
        picker.onAddressSelected(new GeoAddress(new GeoPoint(48.85321, 2.3692)));
        picker.onAddressSelected(new GeoAddress(new GeoPoint(48.86751, 2.36349)));
        GeoAddress second = new GeoAddress(new GeoPoint(48.86751, 2.36349));
        second.setAddress("Place de la République, 75003 Paris");
        asked.get(1).onSuccess(second);
        GeoAddress late = new GeoAddress(new GeoPoint(48.85321, 2.3692));
        late.setAddress("1 Place de la Bastille, 75011 Paris");
        // The answer for the first place arrives last and must be ignored, because a newer place
        // has been picked since.
        asked.get(0).onSuccess(late);
        assertEquals("Place de la République, 75003 Paris", picker.geoAddress.getAddress());
        // The real geocoder is put back for the steps that follow.
        picker.reverseGeocodingClient = geocoder;
        // a place typed: its result list stays (showing it moves the map, not the user) until it is chosen
        picker.onTextChanged("Place de la Nation");
        ListView results = picker.getView().findViewById(R.id.lstResults);
        waitFor(() -> results.getCount() == 1);
        // Two seconds of looper time pass after the map moves to the result, and the list is still
        // shown, since only a move by the user clears it.
        for (int i = 0; i < 100; i++) idle();
        assertTrue(results.isShown());
        results.performItemClick(null, 0, 0);
        waitFor(() -> !results.isShown() && "Place de la Nation, 75011 Paris".equals(picker.geoAddress.getTitle(app)));
        // the map's move to it picks nothing else: validated, it is home
        for (int i = 0; i < 100; i++) idle();
        picker.getView().findViewById(R.id.btnValidate).performClick();
        TextView txtHome = search.getView().findViewById(R.id.txtHomeAddress);
        waitFor(() -> txtHome.getText().toString().endsWith("Place de la Nation, 75011 Paris"));
        // The saved place reaches the backend with type HOME.
        assertEquals("HOME", backend.collection("user_places").get(0).get("type").getAsString());

        // a search opened again returns it at a tap
        SearchGeoAddressFragment again = SearchGeoAddressFragment_.builder().build();
        again.setListener(geoAddress -> selected[0] = geoAddress);
        AppBusOtto.getInstance().post(new ShowFragmentEvent(again));
        idle();
        again.getView().findViewById(R.id.layHomeAddress).performClick();
        waitFor(() -> selected[0] != null);
        assertTrue(selected[0].isHome());
        // The latitude of the saved home comes back with the address.
        assertEquals(48.84831, selected[0].latitude, 1e-6);
    }

    @Test
    public void aPlaceValidatedWhileItsAddressIsComingIsSavedOnceItCame() {
        signUp();
        SearchGeoAddressFragment search = SearchGeoAddressFragment_.builder().build();
        AppBusOtto.getInstance().post(new ShowFragmentEvent(search));
        idle();
        search.getView().findViewById(R.id.btnEditWork).performClick();
        idle();
        SearchGeoAddressOnMapFragment picker = (SearchGeoAddressOnMapFragment) main.currentFragment();
        List<NornetorCallback<GeoAddress>> asked = new ArrayList<>();
        // Callbacks held back as above, so validation happens while the address is still unknown.
        picker.reverseGeocodingClient = (latitude, longitude, callback) -> asked.add(callback);
        picker.onAddressSelected(new GeoAddress(new GeoPoint(48.86751, 2.36349)));
        picker.getView().findViewById(R.id.btnValidate).performClick();
        // Fifty idles, about a second of looper time, with the answer still pending.
        for (int i = 0; i < 50; i++) idle();
        GeoAddress found = new GeoAddress(new GeoPoint(48.86751, 2.36349));
        found.setAddress("Place de la République, 75003 Paris");
        // Answering the newest request completes the place, and it is saved as work afterwards.
        asked.get(asked.size() - 1).onSuccess(found);
        TextView txtWork = search.getView().findViewById(R.id.txtWorkAddress);
        waitFor(() -> txtWork.getText().toString().endsWith("Place de la République, 75003 Paris"));
    }

    @Test
    public void theLastFavouriteDeletedLeavesItsPageEmpty() {
        signUp();
        // Gson reads this string leniently, which accepts the unquoted keys and single quotes.
        SavedItinerary favourite = new Gson().fromJson("{favorite: true, description: 'Home to work',"
                + " start: {title: 'Home', latitude: 48.8566, longitude: 2.3522}, end: {title: 'Work', latitude: 48.8443, longitude: 2.37353}}", SavedItinerary.class);
        WebServiceModule module = new WebServiceModule(app);
        SharedPrefsAccountManager accounts = new SharedPrefsAccountManager(app);
        final boolean[] saved = new boolean[1];
        // Saved through the itinerary client with the signed-in account; the empty onFailure means
        // a failure shows up only as the wait below timing out.
        module.provideItineraryClientRetrofit(module.provideRetrofit(module.provideOkHttpClient(accounts), module.provideGson())).save(favourite, new NornetorCallback<SavedItinerary>() {
            @Override
            public void onSuccess(SavedItinerary object) {
                saved[0] = true;
            }

            @Override
            public void onFailure(ClientFailure failure) {
            }
        });
        waitFor(() -> saved[0]);
        // the full reload brings the user's saved itineraries
        refresh.destroy();
        Prefs.editBoolean(app, "base_data_needs_reloading", true);
        refresh = Robolectric.buildService(RefreshDataService_.class).create().startCommand(0, 1);
        waitFor(() -> !Prefs.getBoolean(app, "base_data_needs_reloading"));

        shadowOf(main).clickMenuItem(R.id.itmMapItinerary);
        idle();
        View screen = main.currentFragment().getView();
        ((ViewPager) screen.findViewById(R.id.vpgItinerarySelector)).setCurrentItem(1);
        ListView favourites = screen.findViewById(R.id.lstSavedItineraries);
        waitFor(() -> favourites.getCount() == 1);
        // deleted from its row: gone from the server and from the page, which explains favourites instead
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.imgDelete).performClick();
        waitFor(() -> favourites.getCount() == 0);
        assertTrue(backend.collection("saved_itineraries").isEmpty());
        // The empty page shows the favourites explanation instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layExplanations).getVisibility());
    }

    // --- HELPERS --------------------------------------------------------------------------------

    /** In the search screen shown last: types the text and takes the first address offered */
    private void pick(String text) {
        // Idles first so that the search screen just opened is the current fragment.
        idle();
        SearchGeoAddressFragment search = (SearchGeoAddressFragment) main.currentFragment();
        search.onTextChanged(text);
        ListView list = search.getView().findViewById(R.id.lstAddresses);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The choice closes the search, so the wait ends once another screen is current.
        waitFor(() -> main.currentFragment() != search);
    }

    /** A finger dragging the map by a tenth of its width, held still before it lifts (no fling) */
    private static void drag(View map) {
        long down = SystemClock.uptimeMillis();
        // The drag starts at the centre of the map.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle();
            // Ten moves leftwards of 1% of the width each, ending a tenth of the width away.
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - map.getWidth() * i / 100f, y, 0));
        }
        // Ten idles with no move, about 200 ms of looper time, so the finger has no speed left
        // when it lifts.
        for (int i = 0; i < 10; i++) idle();
        // Lifted at the last move's position, so the lift itself adds no movement.
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - map.getWidth() / 10f, y, 0));
    }

    /** The map's search entry */
    private SearchGeoAddressFragment openSearchFromMap() {
        // The search menu item replaces the current screen, so after idling the search is the
        // current fragment.
        shadowOf(main).clickMenuItem(R.id.itmMapSearch);
        idle();
        return (SearchGeoAddressFragment) main.currentFragment();
    }

    private void signUp() {
        WebServiceModule module = new WebServiceModule(app);
        SharedPrefsAccountManager accountManager = new SharedPrefsAccountManager(app);
        final boolean[] done = new boolean[1];
        // Registers a new account and waits for the answer; on failure done stays false and
        // waitFor fails.
        module.provideAuthenticationClientRetrofit(AppBusOtto.getInstance(), module.provideRetrofit(module.provideOkHttpClient(accountManager), module.provideGson()), accountManager)
                .registerWithNornetor("jane@mail.example", "secret", new NornetorCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(ClientFailure failure) {
                    }
                });
        waitFor(() -> done[0]);
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds of idle, about 10 seconds of looper time, before a last check that
            // fails with "never happened".
            for (int i = 0; i < 500 && !condition.call(); i++) idle();
            assertTrue("never happened", condition.call());
        } catch (Exception e) {
            // An exception from the condition fails the test; the AssertionError from assertTrue
            // is not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 20 ms and runs the tasks due by then, then
        // sleeps 10 ms so that answers from other threads can be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
