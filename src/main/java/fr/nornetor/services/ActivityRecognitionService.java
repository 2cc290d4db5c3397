/*
 * Handles activity recognition results delivered as intents and uses them to start or keep the
 * live tracker. A result is ignored when detection is switched off in preferences or a navigation
 * is running. Otherwise the bicycle entry among the probable activities decides the outcome. Above
 * 30% confidence the manager is told not to stop live stats, and at or above the user's trusted
 * confidence the live tracker is also started if it is not already running. Anything else asks the
 * manager to delay stopping live stats.
 */
package fr.nornetor.services;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import fr.nornetor.Prefs;
import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Notifications;
import fr.nornetor.injects.base.BaseIntentService;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

public class ActivityRecognitionService extends BaseIntentService {

    @Inject protected NavigationManager navigationManager;
    @Inject protected LiveTrackerManager liveTrackerManager;
    @Inject protected ActivityRecognitionManager activityRecognitionManager;

    public ActivityRecognitionService() {
        super(ActivityRecognitionService.class.getName());
        Logs.method(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From O the results start this service as a foreground service, which must show its
        // notification at once; it goes when the service stops after the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForeground is called in onCreate, so the notification is up before
            // onHandleIntent runs, whatever the intent holds.
            startForeground(2601, new NotificationCompat.Builder(context, Notifications.getBackgroundWorkChannelId(context))
                    .setSmallIcon(R.drawable.ic_itinerary_go)
                    .setContentTitle(getString(R.string.notifications_channel_background_work_title))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logs.method(this);

        // The checks run in order: a disabled preference wins over a running navigation, and both
        // win over a present result.
        if (!Prefs.getBoolean(context, getString(R.string.prefs_user_traces_enable_activity_detection_value))) {
            Logs.warn(this, "Activity detection not enabled");
        }
        else if (navigationManager != null && navigationManager.isNavigationStarted()) {
            Logs.warn(this, "Navigation is started : do not recognize activity");
        }
        else if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result     = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity>    activities = result.getProbableActivities();

            DetectedActivity bikeActivity = null;
            // Every entry is logged with its confidence. If several entries carry the bicycle
            // type, the last one seen is kept.
            for (DetectedActivity activity : activities) {
                Logs.verbose(this, "Activity " + getActivityName(activity) + " : " + activity.getConfidence() + "%");
                if (activity.getType() == DetectedActivity.ON_BICYCLE) {
                    bikeActivity = activity;
                }
            }

            // Example: a bike confidence of 50 with a trusted confidence preference of 70 keeps
            // live stats running without starting the tracker. A confidence of 80 would also start
            // it. A confidence of 30, or no bike entry at all, delays the stop.
            if (bikeActivity != null && bikeActivity.getConfidence() > 30) {
                activityRecognitionManager.doNotStopLiveStats();
                int trustedConfidence = Prefs.getInt(
                        context,
                        context.getString(R.string.prefs_user_traces_activity_detection_confidence_value)
                );
                // The isStarted check avoids starting a tracker that is already running.
                if (bikeActivity.getConfidence() >= trustedConfidence &&
                        !liveTrackerManager.isStarted()) {
                    liveTrackerManager.start();
                }
            } else {
                activityRecognitionManager.delayStopLiveStats();
            }
        }
        else {
            Logs.warn(this, "No result to care of");
        }
    }

    /**
     * Maps a detected activity type to the short label used by the log line above; any type not
     * listed gets the default label.
     */
    public static String getActivityName(DetectedActivity activity){
        String name;
        switch (activity.getType()){
            case DetectedActivity.IN_VEHICLE:
                name = "Car";
                break;
            case DetectedActivity.ON_BICYCLE:
                name = "Bike";
                break;
            case DetectedActivity.ON_FOOT:
                name = "Foot";
                break;
            case DetectedActivity.RUNNING:
                name = "Running";
                break;
            case DetectedActivity.STILL:
                name = "Still";
                break;
            case DetectedActivity.TILTING:
                name = "Tilting";
                break;
            case DetectedActivity.WALKING:
                name = "Walking";
                break;
            default:
                name = "Unknonw";
                break;
        }

        return name;
    }
}
