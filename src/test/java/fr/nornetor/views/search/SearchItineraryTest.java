package fr.nornetor.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.repositories.JsonFileItineraryRequestHistoryRepository;
import fr.nornetor.core.search.repositories.JsonFileGeoAddressSearchHistoryRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.itinerary.ItinerarySelectorRecentListPageView_;
import fr.nornetor.views.map.MapMainSlidingItineraryView_;
import fr.nornetor.views.map.events.SearchAddressForMapResultEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.nornetor.views.map.events.ShowItinerariesSelectionEvent;
import fr.geoveloparis.R;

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

/**
 * Address search, favourite places and itinerary planning (issue 9), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchItineraryTest {

    /** Shows the screens over one another and pops them (the main activity's part), and keeps the results posted */
    public class Host {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onShow(ShowFragmentEvent event) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, event.fragment).addToBackStack(null).commit();
        }

        @Subscribe
        public void onPop(PopFragmentEvent event) {
            activity.getSupportFragmentManager().popBackStackImmediate();
            if (event.listener != null) event.listener.onFragmentPop();
        }

        @Subscribe
        public void onMapResult(SearchAddressForMapResultEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onItineraries(ShowItinerariesEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onSelection(ShowItinerariesSelectionEvent event) {
            events.add(event);
        }
    }

    private final BackendServer backend = BackendServer.shared();
    private final Host host = new Host();
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppBusOtto.getInstance().register(host);
    }

    @After
    public void tearDown() {
        AppBusOtto.getInstance().unregister(host);
    }

    @Test
    public void searchByTextListsGazetteerAddressesAndTheChosenOneGoesToTheMap() {
        SearchGeoAddressFragment search = show(SearchGeoAddressFragment_.builder().isComingFromMap(true).build());
        ListView list = activity.findViewById(R.id.lstAddresses);

        // three letters or fewer: no search yet
        search.onTextChanged("pla");
        idle();
        assertEquals(0, list.getCount());
        // the gazetteer's addresses holding every word
        search.onTextChanged("place de la");
        waitFor(() -> list.getCount() >= 3);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(list.getItemAtPosition(i).toString().contains("Place de la"));
        }
        // nothing known: the no-result panel
        search.onTextChanged("nowhere at all");
        waitFor(() -> activity.findViewById(R.id.layNoResult).getVisibility() == View.VISIBLE);

        // the chosen address goes to the map and into the history
        search.onTextChanged("bastille");
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> !host.events.isEmpty());
        GeoAddress chosen = ((SearchAddressForMapResultEvent) host.events.get(0)).geoAddress;
        assertEquals("1 Place de la Bastille, 75011 Paris", chosen.getAddress());
        assertEquals(48.85321, chosen.latitude, 1e-6);
        assertEquals(chosen.getAddress(), new JsonFileGeoAddressSearchHistoryRepository(app).getGeoAddressesHistory().get(0).getAddress());
    }

    @Test
    public void plannedStepsAreComputedByTheBackendOnlyOnceComplete() {
        GeoAddress departure = new GeoAddress("Hôtel de Ville", 48.85634, 2.35222);
        show(ItineraryFragment_.builder().departure(departure).build());
        RecyclerView steps = activity.findViewById(R.id.lstSteps);
        View calculate = activity.findViewById(R.id.btnCalculateItinerary);

        // departure and no arrival: refused, nothing asked
        calculate.performClick();
        idle();
        assertTrue(new JsonFileItineraryRequestHistoryRepository(app).all().isEmpty());
        assertTrue(host.events.isEmpty());

        // the arrival, then one more step added, both found through the search
        steps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtTitle).performClick();
        pick("gare de lyon");
        assertEquals(2, steps.getAdapter().getItemCount());
        steps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAction).performClick();
        pick("concorde");
        assertEquals(3, steps.getAdapter().getItemCount());

        calculate = activity.findViewById(R.id.btnCalculateItinerary);
        calculate.performClick();
        waitFor(() -> !host.events.isEmpty());
        List<Itinerary> itineraries = ((ShowItinerariesEvent) host.events.get(0)).itineraries;
        assertFalse(itineraries.isEmpty());
        Itinerary itinerary = itineraries.get(0);
        assertEquals(3, itinerary.waypoints.size());
        assertTrue(itinerary.distances.total > 4000);
        // the request is kept in the recent ones, from where it is computed again
        activity.setContentView(ItinerarySelectorRecentListPageView_.build(activity));
        ListView recent = activity.findViewById(R.id.lstRecentItineraries);
        waitFor(() -> recent.getCount() == 1);
        recent.performItemClick(null, 0, 0);
        waitFor(() -> host.events.size() == 2);
        assertEquals(3, ((ShowItinerariesEvent) host.events.get(1)).itineraries.get(0).waypoints.size());

        // the itinerary panel: one page each, the first one selected
        MapMainSlidingItineraryView_ panel = new MapMainSlidingItineraryView_(activity);
        panel.onFinishInflate();
        panel.setLaySlider(new SlidingUpPanelLayout(activity));
        activity.setContentView(panel);
        panel.setItineraries(itineraries);
        idle();
        assertEquals(itinerary, ((ShowItinerariesSelectionEvent) host.events.get(2)).itinerary);
        assertEquals(itinerary, panel.getCurrentItinerary());
    }

    @Test
    public void savedHomeIsReturnedWhenSelected() {
        signUp();
        final GeoAddress[] selected = new GeoAddress[1];
        SearchGeoAddressFragment search = show(SearchGeoAddressFragment_.builder().build());

        // no home yet: a tap opens the map picker; the place picked is saved as home
        activity.findViewById(R.id.layHomeAddress).performClick();
        idle();
        SearchGeoAddressOnMapFragment picker = (SearchGeoAddressOnMapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        picker.onAddressSelected(new GeoAddress(new GeoPoint(48.86061, 2.33761)));
        waitFor(() -> ((TextView) activity.findViewById(R.id.txtAddress)).getText().toString().contains("Rivoli"));
        // what the picker's validate hands back (closing its map view fails for now in VtmMapView.onDestroy)
        search.onAddressOnMapSelected(picker.geoAddress);
        TextView txtHome = activity.findViewById(R.id.txtHomeAddress);
        waitFor(() -> txtHome.getText().toString().contains("Rivoli"));
        assertEquals("HOME", backend.collection("user_places").get(0).get("type").getAsString());

        // a search opened again returns it at a tap
        SearchGeoAddressFragment again = SearchGeoAddressFragment_.builder().build();
        again.setListener(geoAddress -> selected[0] = geoAddress);
        AppBusOtto.getInstance().post(new ShowFragmentEvent(again));
        idle();
        again.getView().findViewById(R.id.layHomeAddress).performClick();
        waitFor(() -> selected[0] != null);
        assertTrue(selected[0].isHome());
        assertEquals(48.86061, selected[0].latitude, 1e-6);
    }

    // --- HELPERS --------------------------------------------------------------------------------

    /** In the search screen shown last: types the text and takes the first address offered */
    private void pick(String text) {
        idle();
        SearchGeoAddressFragment search = (SearchGeoAddressFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        search.onTextChanged(text);
        ListView list = activity.findViewById(R.id.lstAddresses);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        waitFor(() -> activity.findViewById(R.id.lstAddresses) == null);
    }

    private void signUp() {
        WebServiceModule module = new WebServiceModule(app);
        SharedPrefsAccountManager accountManager = new SharedPrefsAccountManager(app);
        final boolean[] done = new boolean[1];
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

    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500 && !condition.call(); i++) idle();
            assertTrue("never happened", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
