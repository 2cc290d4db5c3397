/*
 * Robolectric tests on VtmMapView sized to a 1080 by 1920 view and centred on a fixed point at a
 * given zoom. mapAt builds every map and must come first; settle is called after each move because
 * the map's animations run on the wall clock. The user places, bike parking and ride renderers put
 * the models from their repositories on marker layers whose item uid is the model itself. Each
 * renderer adds or removes its layer by zoom level or by the show_rides preference. The tests also
 * check that a tap at the view's centre reports the map's centre, that a zoom asked from another
 * thread ends on the map, and that the layers dialog's rides checkbox turns the ride layer on and
 * off.
 */
package fr.nornetor.views.map.vtm.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import fr.nornetor.Prefs;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.nornetor.views.map.MapLayersView_;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.map.vtm.VtmMapView;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.oscim.layers.marker.MarkerItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main map (VtmMapView on the VTM stand-in): its renderers put the repositories' models on their
 * layers, taps, and the layers dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class VtmMapViewTest {

    /** The main map on a phone-sized view, centred on Paris at the zoom level */
    static VtmMapView mapAt(Activity activity, int zoomLevel) {
        // setUpMap has to run before getView gives the map's view.
        VtmMapView mapView = new VtmMapView(activity);
        mapView.setUpMap();
        View view = mapView.getView();
        // Exact measure specs fix the viewport at 1080 by 1920, so the view's centre is at 540,
        // 960, which the tap test uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        MapPosition position = new MapPosition();
        position.setPosition(48.8566, 2.3522);
        // The zoom is set on the same position object before it is applied, so the map jumps
        // straight there with no animation to wait for.
        position.setZoomLevel(zoomLevel);
        ((org.oscim.android.MapView) view).map().setMapPosition(position);
        // Runs what the map has queued on the main looper, so the position is in effect when the
        // helper returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return mapView;
    }

    /** Lets a move of the map end: VTM times its animations on the wall clock, not the looper's */
    static void settle(VtmMapView mapView) {
        org.oscim.map.Map map = ((org.oscim.android.MapView) mapView.getView()).map();
        // Waits at most 5 s of real time: the loop idles the looper in 100 ms steps while the
        // animator is active and stops early once it is not.
        long end = System.currentTimeMillis() + 5000;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        } while (map.animator().isActive() && System.currentTimeMillis() < end);
        // A last second of looper time runs the work posted when the animation ends, such as the
        // map's update after the move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void userPlacesRefreshFromTheirRepositoryAndHideWhenZoomedOut() {
        // the renderers' background loads run at once, their results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtmMapView mapView = mapAt(activity, 14);
        UserPlaceVtmMapViewRenderer renderer = (UserPlaceVtmMapViewRenderer) mapView.getUserPlaceManager();
        UserPlace home = new UserPlace();
        home.id = 1;
        home.type = UserPlaceType.HOME;
        home.latitude = 48.85;
        home.longitude = 2.35;
        // The model goes straight into the repository the renderer reads, so refresh has something
        // to load.
        renderer.userPlaceRepository.save(Arrays.asList(home));

        renderer.refresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, renderer.layer.getItemList().size());
        // The marker's uid is the UserPlace instance itself, so assertSame holds rather than an
        // equality check.
        assertSame(home, ((MarkerItem) renderer.layer.getItemList().get(0)).getUid());
        assertTrue(mapView.containsLayer(renderer.layer));

        // below zoom 4 the layer leaves the map and keeps its markers
        mapView.zoom(3);
        settle(mapView);
        // Checks that the animated zoom really ended below 4 before refresh is asked to act on it.
        assertTrue(mapView.getCurrentZoomLevel() < 4);
        renderer.refresh();
        assertFalse(mapView.containsLayer(renderer.layer));
        // The renderer still reports itself as displaying even though its layer is off the map.
        assertTrue(renderer.isDisplaying());
    }

    @Test
    public void aTapOnTheMapTellsTheListenerWhereItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtmMapView mapView = mapAt(activity, 16);
        final List<GeoPoint> taps = new ArrayList<>();
        mapView.setMapListener(new NornetorMapView.Listener() {
            @Override public void onScroll(OnScrollEvent e) { }
            @Override public void onZoom() { }
            @Override public void onSingleTap(GeoPoint geoPoint) { taps.add(geoPoint); }
            @Override public void onLongPress(GeoPoint geoPoint) { }
            @Override public void onReportSelected(String reportId) { }
            @Override public void onBikeStationSelected(String bikeStationId) { }
            @Override public void onBearingChanged(float bearing) { }
        });

        // A down and an up 50 ms apart at the same point make a single tap at the view's centre,
        // half of 1080 by 1920.
        long now = SystemClock.uptimeMillis();
        View view = mapView.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540, 960, 0));
        // The tap reaches the listener only once the work queued on the main looper has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the centre of the view is the centre of the map
        assertEquals(1, taps.size());
        // The 1e-4 degree tolerance absorbs the loss from converting between screen pixels and
        // coordinates.
        assertEquals(48.8566, taps.get(0).getLatitude(), 1e-4);
        assertEquals(2.3522, taps.get(0).getLongitude(), 1e-4);
    }

    @Test
    public void aMoveAskedFromAnotherThreadIsMadeOnTheMainThreadAndTheMapIsDestroyed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtmMapView mapView = mapAt(activity, 16);
        // a zoom with no level zooms in by one
        org.oscim.map.Map map = ((org.oscim.android.MapView) mapView.getView()).map();
        mapView.zoom();
        settle(mapView);
        // VTM's scale is 2 to the power of the zoom, so going from zoom 16 to 17 should give
        // 131072; the tolerance of 32768 allows for a zoom that has not fully settled.
        assertEquals(Math.pow(2, 17), map.getMapPosition().getScale(), Math.pow(2, 15));
        // the map picker's address search moves the map from its background task
        Thread search = new Thread(() -> mapView.zoomToGeoAddress(new GeoAddress("", 48.8532, 2.3692)));
        search.start();
        // After join the call has returned on the other thread, but the move itself only happens
        // once settle runs the main looper.
        search.join();
        settle(mapView);
        assertEquals(48.8532, mapView.getCurrentCenter().getLatitude(), 1e-4);

        // Destroying the map after these moves must not throw.
        mapView.onDestroy();
    }

    private static BikeParking parking(long id, double latitude, double longitude) {
        BikeParking parking = new BikeParking();
        parking.id = id;
        parking.latitude = latitude;
        parking.longitude = longitude;
        return parking;
    }

    @Test
    public void refreshPutsTheParkingsOfTheVisibleAreaOnTheirLayerFromZoom15() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtmMapView mapView = mapAt(activity, 16);
        BikeParkingVtmMapViewRenderer renderer = (BikeParkingVtmMapViewRenderer) mapView.getBikeParkingManager();
        BikeParking inside = parking(1, 48.8567, 2.3523);
        renderer.parkingRepository.save(Arrays.asList(inside, parking(2, 43.2965, 5.3698)));

        renderer.refresh();

        // At zoom 16 around the centre only the first parking is in the visible area; the second
        // lies far to the south-east and is left off the layer.
        assertEquals(1, renderer.layer.size());
        assertSame(inside, ((MarkerItem) renderer.layer.getItemList().get(0)).getUid());
        assertTrue(mapView.containsLayer(renderer.layer));

        // zoomed out the layer leaves the map
        mapView.zoom(12);
        settle(mapView);
        renderer.refresh();
        assertFalse(mapView.containsLayer(renderer.layer));
    }

    @Test
    public void theLayersDialogTurnsTheRidesOnAndOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtmMapView mapView = mapAt(activity, 13);
        RideVtmMapViewRenderer rides = (RideVtmMapViewRenderer) mapView.getRideManager();
        Ride ride = new Ride();
        ride.id = 7;
        ride.latitude = 48.857;
        ride.longitude = 2.352;
        rides.rideRepository.save(Arrays.asList(ride));
        // With show_rides false before the first refresh, the ride renderer does not display its
        // layer.
        Prefs.editBoolean(activity, "show_rides", false);
        rides.refresh();
        assertFalse(rides.isDisplaying());

        MapLayersView_ layersView = new MapLayersView_(activity);
        // The layers view is built with its constructor, so onFinishInflate is called by hand
        // before imgLayers can be found and clicked.
        layersView.onFinishInflate();
        layersView.setMapView(mapView);
        layersView.findViewById(R.id.imgLayers).performClick();
        // The click on imgLayers opens the dialog; ShadowDialog returns the latest one shown.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View ckbRides = dialog.findViewById(R.id.ckbRides);

        // The first click turns show_rides on, and the ride then goes onto the renderer's layer.
        ckbRides.performClick();
        assertTrue(Prefs.getBoolean(activity, "show_rides"));
        assertEquals(1, rides.layer.size());
        assertSame(ride, ((MarkerItem) rides.layer.getItemList().get(0)).getUid());

        // The second click writes false and the ride layer is taken off the map.
        ckbRides.performClick();
        assertFalse(Prefs.getBoolean(activity, "show_rides"));
        assertFalse(mapView.containsLayer(rides.layer));
    }
}
