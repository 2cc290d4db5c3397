/*
 * Checks the app's dependency wiring under Robolectric: the event bus the injector hands out, the
 * fields a generated map view gets through its base class, and the location manager the app
 * component picks. A test that needs to watch posts registers the shared Recorder on the
 * process-wide AppBusOtto singleton. tearDown removes it so the next test starts without a stale
 * subscriber. Subscribers receive events only when the main looper is idled, so the checks on
 * recorded events run after an idle call.
 */
package fr.nornetor.injects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;

import com.squareup.otto.Subscribe;

import fr.nornetor.NornetorApplication;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.NativeGeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationManagerProviderUpdateEvent;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.speeches.AndroidNativeSpeecher;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.views.map.MapNavigationVoiceGuideView;
import fr.nornetor.views.map.MapNavigationVoiceGuideView_;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The app's core: the bus, the component and the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Keeps each received event and the thread it arrived on in two lists filled in step, so the
     * same index in both describes one delivery.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onLocation(LocationUpdatedEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Subscribe
        public void onProviders(LocationManagerProviderUpdateEvent event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        try {
            // Otto throws IllegalArgumentException when asked to unregister an object it never
            // registered. Tests that did not subscribe end up here, and the exception is ignored.
            AppBusOtto.getInstance().unregister(recorder);
        } catch (IllegalArgumentException notRegistered) {
            // the test did not register it
        }
    }

    @Test
    public void busDeliversOnTheMainThread() throws Exception {
        AppBus bus = DependencyInjector.from(RuntimeEnvironment.getApplication()).bus();
        assertSame(AppBusOtto.getInstance(), bus);
        bus.register(recorder);

        final Location location = new Location(LocationManager.GPS_PROVIDER);
        // The post is made off the main thread to show that the bus hands delivery to the main
        // looper rather than calling the subscriber on the posting thread.
        Thread worker = new Thread(() -> bus.post(new LocationUpdatedEvent(location)));
        worker.start();
        // Joining makes sure post has returned before the emptiness check, so an empty list means
        // delivery is queued and not still running.
        worker.join();
        // posted from a worker: delivered once the main looper runs, on the main thread
        assertTrue(recorder.events.isEmpty());
        // Running the queued main-looper work delivers the event; one post was made, so exactly
        // one delivery is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.events.size());
        assertSame(Looper.getMainLooper().getThread(), recorder.threads.get(0));
    }

    @Test
    public void baseClassesInjectTheirSubclassThroughTheComponent() throws Exception {
        // a checked-in generated view: the base's constructor injects it as its own (non-generated) class
        MapNavigationVoiceGuideView view = new MapNavigationVoiceGuideView_(RuntimeEnvironment.getApplication());
        // Fields are read on the declaring class rather than the generated subclass, because
        // getDeclaredField sees only fields declared by the class it is called on; the bus field
        // is looked up on BaseFrameLayout for the same reason.
        Speecher speecher = (Speecher) field(MapNavigationVoiceGuideView.class, "speecher", view);
        assertTrue(speecher instanceof AndroidNativeSpeecher);
        assertNotNull(field(MapNavigationVoiceGuideView.class, "analytics", view));
        assertSame(AppBusOtto.getInstance(), field(BaseFrameLayout.class, "bus", view));

        // the speech engine starts with the app's Speecher; it speaks once the engine is bound
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's TextToSpeech shadow keeps the init listener; until onInit is called with
        // SUCCESS, the Speecher reports that it cannot speak.
        assertFalse(speecher.isAvailable());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(speecher.isAvailable());
        speecher.speak("Turn left");
        assertEquals("Turn left", engine.getLastSpokenText());
    }

    /**
     * Reads a private field by reflection and throws NoSuchFieldException when name is not
     * declared directly on type.
     */
    private static Object field(Class<?> type, String name, Object target) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void nativeLocationManagerPostsFixesAndProviderChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled GPS provider are set before the component is asked for the
        // manager, so it can already be tracking when it is handed out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // under Robolectric Play Services is missing: the component gives the native manager
        GeoLocationManager geoLocationManager = ((NornetorApplication) app).getComponent().geoLocationManager();
        assertTrue(geoLocationManager instanceof NativeGeoLocationManager);
        assertTrue(geoLocationManager.isTracking());
        // No fix has arrived yet, so there is no current location and the address form is null.
        assertFalse(geoLocationManager.hasGeoLocation());
        assertNull(geoLocationManager.getCurrentLocationAsGeoAddress());

        // Draining the looper before registering keeps anything queued during the manager's
        // startup away from the recorder, so the count of 1 below covers only the simulated fix.
        shadowOf(Looper.getMainLooper()).idle();
        AppBusOtto.getInstance().register(recorder);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorder.events.size());
        LocationUpdatedEvent event = (LocationUpdatedEvent) recorder.events.get(0);
        assertEquals(48.8566, event.location.getLatitude(), 1e-9);
        // The manager keeps the last fix it received: the point and the address read here are both
        // derived from it.
        GeoPoint point = geoLocationManager.getCurrentLocationAsGeoPoint();
        assertEquals(2.3522, point.getLongitude(), 1e-9);
        assertTrue(geoLocationManager.getCurrentLocationAsGeoAddress().isCurrentLocation());

        // GPS switched off in the settings
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The provider change reaches the manager through the shadowed LocationManager. After
        // idling, the manager reports GPS off and the newest recorded event is a provider update,
        // not a location.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(geoLocationManager.isGPSEnabled());
        assertTrue(recorder.events.get(recorder.events.size() - 1) instanceof LocationManagerProviderUpdateEvent);
    }
}
