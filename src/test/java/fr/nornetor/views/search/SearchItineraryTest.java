package fr.nornetor.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.repositories.JsonFileItineraryRequestHistoryRepository;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.itinerary.ItinerarySelectorRecentListPageView_;
import fr.nornetor.views.map.MapMainSlidingItineraryView_;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.nornetor.views.map.events.ShowItinerariesSelectionEvent;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

    /** Pops the screens as the main activity does, and keeps the results posted */
    public class Host {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onPop(PopFragmentEvent event) {
            activity.getSupportFragmentManager().popBackStackImmediate();
            if (event.listener != null) event.listener.onFragmentPop();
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
    public void mapPickerSearchesTheGazetteerAndReturnsThePickedPlace() {
        final GeoAddress[] picked = new GeoAddress[1];
        SearchGeoAddressOnMapFragment picker = SearchGeoAddressOnMapFragment_.builder().build();
        picker.setListener(geoAddress -> picked[0] = geoAddress);
        show(picker);
        ListView list = activity.findViewById(R.id.lstResults);

        // three letters or fewer: no search yet
        picker.onTextChanged("pla");
        idle();
        assertEquals(0, list.getCount());
        // the gazetteer's addresses holding every word
        picker.onTextChanged("place de la");
        waitFor(() -> list.getCount() >= 3);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(list.getItemAtPosition(i).toString().contains("Place de la"));
        }
        // nothing known: the no-result panel
        picker.onTextChanged("nowhere at all");
        waitFor(() -> activity.findViewById(R.id.layNoResult).getVisibility() == View.VISIBLE);

        // a point picked on the map: reverse geocoded from the gazetteer, shown, then returned
        picker.onTextChanged("");
        picker.onAddressSelected(new GeoAddress(new GeoPoint(48.86061, 2.33761)));
        TextView txtAddress = activity.findViewById(R.id.txtAddress);
        waitFor(() -> txtAddress.getText().toString().equals("99 Rue de Rivoli, 75001 Paris"));
        activity.findViewById(R.id.btnValidate).performClick();
        waitFor(() -> picked[0] != null);
        assertEquals("99 Rue de Rivoli, 75001 Paris", picked[0].getAddress());
        assertEquals(48.86061, picked[0].latitude, 1e-6);
    }

    @Test
    public void aRecentRequestIsComputedByTheBackendAndItsItinerariesPaged() throws Exception {
        JsonFileItineraryRequestHistoryRepository history = new JsonFileItineraryRequestHistoryRepository(app);
        history.add(new ItineraryRequest.Builder().transportModes(Collections.singletonList("BIKE"))
                .waypoints(Arrays.asList(new Waypoint("Hôtel de Ville", 48.85634, 2.35222), new Waypoint("Gare de Lyon", 48.84430, 2.37353))).build());
        activity.setContentView(ItinerarySelectorRecentListPageView_.build(activity));
        ListView list = activity.findViewById(R.id.lstRecentItineraries);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> !host.events.isEmpty());
        List<Itinerary> itineraries = ((ShowItinerariesEvent) host.events.get(0)).itineraries;
        Itinerary itinerary = itineraries.get(0);
        assertEquals(2, itinerary.waypoints.size());
        assertTrue(itinerary.distances.total > 1500);

        // the itinerary panel: one page each, the first one selected
        MapMainSlidingItineraryView_ panel = new MapMainSlidingItineraryView_(activity);
        panel.onFinishInflate();
        panel.setLaySlider(new SlidingUpPanelLayout(activity));
        activity.setContentView(panel);
        panel.setItineraries(itineraries);
        idle();
        assertEquals(itinerary, ((ShowItinerariesSelectionEvent) host.events.get(1)).itinerary);
        assertEquals(itinerary, panel.getCurrentItinerary());
    }

    // --- HELPERS --------------------------------------------------------------------------------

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
