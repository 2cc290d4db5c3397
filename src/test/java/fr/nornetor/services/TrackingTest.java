/*
 * Exercises ride recording and activity recognition under Robolectric. Fixes are posted on the
 * component's bus to the LiveTrackerManager. Its state is read back through views, the home-screen
 * widget, notifications, the trace repository, the shared BackendServer's stored collections and
 * the statistics screen. Recognition tests hand ActivityRecognitionResult intents to
 * ActivityRecognitionService and check the manager starting and stopping. FakeClient records the
 * update requests that boot, the quick-settings tile and the settings screen make. setUp resets
 * the server and points the web service URL preference at it before fetching the component.
 */
package fr.nornetor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.activitytracker.managers.SimpleActivityRecognitionManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.usertraces.repositories.DBFlowUserTraceRepository;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.utils.Notifications;
import fr.nornetor.injects.AppComponent;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.map.MapLiveTrackerStatsView_;
import fr.nornetor.views.map.MapLiveTrackerView_;
import fr.nornetor.views.settings.SettingsUserTracesFragment_;
import fr.nornetor.views.stats.StatsFragment_;
import fr.nornetor.widgets.LiveTrackerWidgetProvider;

/**
 * Ride recording (live tracker service, its views, the stop action, user traces, upload, statistics),
 * activity recognition (results as Play Services delivers them, boot, quick-settings tile).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final BackendServer backend = BackendServer.shared();
    private Application app;
    private AppComponent component;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        // Fetched after the URL preference is written, so components built from it see the
        // server's address.
        component = DependencyInjector.from(app);
    }

    @Test
    public void recordedRideGivesStatsTracesUploadAndStatistics() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        MapLiveTrackerView_ fab = new MapLiveTrackerView_(activity);
        MapLiveTrackerStatsView_ statsView = new MapLiveTrackerStatsView_(activity);
        fab.onFinishInflate();
        statsView.onFinishInflate();
        root.addView(fab);
        root.addView(statsView);
        activity.setContentView(root);
        List<OnLiveTrackerStoppedEvent> stopped = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe public void onStopped(OnLiveTrackerStoppedEvent event) { stopped.add(event); }
        };
        // Collects each stop event so the test can check there is one and read its live stats.
        component.bus().register(listener);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before recording starts, so its text can be followed through the start
        // and the stop.
        int widgetId = widgets.createWidget(LiveTrackerWidgetProvider.class, R.layout.widget_live_tracker);

        // the record button starts the manager, which asks for the foreground service
        fab.findViewById(R.id.fabLiveTracker).performClick();
        LiveTrackerManager manager = component.liveTrackerManager();
        assertTrue(manager.isStarted());
        assertEquals(app.getString(R.string.user_trace_live_following), widgetText(widgets, widgetId));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LiveTrackerService_.class.getName(), started.getComponent().getClassName());
        LiveTrackerService_ service = Robolectric.buildService(LiveTrackerService_.class, started).create().startCommand(0, 1).get();
        assertTrue(LiveTrackerService.isStarted());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // a short run (invalid trace), 15 minutes of nothing (a 1.1 km jump), then a 3-minute ride of ~600 m
        long t0 = 1_700_000_000_000L;
        fix(48.8500, 2.3500, t0);
        fix(48.8501, 2.3500, t0 + 10_000);
        for (int i = 0; i <= 6; i++) {
            fix(48.8600 + i * 0.0009, 2.3500, t0 + 15 * 60_000 + i * 30_000);
        }
        // The live distance is ≈ 0.011 + 1.1 + 0.6 ≈ 1.7 km. Commas are replaced so the check also
        // holds in locales that use a decimal comma.
        assertEquals("1.7", ((TextView) statsView.findViewById(R.id.txtDistance)).getText().toString().replace(',', '.'));
        // the live stats on their own channel
        assertEquals(Notifications.getLiveStatsChannelId(app), shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Notifications.NOTIFICATION_TAG, Notifications.NOTIFICATION_ID_CURRENT_LIVESTAT).getChannelId());

        // stop from the notification's action, with the upload off: the trace waits in the repository
        Prefs.editBoolean(app, app.getString(R.string.prefs_user_traces_enable_save_value), false);
        Robolectric.buildIntentService(NotificationActionStopBikeActivityIntentService.class).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isStarted());
        assertFalse(LiveTrackerService.isStarted());
        assertEquals(app.getString(R.string.widget_live_tracker_not_recording), widgetText(widgets, widgetId));
        assertEquals(1, stopped.size());
        // The stop event's distance is over 1000 m because it still includes the 1.1 km jump.
        assertTrue(stopped.get(0).liveStats.distance > 1000);
        boolean pastRide = false;
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Looks for a past-ride notification, matched by its title prefix and the
            // past-activities channel.
            pastRide |= String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)).startsWith(app.getString(R.string.user_trace_bike_past_activity_notification_title))
                    && Notifications.getPastActivitiesChannelId(app).equals(notification.getChannelId());
        }
        assertTrue(pastRide);
        String removed = Prefs.getString(app, "user_traces_removed_because_not_valid");
        // The two-point start is dropped as invalid and its summary is stored in this preference.
        // The remaining seven points form the one valid unsynced trace.
        assertTrue(removed, removed.contains("(2pts, 11m, 10s)"));
        UserTraceRepository traces = new DBFlowUserTraceRepository();
        assertEquals(1, traces.allNotSynced().size());
        assertTrue(traces.allNotSynced().get(0).isValid());
        assertTrue(backend.collection("user_traces").isEmpty());

        // the uploader sends it to the backend once saving is on again
        Prefs.editBoolean(app, app.getString(R.string.prefs_user_traces_enable_save_value), true);
        // Once saving is on again, the uploader sends the trace with its seven loop fixes as
        // geometry, and it is no longer listed as not synced.
        Robolectric.buildIntentService(UserTraceUploaderService_.class).create().handleIntent();
        List<JsonObject> sent = backend.collection("user_traces");
        assertEquals(1, sent.size());
        assertEquals(7, sent.get(0).getAsJsonArray("geometry").size());
        assertTrue(traces.allNotSynced().isEmpty());

        // the statistics screen counts the uploaded ride
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StatsFragment_.builder().build()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.stats_rides) + ": 1", ((TextView) activity.findViewById(R.id.txtStatsRides)).getText().toString());
    }

    @Test
    public void aSlowRideCountsEveryShortStep() {
        LiveTrackerManager manager = component.liveTrackerManager();
        manager.start();
        Robolectric.buildService(LiveTrackerService_.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // walking pace: 50 steps of ~1.9 m
        for (int i = 0; i <= 50; i++) {
            // 0.0000171° × 111195 ≈ 1.90 m per step, 1 s apart. The 50 steps make ≈ 95 m, which
            // the live distance must reach in full.
            fix(48.8500 + i * 0.0000171, 2.3500, 1_700_000_000_000L + i * 1000);
        }
        assertEquals(95, manager.getCurrentLiveStats().distance);
        // Stopping here leaves no recording running for the next test.
        Robolectric.buildIntentService(NotificationActionStopBikeActivityIntentService.class).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recognitionStartsOnCyclingAndStopsAfterTheDelay() {
        Prefs.editBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value), true);
        LiveTrackerManager manager = component.liveTrackerManager();
        // the results start the service in the foreground, which the platform lets a background app do
        ActivityRecognitionService service = Robolectric.buildIntentService(ActivityRecognitionService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(((SimpleActivityRecognitionManager) service.activityRecognitionManager).getActivityDetectionPendingIntent()).isForegroundServiceIntent());

        // Confidence 60 does not start recording; 80 does.
        recognize(DetectedActivity.ON_BICYCLE, 60);   // above 30 % but under the 75 % trusted
        assertFalse(manager.isStarted());
        recognize(DetectedActivity.ON_BICYCLE, 80);
        assertTrue(manager.isStarted());

        // still: stops after the delay (120 s), unless cycling is seen again meanwhile
        recognize(DetectedActivity.STILL, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        recognize(DetectedActivity.ON_BICYCLE, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(manager.isStarted());
        recognize(DetectedActivity.STILL, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(manager.isStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(manager.isStarted());

        // detection off: results are ignored
        Prefs.editBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value), false);
        // Even at confidence 100, a result is ignored once detection is off.
        recognize(DetectedActivity.ON_BICYCLE, 100);
        assertFalse(manager.isStarted());
    }

    @Test
    public void bootRestartsRecognitionTheTileAndSettingsSwitchIt() {
        ActivityRecognitionService service = Robolectric.buildIntentService(ActivityRecognitionService.class).create().get();
        // The client is put into the service's manager before any broadcast, so the requests it
        // records can be checked.
        FakeClient client = new FakeClient(app);
        ((SimpleActivityRecognitionManager) service.activityRecognitionManager).activityRecognitionClient = client;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Detection is still off at this first boot, so no request is made.
        assertTrue(client.calls.isEmpty());   // not enabled
        Prefs.editBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value), true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With detection on, boot removes earlier updates and then requests them every 30000 ms,
        // the 30 s interval the settings summary shows below.
        assertEquals("[remove, request 30000]", client.calls.toString());
        assertTrue(service.activityRecognitionManager.isRunning());

        // the tile: off, then on again
        ActivityRecognitionQuickSettingsService tile = Robolectric.buildService(ActivityRecognitionQuickSettingsService.class).create().get();
        FakeClient tileClient = new FakeClient(app);
        // The tile's manager gets its own recording client, so the tile's calls are checked apart
        // from the boot ones.
        SimpleActivityRecognitionManager.getInstance(app, null).activityRecognitionClient = tileClient;
        // Detection is on after boot, so the first click turns it off and the second turns it back
        // on, which records a remove and a request.
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.getBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value)));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.getBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value)));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals("[remove, request 30000]", tileClient.calls.toString());

        // the settings screen: summaries from the settings, its switch stops the detection
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsUserTracesFragment_ settings = (SettingsUserTracesFragment_) SettingsUserTracesFragment_.builder().build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // The summaries show the confidence 75 %, the 30 s interval and the 2 min stop delay.
        assertTrue(summary(settings, R.string.prefs_user_traces_activity_detection_confidence_value).contains("75 %"));
        assertTrue(summary(settings, R.string.prefs_user_traces_activity_detection_interval_value).contains("30s"));
        assertTrue(summary(settings, R.string.prefs_user_traces_activity_detection_stop_delay_value).contains("2min"));
        Preference battery = settings.findPreference(app.getString(R.string.prefs_user_traces_battery_optimisation_key));
        assertTrue(battery.isVisible());
        // The switch turns detection off and hides the battery optimisation entry; the boot
        // client's list gains a trailing remove.
        settings.findPreference(app.getString(R.string.prefs_user_traces_enable_activity_detection_value)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.getBoolean(app, app.getString(R.string.prefs_user_traces_enable_activity_detection_value)));
        assertFalse(battery.isVisible());
        assertEquals("[remove, request 30000, remove]", client.calls.toString());
    }

    // --- HELPERS --------------------------------------------------------------------------------

    /** A location fix as the location manager posts it */
    private void fix(double latitude, double longitude, long time) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix gets a speed of 4 m/s and the caller's time, so the gaps between fixes are
        // exact.
        location.setSpeed(4);
        location.setTime(time);
        component.bus().post(new LocationUpdatedEvent(location));
    }

    private String summary(SettingsUserTracesFragment_ settings, int key) {
        return settings.findPreference(app.getString(key)).getSummary().toString();
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.txtWidgetLiveTrackerState)).getText().toString();
    }

    /** A recognition result delivered to the service as Play Services does */
    private void recognize(int type, int confidence) {
        // The result carries the detected activity, the current time and an elapsed time of 1 ms.
        // handleIntent runs the service on the calling thread.
        Intent intent = new Intent(app, ActivityRecognitionService.class);
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), 1));
        Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent();
    }

    /** Play Services' recognition client as the host answers it: every request succeeds */
    static class FakeClient extends ActivityRecognitionClient {
        /**
         * Calls in the order they were made, checked through their list text.
         */
        final List<String> calls = new ArrayList<>();

        FakeClient(Context context) {
            super(context);
        }

        @Override
        public Task<Void> requestActivityUpdates(long interval, PendingIntent intent) {
            calls.add("request " + interval);
            // Tasks.forResult gives a task that has already succeeded, so success listeners run
            // without waiting.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeActivityUpdates(PendingIntent intent) {
            calls.add("remove");
            return Tasks.forResult(null);
        }
    }
}
