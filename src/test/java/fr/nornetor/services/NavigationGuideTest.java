/*
 * Drives turn-by-turn navigation end to end under Robolectric. An itinerary is requested from the
 * shared BackendServer through the client the web service module builds, NavigationGuideService is
 * started with it, and location fixes are posted on AppBusOtto the way the location manager posts
 * them. An anonymous subscriber appends navigation events to the events list, and the helpers
 * count or read that list after idling the main looper. The bus is a process-wide singleton, so
 * setUp registers the recorder and tearDown stops navigation before unregistering it. Positions
 * are derived from the departure point by offsetting it a number of metres north or east.
 */
package fr.nornetor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.ResumeNavigationEvent;
import fr.nornetor.core.navigation.events.StopNavigationEvent;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.MainModule;
import fr.nornetor.injects.modules.NavigationModule;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.map.MapMainSlidingNavigationView_;
import fr.nornetor.views.map.MapNavigationVoiceGuideView_;
import okhttp3.Response;

/**
 * Turn-by-turn navigation along an itinerary computed by the backend stand-in, as the itinerary
 * screen starts it (NavigationGuideService.start), fed with location fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationGuideTest {

    // Hôtel de Ville -> République: the stand-in's route goes east, then turns left (north)
    private static final double FROM_LAT = 48.85634, FROM_LNG = 2.35222;
    private static final double TO_LAT = 48.86751, TO_LNG = 2.36349;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe public void on(OnNavigationStartedEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationProgressUpdatedEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationOffTrackEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationRecalculSuccessEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationReachedArrivalEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationStoppedEvent e) { events.add(e); }
        @Subscribe public void on(OnNavigationProgressPreviewEvent e) { events.add(e); }
        @Subscribe public void on(ContinueNavigationUsingNextSectionQuestionEvent e) { events.add(e); }
    };
    private BackendServer server;
    private NavigationGuideService service;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        // reset clears state other tests left on the shared server. The URL preference then points
        // the web service module at it before any client is built.
        server.reset();
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, server.url());
        AppBusOtto.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        // The bus outlives the test's application: no navigation is left following fixes.
        AppBusOtto.getInstance().post(new StopNavigationEvent());
        // Idling delivers the stop to the running guide before the recorder leaves the bus.
        idle();
        AppBusOtto.getInstance().unregister(recorder);
    }

    @Test
    public void followsComputedItineraryRecalculatesOffTrackReachesArrivalAndStopsFromNotification() throws Exception {
        // With this preference off, the far fix later in the test would not lead to a new
        // itinerary.
        Prefs.editBoolean(app, app.getString(R.string.prefs_navigation_recalculate_value), true);
        ItineraryClient client = itineraryClient();
        Itinerary itinerary = compute(client);

        NavigationManager manager = startGuide(itinerary);
        assertTrue(manager.isNavigationStarted());
        assertEquals(1, count(OnNavigationStartedEvent.class));
        // The ride is recorded along, for this itinerary.
        assertTrue(service.liveTrackerManager.isStarted());
        assertEquals(itinerary.id, Prefs.getString(app, "navigation_last_itinerary_id"));

        // Fixes along the first leg (east): the distances drop, the coming instruction is the left turn.
        NavigationProgress first = fix(FROM_LAT, east(FROM_LNG, 200));
        NavigationProgress second = fix(FROM_LAT, east(FROM_LNG, 600));
        assertEquals("TURN_LEFT", first.currentInstruction.type);
        assertEquals(first.currentInstruction, second.currentInstruction);
        assertNotNull(first.nextInstruction);
        // A fix 200 m along the first leg is about 626 m (±15) from the turn, which puts the turn
        // roughly 826 m east of the departure. The second fix is 400 m further, so both remaining
        // distances drop by 400 m (±5).
        assertEquals(626, first.distanceToNextInstruction, 15);
        assertEquals(400, first.distanceToNextInstruction - second.distanceToNextInstruction, 5);
        assertEquals(400, first.distanceToArrival - second.distanceToArrival, 5);
        assertTrue(second.timeToArrival < first.timeToArrival);
        // The map screen shown again on the way (back from another screen): its new panel follows too.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MapMainSlidingNavigationView_ panel = new MapMainSlidingNavigationView_(activity);
        panel.onFinishInflate();
        activity.setContentView(panel);
        // Waits up to 500 rounds of idle plus a 10 ms sleep, about 5 s, for the panel to fill its
        // step list. The loop stops early once the adapter is set and does not fail by itself.
        for (int i = 0; i < 500 && ((ListView) panel.findViewById(R.id.lstSteps)).getAdapter() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        NavigationProgress again = fix(FROM_LAT, east(FROM_LNG, 650));
        // The panel built mid-ride must show the same formatted distance that the progress event
        // carries, which shows it is receiving fixes.
        assertEquals(Distances.format(again.distanceToArrival), ((TextView) panel.findViewById(R.id.txtDistance)).getText().toString());
        // Past the turn, the coming instruction is the arrival's.
        NavigationProgress third = fix(north(FROM_LAT, 300), TO_LNG);
        assertEquals(first.nextInstruction, third.currentInstruction);
        // Once the arrival is the coming instruction, the distance to it and the distance to
        // arrival agree to within 1 m.
        assertEquals(third.distanceToNextInstruction, third.distanceToArrival, 1);

        // A fix far off the route: off track, then a new itinerary from there by the stand-in.
        int progresses = count(OnNavigationProgressUpdatedEvent.class);
        // This point is 500 m east of the northbound leg. post is used instead of fix because this
        // fix is not required to produce a progress event of its own.
        post(north(FROM_LAT, 300), east(TO_LNG, 500));
        // The new itinerary comes back from the server asynchronously, so the test waits for the
        // success event before reading it.
        waitFor(OnNavigationRecalculSuccessEvent.class);
        assertEquals(1, count(OnNavigationOffTrackEvent.class));
        Itinerary recalculated = manager.getCurrentItinerary();
        assertNotSame(itinerary, recalculated);
        // The recalculated route starts at the off-track fix and keeps the original arrival.
        assertEquals(north(FROM_LAT, 300), recalculated.getDeparture().latitude, 1e-5);
        assertEquals(TO_LAT, recalculated.getArrival().latitude, 1e-5);
        assertEquals(manager.getMainItineraries(), Arrays.asList(recalculated));
        // Progress events resume along the new itinerary once it replaces the old one.
        assertTrue(count(OnNavigationProgressUpdatedEvent.class) > progresses);
        assertFalse(manager.isOffTrack());

        // At the end: arrival.
        fix(TO_LAT, TO_LNG);
        assertEquals(1, count(OnNavigationReachedArrivalEvent.class));

        // "Stop navigation" from the notification ends it, and the guide stops.
        NotificationActionStopNavigationIntentService action = Robolectric.buildIntentService(NotificationActionStopNavigationIntentService.class).create().get();
        // onHandleIntent is called directly on the built service. The stop then takes effect after
        // an idle, after which the guide service is expected to have stopped itself.
        action.onHandleIntent(new Intent(app, NotificationActionStopNavigationIntentService.class));
        idle();
        assertFalse(manager.isNavigationStarted());
        assertEquals(1, count(OnNavigationStoppedEvent.class));
        assertFalse(service.liveTrackerManager.isStarted());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void asksBeforeTheNextSectionOrGoesOnByItselfAndOnlyPreviewsWhilePaused() throws Exception {
        ItineraryClient client = itineraryClient();
        // A shared bike: walk to the station, ride to the one near the arrival, walk to it.
        Itinerary itinerary = compute(client, "SHARED");
        // The SHARED bike type makes the server answer with three sections, checked here before
        // their waypoints are indexed.
        assertEquals(3, itinerary.sections.size());
        NavigationManager manager = startGuide(itinerary);

        // End of the walk to the station: the rider is asked, the walk stays the section followed.
        Waypoint station = itinerary.sections.get(0).waypoints.get(1);
        fix(station.latitude, station.longitude);
        assertEquals(1, count(ContinueNavigationUsingNextSectionQuestionEvent.class));
        // Until the question is answered, the manager keeps following the first section.
        assertEquals(itinerary.sections.get(0), manager.getCurrentSection());
        // "OK" from the notification: the ride goes on.
        NotificationActionContinueNavigationUsingNextSectionIntentService action = Robolectric.buildIntentService(NotificationActionContinueNavigationUsingNextSectionIntentService.class).create().get();
        action.onHandleIntent(new Intent(app, NotificationActionContinueNavigationUsingNextSectionIntentService.class));
        idle();
        assertEquals(itinerary.sections.get(1), manager.getCurrentSection());

        // Paused, a fix is only a preview; resumed, it is followed again.
        manager.pauseNavigation();
        idle();
        int progresses = count(OnNavigationProgressUpdatedEvent.class);
        // A point 0.002 degrees south of the arrival, at the last longitude of the ride section's
        // geometry. post is used because a paused guide gives no progress event, which would fail
        // fix.
        post(TO_LAT - 0.002, itinerary.sections.get(1).geometry.get(itinerary.sections.get(1).geometry.size() - 1).getLongitude());
        // While paused, the progress count does not change and exactly one preview is recorded.
        assertEquals(progresses, count(OnNavigationProgressUpdatedEvent.class));
        assertEquals(1, count(OnNavigationProgressPreviewEvent.class));
        AppBusOtto.getInstance().post(new ResumeNavigationEvent());
        idle();
        assertTrue(manager.isNavigationRunning());

        // With the next-section setting on, the end of the ride goes on without asking.
        Prefs.editBoolean(app, app.getString(R.string.prefs_navigation_autonext_section_value), true);
        Waypoint arrivalStation = itinerary.sections.get(1).waypoints.get(itinerary.sections.get(1).waypoints.size() - 1);
        fix(arrivalStation.latitude, arrivalStation.longitude);
        assertEquals(1, count(ContinueNavigationUsingNextSectionQuestionEvent.class));
        assertEquals(itinerary.sections.get(2), manager.getCurrentSection());
    }

    @Test
    public void voiceGuideButtonSwitchesTheVoiceGuideAndItsIcon() {
        // The voice feed-back follows the navigation (the guide holds it) and takes the switch.
        Object voice = new NavigationModule(app).provideNavigationVoiceFeedBackManager(AppBusOtto.getInstance(), new MainModule(app).provideSpeecher());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MapNavigationVoiceGuideView_ view = new MapNavigationVoiceGuideView_(activity);
        view.onFinishInflate();
        activity.setContentView(view);
        View button = view.findViewById(R.id.imgNavigationVoiceGuide);
        String key = app.getString(R.string.prefs_navigation_voice_guide_value);

        // Each click flips the preference. The first click turns it on, and the icon's resource id
        // is read back from the drawable's shadow.
        button.performClick();
        idle();
        assertTrue(Prefs.getBoolean(app, key));
        assertEquals(R.drawable.ic_fab_voice_guide, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        button.performClick();
        idle();
        assertFalse(Prefs.getBoolean(app, key));
        assertEquals(R.drawable.ic_fab_voice_guide_off, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        AppBusOtto.getInstance().unregister(voice);
    }

    // --- helpers ---

    /** The itinerary screen starts the guide; the system runs the service it asks for. */
    private NavigationManager startGuide(Itinerary itinerary) {
        // start only asks the system for the service. Robolectric keeps that intent, which is then
        // used to build and create the service and deliver one start command (flags 0, start id
        // 1).
        NavigationGuideService.start(app, itinerary, false);
        ServiceController<NavigationGuideService> controller = Robolectric.buildService(NavigationGuideService.class, shadowOf(app).getNextStartedService()).create();
        service = controller.get();
        controller.startCommand(0, 1);
        idle();
        // Returns the service's own manager, so tests check the instance that is actually
        // receiving fixes.
        return service.navigationManager;
    }

    /** The app's itinerary client, as the web service module builds it */
    private ItineraryClient itineraryClient() {
        // Builds the OkHttp client, Retrofit, the itinerary Retrofit service and then the client,
        // each provider taking the previous one's result, with an account manager backed by shared
        // preferences.
        WebServiceModule module = new WebServiceModule(app);
        return module.provideItineraryClient(module.provideItineraryClientRetrofit(
                module.provideRetrofit(module.provideOkHttpClient(new SharedPrefsAccountManager(app)), module.provideGson())));
    }

    private Itinerary compute(ItineraryClient client) throws Exception {
        return compute(client, null);
    }

    private Itinerary compute(ItineraryClient client, String bikeType) throws Exception {
        // Filled by the success callback. A failure callback throws AssertionError and fails the
        // test.
        final List<Itinerary> result = new ArrayList<>();
        ItineraryRequest request = new ItineraryRequest.Builder()
                .waypoints(Arrays.asList(new Waypoint("Hôtel de Ville", FROM_LAT, FROM_LNG), new Waypoint("République", TO_LAT, TO_LNG)))
                .transportModes(Arrays.asList("BIKE"))
                .bikeType(bikeType)
                .build();
        client.loadItineraries(request, new ItineraryClientCallback<List<Itinerary>>() {
            @Override public void success(List<Itinerary> itineraries) { result.addAll(itineraries); }
            @Override public void failure(Response response, Throwable throwable) { throw new AssertionError(throwable); }
        });
        // Polls for about 5 s at most; exactly one itinerary is expected back.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, result.size());
        return result.get(0);
    }

    /** A fix; returns the progress it gave */
    private NavigationProgress fix(double latitude, double longitude) {
        int before = count(OnNavigationProgressUpdatedEvent.class);
        post(latitude, longitude);
        // At least one new progress event is required, so last is never null when its state is
        // returned; the newest progress in the list is the one returned.
        assertTrue(count(OnNavigationProgressUpdatedEvent.class) > before);
        OnNavigationProgressUpdatedEvent last = null;
        for (Object event : events) {
            if (event instanceof OnNavigationProgressUpdatedEvent) last = (OnNavigationProgressUpdatedEvent) event;
        }
        return last.state;
    }

    private void post(double latitude, double longitude) {
        // Provider "gps"; no time or speed is set on these fixes.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        AppBusOtto.getInstance().post(new LocationUpdatedEvent(location));
        idle();
    }

    private void waitFor(Class<?> type) throws InterruptedException {
        // Gives up silently after about 5 s; the caller's assertions report a missing event.
        for (int i = 0; i < 500 && count(type) == 0; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private int count(Class<?> type) {
        int n = 0;
        // isInstance also counts subclasses of type.
        for (Object event : events) if (type.isInstance(event)) n++;
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double east(double longitude, double metres) {
        // 111195 m is one degree of latitude on a sphere of mean Earth radius. A degree of
        // longitude shrinks by cos(latitude), taken at the departure latitude for every point, so
        // the offset is approximate further north.
        return longitude + metres / (111195.0 * Math.cos(Math.toRadians(FROM_LAT)));
    }

    private static double north(double latitude, double metres) {
        // One degree of latitude is taken as 111195 m; for example, 300 m gives 0.002698 degrees.
        return latitude + metres / 111195.0;
    }
}
