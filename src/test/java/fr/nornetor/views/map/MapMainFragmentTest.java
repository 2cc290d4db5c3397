/*
 * Drives MapMainFragment_ inside a real MainActivity_ under Robolectric, with the server
 * preference pointing at the shared BackendServer where a test needs the network. Tests feed in
 * location fixes, touches on the vector map view, bus events or handler calls, and repository
 * data. They then read the fragment's sliding panel state, its panels' text and the map's layers.
 * Reverse geocoding is swapped for lambdas that only record their callbacks, so each test decides
 * when and with what each request is answered, then restores the real client. settle() advances
 * the main looper with short real sleeps so background requests can complete; tap() and answer()
 * both end with it.
 */
package fr.nornetor.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.events.OnBikeStationsAvailabilitiesUpdatedEvent;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.ItinerarySectionBikeDetails;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.repositories.JsonFileReportTypeRepository;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.MainActivity_;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.OnAddressSelectedEvent;
import fr.nornetor.views.map.events.OnReportSelectedEvent;
import fr.nornetor.views.map.vtm.renderers.BikeStationVtmMapViewRenderer;
import fr.geoveloparis.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main map screen through MapMainFragment_ on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMainFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstFixCentresTheMapAndATapSelectsTheAddressOrTheParkingThere() throws Exception {
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, BackendServer.shared().url());
        // Permissions and the GPS provider are set up before the activity is built, so they
        // already hold when the fragment starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        settle();
        MapMainFragment_ fragment = (MapMainFragment_) main.currentFragment();
        View map = fragment.mapView.getView();
        // the first fix centres the map on the user
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8530);
        fix.setLongitude(2.3690);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix has 5 m accuracy and carries the current wall-clock and elapsed times.
        shadowOf(locationManager).simulateLocation(fix);
        settle();
        // A tolerance of 1e-4 degrees allows for the map's own rounding of its centre.
        assertEquals(48.8530, fragment.mapView.getCurrentCenter().getLatitude(), 1e-4);
        assertEquals(2.3690, fragment.mapView.getCurrentCenter().getLongitude(), 1e-4);
        MapPosition position = new MapPosition();
        position.setPosition(48.85634, 2.35222);
        position.setZoomLevel(17);
        ((org.oscim.android.MapView) map).map().setMapPosition(position);
        settle();
        // Moving the map does not open a panel.
        assertTrue(fragment.slidingModeStack.currentIsNone());

        // A tap at the centre selects the position set just above, as the latitude check below
        // confirms.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);

        assertTrue(fragment.slidingModeStack.currentIsAddress());
        assertEquals(48.85634, fragment.viewSlidingAddress.getAddress().getLatitude(), 1e-4);
        assertEquals(View.VISIBLE, fragment.viewSlidingAddress.getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, fragment.laySlider.getPanelState());
        assertEquals("1 Place de l'Hôtel de Ville", ((TextView) fragment.viewSlidingAddress.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("75004 Paris", ((TextView) fragment.viewSlidingAddress.findViewById(R.id.txtCity)).getText().toString().trim());

        // a place the reverse geocoding knows no address of is asked once, not again and again
        List<NornetorCallback<GeoAddress>> asked = new ArrayList<>();
        // The real client is kept so it can be put back here and later on the parking panel.
        ReverseGeocodingClient geocoder = fragment.viewSlidingAddress.reverseGeocodingClient;
        fragment.viewSlidingAddress.reverseGeocodingClient = (latitude, longitude, callback) -> asked.add(callback);
        fragment.viewSlidingAddress.setAddress(new GeoAddress(new GeoPoint(48.8600, 2.3400)));
        // A success with no address; the empty list afterwards shows the panel does not ask again.
        asked.remove(0).onSuccess(null);
        assertTrue(asked.isEmpty());
        fragment.viewSlidingAddress.reverseGeocodingClient = geocoder;

        // a second tap closes the panel
        tap(map, 10, 10);
        assertTrue(fragment.slidingModeStack.currentIsNone());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, fragment.laySlider.getPanelState());

        // the map moved to another area (not by the user) shows that area's parkings; a tap opens the parking's panel
        BikeParking parking = new BikeParking();
        parking.id = 3;
        parking.latitude = 48.8446;
        parking.longitude = 2.3730;
        parking.capacity = 120;
        parking.isSheltered = true;
        // Saved to the fragment's own repository before the map moves, so the parking is among
        // those loaded for the new area.
        fragment.parkingRepository.save(Collections.singletonList(parking));
        // Centres the map on the parking, so the next centre tap hits its marker.
        fragment.mapView.navigateToGeoPoint(parking.getPoint());
        settle();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertTrue(fragment.slidingModeStack.currentIsParking());
        assertEquals("Capacity : 120 spaces\nSheltered", ((TextView) fragment.viewSlidingParking.findViewById(R.id.txtCapacity)).getText().toString());
        // another parking selected before this one's address comes: the late answer is not shown; no address found: unknown, asked once
        TextView parkingAddress = fragment.viewSlidingParking.findViewById(R.id.txtAddress);
        // Synchronized because the panel adds callbacks from its background task while the test
        // thread reads the list.
        List<NornetorCallback<GeoAddress>> parkingAsked = Collections.synchronizedList(new ArrayList<>());
        fragment.viewSlidingParking.reverseGeocodingClient = (latitude, longitude, callback) -> parkingAsked.add(callback);
        BikeParking other = new BikeParking();
        other.latitude = 48.8566;
        other.longitude = 2.3511;
        fragment.viewSlidingParking.setParking(other);
        waitFor(parkingAsked, 1);
        fragment.viewSlidingParking.setParking(parking);
        waitFor(parkingAsked, 2);
        // The asks arrive in order, the other parking at index 0 and this one at 1. The answers
        // are sent in reverse, so the other parking's late answer must not replace the current
        // text.
        parkingAsked.get(1).onSuccess(address("Place Louis-Armand, 75012 Paris"));
        parkingAsked.get(0).onSuccess(address("Rue de Rivoli, 75004 Paris"));
        assertEquals("Place Louis-Armand, 75012 Paris", parkingAddress.getText().toString());
        fragment.viewSlidingParking.setParking(other);
        waitFor(parkingAsked, 3);
        // An empty GeoAddress means no address was found: the panel shows the unknown-address text
        // and, as the size check shows, asks no more.
        parkingAsked.get(2).onSuccess(new GeoAddress());
        settle();
        assertEquals(3, parkingAsked.size());
        assertEquals(app.getString(R.string.unknown_address), parkingAddress.getText().toString());
        fragment.viewSlidingParking.reverseGeocodingClient = geocoder;
        // Selects the parking again with the real geocoder restored.
        fragment.viewSlidingParking.setParking(parking);
        // an itinerary from there: the map, shown again for a moment under the itinerary screen, is left at once
        fragment.viewSlidingParking.findViewById(R.id.btnDeparture).performClick();
        settle();
        assertTrue(main.currentFragment() instanceof ItineraryFragment_);
        main.onBackPressed();
        settle();
        // Read again after back, rather than relying on the earlier reference.
        fragment = (MapMainFragment_) main.currentFragment();

        // the stations' availabilities reach the map's markers through the bus
        BikeStationVtmMapViewRenderer stations = (BikeStationVtmMapViewRenderer) fragment.mapView.getBikeStationManager();
        BikeStation station = new BikeStation();
        station.id = 12;
        station.latitude = 48.8564;
        station.longitude = 2.3523;
        // Shows one station with id 12. The update below is a different object with the same id.
        stations.display(Collections.singletonList(station));
        BikeStation updated = new BikeStation();
        updated.id = 12;
        updated.latitude = 48.8564;
        updated.longitude = 2.3523;
        DependencyInjector.from(app).bus().post(new OnBikeStationsAvailabilitiesUpdatedEvent(Collections.singletonList(updated)));
        boolean shown = false;
        for (Layer layer : ((org.oscim.android.MapView) map).map().layers()) {
            if (layer instanceof ItemizedLayer) {
                // uid is compared by reference, so a match means the marker now holds the updated
                // object the bus delivered.
                for (Object item : ((ItemizedLayer) layer).getItemList()) shown |= ((MarkerItem) item).getUid() == updated;
            }
        }
        assertTrue(shown);
        controller.pause().stop().destroy();
    }

    @Test
    public void anAddressMadeFavouriteIsRecognisedRenamedAndRemoved() throws Exception {
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, BackendServer.shared().url());
        Prefs.editBoolean(app, "base_data_loaded", true);
        SharedPrefsAccountManager accounts = new SharedPrefsAccountManager(app);
        WebServiceModule module = new WebServiceModule(app);
        // Builds the authentication client from WebServiceModule's providers (an OkHttp client
        // using the account manager, Gson, Retrofit) and signs in before the activity exists.
        module.provideAuthenticationClientRetrofit(AppBusOtto.getInstance(), module.provideRetrofit(module.provideOkHttpClient(accounts), module.provideGson()), accounts)
                .loginWithFacebook("map-token");
        // Up to five settle calls, about 10 s of looper time, for the sign-in reply to arrive.
        for (int i = 0; i < 5 && !accounts.isUserConnected(); i++) settle();
        assertTrue(accounts.isUserConnected());
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        MapMainFragment_ fragment = (MapMainFragment_) controller.get().currentFragment();
        MapMainSlidingAddressView panel = fragment.viewSlidingAddress;
        TextView txtAddress = panel.findViewById(R.id.txtAddress);
        // Calls the handler directly instead of posting on the bus.
        fragment.onAddressSelected(new OnAddressSelectedEvent(new GeoAddress("99 Rue de Rivoli, 75001 Paris", 48.86061, 2.33761)));
        settle();
        // An address that is not a favourite has no edit button.
        assertEquals(View.GONE, panel.findViewById(R.id.btnEdit).getVisibility());

        // The star asks for a name in an input dialog. Once saved, that name replaces the address
        // text and the edit button appears.
        panel.findViewById(R.id.imgFavorite).performClick();
        answer("Work");
        assertEquals("Work", txtAddress.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btnEdit).getVisibility());

        panel.findViewById(R.id.btnEdit).performClick();
        answer("Office");
        assertEquals("Office", txtAddress.getText().toString());

        // A second tap on the star removes the favourite, and the text goes back to the part of
        // the address before its comma.
        panel.findViewById(R.id.imgFavorite).performClick();
        settle();
        assertEquals("99 Rue de Rivoli", txtAddress.getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.btnEdit).getVisibility());
        controller.pause().stop().destroy();
        // Signs out locally, once the activity is gone.
        accounts.unsetUser();
    }

    @Test
    public void aSelectedReportIsMarkedAndAChangeOfSectionIsAsked() throws Exception {
        ReportType danger = new ReportType();
        danger.id = 1;
        danger.code = "DANGEROUS";
        danger.title = "Danger";
        // Saved before the activity is built, so the report's type id 1 resolves to this type.
        new JsonFileReportTypeRepository(app).save(Collections.singletonList(danger));
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        MapMainFragment_ fragment = (MapMainFragment_) controller.get().currentFragment();
        Report report = new Report();
        report.id = 1;
        report.reportTypeId = 1;
        report.latitude = 48.85601;
        report.longitude = 2.3532;
        // Calls the handler directly instead of posting the event on the bus.
        fragment.onReportSelected(new OnReportSelectedEvent(report));
        settle();
        assertTrue(fragment.slidingModeStack.currentIsReport());
        boolean marked = false;
        for (Layer layer : ((org.oscim.android.MapView) fragment.mapView.getView()).map().layers()) {
            if (layer instanceof ItemizedLayer) {
                // True if any marker layer holds an item whose uid is this same report object.
                for (Object item : ((ItemizedLayer) layer).getItemList()) marked |= ((MarkerItem) item).getUid() == report;
            }
        }
        assertTrue(marked);

        // from one's own bike to walking: asked, with no shared-bike system to name
        ItinerarySection ride = new ItinerarySection();
        ride.transportMode = "BIKE";
        ride.bikeDetails = new ItinerarySectionBikeDetails();
        ride.bikeDetails.bikeType = "OWN";
        ItinerarySection walk = new ItinerarySection();
        walk.transportMode = "PEDESTRIAN";
        fragment.continueNavigationUsingNextSectionQuestion(new ContinueNavigationUsingNextSectionQuestionEvent(ride, walk));
        assertEquals(app.getString(R.string.navigation_continue_using_next_section_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTheOfflineTilesSettingTheMapOpensTheAppsMapFile() throws Exception {
        // Set before the activity is built, so the map reads it when it is created.
        Prefs.editString(app, "map_mode", "offline");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        MapMainFragment_ fragment = (MapMainFragment_) controller.get().currentFragment();
        boolean offline = false;
        for (Layer layer : ((org.oscim.android.MapView) fragment.mapView.getView()).map().layers()) {
            // True if any vector tile layer reads its tiles from a map file.
            offline |= layer instanceof VectorTileLayer && ((VectorTileLayer) layer).getTileSource() instanceof MapFileTileSource;
        }
        assertTrue(offline);
        controller.pause().stop().destroy();
    }

    /** Until the panel (its background task) has asked that many times */
    private static void waitFor(List<?> asked, int times) throws InterruptedException {
        // Waits at most 500 times 10 ms, 5 s in all. The exact-size assertion then also fails if
        // the panel asked more times than expected.
        for (int i = 0; i < 500 && asked.size() < times; i++) Thread.sleep(10);
        assertEquals(times, asked.size());
    }

    /** A reverse geocoding answer */
    private static GeoAddress address(String text) {
        GeoAddress address = new GeoAddress();
        address.setAddress(text);
        return address;
    }

    /** Types the text in the shown input dialog and validates it. */
    private static void answer(String text) throws InterruptedException {
        // Expects the latest dialog to be a MaterialDialog with an input field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private static void tap(View map, float x, float y) throws InterruptedException {
        // Down and up at the same point, the up 50 ms later, both with the same down time: a short
        // single tap.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Lets the main looper and the requests to the backend stand-in run. */
    private static void settle() throws InterruptedException {
        // Twenty passes: 2 s of looper time in 100 ms steps and about 400 ms of real sleep per
        // call.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
