/*
 * Runs the live trip tracker as a foreground service. A static instance field stands for whether
 * the tracker is running. It is set when a start command carries an origin and cleared on stop or
 * destroy, and it lets the static start, stop and isStarted act on the running service. Once
 * started, the service turns on high-accuracy location tracking and shows an ongoing notification.
 * On every location update it stores a location event and, unless a navigation is running,
 * publishes the current live stats on the bus and in the notification. Stopping shows the past
 * stats, builds user traces from location events and uploads them if saving is enabled.
 */
package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.activitytracker.events.LiveTrackerStatsUpdatedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.navigation.LiveStats;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.usertraces.managers.UserTraceManager;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Notifications;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseService;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class LiveTrackerService extends BaseService {

    // region Attributes

    @Inject protected Analytics analytics;
    @Inject protected NavigationManager navigationManager;
    @Inject protected LiveTrackerManager liveTrackerManager;
    @Inject protected UserTraceManager userTraceManager;
    @Inject protected LocationEventRepository locationEventRepository;
    @Inject protected GeoLocationManager geoLocationManager;

    /**
     * It is set only in onStartCommand when an origin is present, and cleared by stop and
     * onDestroy. Being static, it is shared by every caller of start, stop and isStarted.
     */
    private static LiveTrackerService instance;

    // endregion

    // region Public methods

    public static void start(Context context, String origin) {
        try {
            if (instance == null) {
                Logs.info(LiveTrackerService.class, "start");
                // The origin extra is what onStartCommand uses to tell this call apart from a
                // start by the system; the intent targets the LiveTrackerService_ subclass.
                LiveTrackerService_.IntentBuilder_ intent = LiveTrackerService_.intent(
                        context.getApplicationContext()
                ).extra("extra_origin", origin);
                // On O and later, startForegroundService requires the service to call
                // startForeground soon after; onStartCommand does that on its origin path.
                ContextCompat.startForegroundService(context, intent.get());
            } else {
                Logs.warn(LiveTrackerService.class, "already started");
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    public static boolean isStarted(){
        return instance != null;
    }

    public static void stop(Context context) {
        if (instance != null) {
            // stopLiveStats also calls stopSelf. Clearing instance here makes isStarted return
            // false at once, rather than only when onDestroy runs.
            instance.stopLiveStats();
            instance.stopSelf();
            instance = null;
        } else {
            Logs.warn(LiveTrackerService.class, "already stopped");
        }
    }

    // endregion

    // region Lifecycle

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        try {
            Logs.method(this);

            String origin = intent.getStringExtra("extra_origin");
            // An empty or missing origin means the intent did not come through start, so the
            // service stops itself without setting instance.
            if (Strings.isNullOrEmpty(origin)) {
                Logs.warn(this, "LiveTrackerService should not start : it has been called by the system");
                stopSelf();
            } else {
                instance = this;

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(
                                context,
                                Notifications.getBackgroundWorkChannelId(context)
                        )
                                .setContentTitle(context.getString(R.string.navigation_your_trip))
                                .setColor(ContextCompat.getColor(context,R.color.nornetor_primary));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_itinerary_go);
                } else {
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }

                // From O the notification is shown through startForeground, titled as live
                // following unless a navigation runs. Before O it is posted as a plain
                // notification, and only when no navigation is running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!navigationManager.isNavigationStarted()) {
                        notificationBuilder.setContentTitle(context.getString(R.string.user_trace_live_following));
                    }
                    startForeground(Notifications.NOTIFICATION_ID_CURRENT_LIVESTAT, notificationBuilder.build());
                } else {
                    if(!navigationManager.isNavigationStarted()) {
                        NotificationManagerCompat notificationManagerCompat = Notifications.getNotificationManager(context);
                        notificationManagerCompat.notify(Notifications.NOTIFICATION_TAG, Notifications.NOTIFICATION_ID_CURRENT_LIVESTAT, notificationBuilder.build());
                    }
                }

                // User traces are built from the stored location events before tracking is
                // switched on.
                liveTrackerManager.createUserTracesFromLocationEvents();

                // Tracking is started only if it is not already running, but high accuracy is
                // enabled either way; stopLiveStats turns it off again unless a navigation is
                // running.
                if (!geoLocationManager.isTracking()) {
                    geoLocationManager.startTracking();
                }

                geoLocationManager.enableHighAccuracy();

                Analytics.goal("UseLiveTracker");
                analytics.view("RecordUserTraceInBackground");

                Toasts.showMessageWithIcon(context, R.string.user_trace_live_following_begins, R.drawable.logo_nornetor_green);
                bus.post(new OnLiveTrackerStartedEvent());

                // Pushes a first stats update from the current location instead of waiting for the
                // next location event.
                displayStartLiveStats();
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing instance here also covers stops that don't pass through the static stop, such
        // as stopSelf from stopLiveStats or onStartCommand.
        instance = null;
        Notifications.cancelNotification(context, Notifications.NOTIFICATION_ID_CURRENT_LIVESTAT);
        super.onDestroy();
    }

    // endregion

    // region UI

    public void displayStartLiveStats() {
        if (geoLocationManager.hasGeoLocation()) {
            onLocationChanged(new LocationUpdatedEvent(geoLocationManager.getCurrentLocation()));
        }
    }

    @Subscribe
    public void onLocationChanged(LocationUpdatedEvent event) {
        try {
            Logs.method(this);

            // When the repository is disabled, no entry is attached here; unless the event already
            // carries one, the null check below skips the update.
            if (locationEventRepository.isEnabled()) {
                LocationEvent history = locationEventRepository.addFromLocation(
                        event.location
                );
                event.setHistory(history);
            }

            if (event.geoPoint == null || event.history == null) {
                Logs.debug(this, "GeoPoint is null (" + event.geoPoint + ") or history is null (" + event.history + ")");
            }
            else {
                // During navigation this service leaves both the stats and the notification alone.
                if (navigationManager.isNavigationStarted()) {
                    Logs.debug(this, "Navigation is running, won't do anything");
                } else {
                    LiveStats liveStats = liveTrackerManager.getCurrentLiveStats();
                    if (liveStats != null) {
                        bus.post(new LiveTrackerStatsUpdatedEvent(liveStats));

                        Notifications.displayCurrentLiveStats(context, liveStats);

                    } else {
                        Logs.debug(this, "Computed liveStats is null, won't do anything");
                    }
                }
            }
        } catch (Exception e){
            ExceptionsHandler.handle(e);
        }
    }

    public void stopLiveStats() {
        try {
            Logs.info(LiveTrackerService.class, "stop");
            // The ongoing stats notification is replaced by one showing the past stats when stats
            // exist; the stopped event is posted even when the stats are null.
            Notifications.cancelCurrentLiveStat(context);

            if (!navigationManager.isNavigationStarted()) {
                geoLocationManager.disableHighAccuracy();
            }

            LiveStats liveStats = liveTrackerManager.getCurrentLiveStats();
            bus.post(new OnLiveTrackerStoppedEvent(liveStats));
            if (liveStats != null) {
                Notifications.displayPastLiveStats(context, liveStats);
            }

            // Traces are built again at stop, so events recorded during the session are included
            // before the optional upload.
            liveTrackerManager.createUserTracesFromLocationEvents();

            if (Prefs.getBoolean(context, context.getString(R.string.prefs_user_traces_enable_save_value))) {
                userTraceManager.uploadUserTraces();
            } else {
                Logs.warn(context, "UserTraces will not be uploaded : not enabled");
            }

            stopSelf();
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    // endregion
}
