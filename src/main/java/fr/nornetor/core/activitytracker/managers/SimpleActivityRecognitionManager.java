/*
 * Drives Google Play services activity recognition: start requests periodic detection results,
 * delivered through a PendingIntent to ActivityRecognitionService, stop removes them, and restart
 * removes them then starts again. Every request and removal is asynchronous, so the isRunning flag
 * changes only inside the task success callbacks, which also ask the quick settings tile to
 * refresh. A separate main-thread handler schedules a delayed stop of the live tracker given at
 * construction, and can cancel it. getInstance keeps one shared instance, though the constructor
 * is public.
 */
package fr.nornetor.core.activitytracker.managers;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.TileService;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.services.ActivityRecognitionQuickSettingsService;
import fr.nornetor.services.ActivityRecognitionService;
import fr.geoveloparis.R;

/**
 * Class that manages activity detection
 */
public class SimpleActivityRecognitionManager implements ActivityRecognitionManager {

    protected Context context;

    /**
     * Created once in the constructor; every request and removal in this class goes through it
     * with an equivalent PendingIntent.
     */
    public ActivityRecognitionClient activityRecognitionClient;

    /**
     * Written only inside task success callbacks, so it lags behind the call that starts or stops
     * detection; a failed task leaves it unchanged.
     */
    protected boolean isRunning = false;


    protected LiveTrackerManager liveTrackerManager = null;

    /**
     * Created lazily on the main looper by delayStopLiveStats and null until then, which
     * doNotStopLiveStats allows for.
     */
    protected Handler handlerStopLiveTracker;

    private static SimpleActivityRecognitionManager instance = null;

    /**
     * Later calls return the first instance and ignore their arguments, so the context and live
     * tracker from the first call stay in use.
     */
    public static SimpleActivityRecognitionManager getInstance(Context context, LiveTrackerManager liveTrackerManager) {

        if (instance == null) {
            instance = new SimpleActivityRecognitionManager(context, liveTrackerManager);
        }

        return instance;
    }

    public SimpleActivityRecognitionManager(Context context, LiveTrackerManager liveTrackerManager)
    {
        this.context = context;
        this.liveTrackerManager = liveTrackerManager;
        this.activityRecognitionClient = new ActivityRecognitionClient(context);
    }

    public boolean isAvailable() {

        return AppFeature.ACTIVITY_TRACKER.isAvailable(context);
    }

    @Override
    public boolean isEnabled() {

        // Detection needs the feature to be available and the user preference to be on; start
        // checks this before anything else.
        return isAvailable()
            && Prefs.getBoolean(context, context.getString(R.string.prefs_user_traces_enable_activity_detection_value));
    }

    @Override
    public void start() {

        if (!isEnabled()) {
            Logs.warn(this, "ActivityDetection will not start (not enabled)");
            return;
        }

        // A running detection is restarted: restart() calls start() again once the updates are removed.
        if (isRunning()) {
            restart();
            return;
        }

        int detectionIntervalInSeconds = Prefs.getInt(context, context.getString(R.string.prefs_user_traces_activity_detection_interval_value));
        // The preference is in seconds and the client takes milliseconds, e.g. 30 becomes 30000.
        int detectionIntervalInMilliSeconds = detectionIntervalInSeconds * 1000;


        Task<Void> task = this.activityRecognitionClient.requestActivityUpdates(detectionIntervalInMilliSeconds, getActivityDetectionPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
			public void onSuccess(Void aVoid) {
                Logs.info(this, "ActivityDetection started");
                // Set here rather than after the request call, so isRunning() stays false until
                // Play services confirms the registration.
                isRunning = true;
                SimpleActivityRecognitionManager.this.updateQuickSettingsTile();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                ExceptionsHandler.handle(e);
            }
        });

    }

    @Override
    public void restart() {

        Task<Void> task = activityRecognitionClient.removeActivityUpdates(getActivityDetectionPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logs.info(this, "ActivityDetection re-starting");
                // Cleared before start() so that start takes the request path instead of calling
                // restart() again.
                isRunning = false;
                // restart does not check isEnabled itself; if detection was disabled in the
                // meantime, this start() logs and returns, leaving detection removed.
                start();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ExceptionsHandler.handle(e);
            }
        });

    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void stop() {

        Logs.method(this);

        // The removal runs whether or not detection is currently running.
        Task<Void> task = this.activityRecognitionClient.removeActivityUpdates(getActivityDetectionPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logs.info(this, "ActivityDetection stopped");
                isRunning = false;
                SimpleActivityRecognitionManager.this.updateQuickSettingsTile();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ExceptionsHandler.handle(e);
            }
        });
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    public PendingIntent getActivityDetectionPendingIntent() {

        // The intent and request code 0 are the same on every call, so each call yields a matching
        // PendingIntent. removeActivityUpdates relies on this to cancel what
        // requestActivityUpdates registered. From O a background app may not start a plain service,
        // so the results start it as a foreground service (ActivityRecognitionService.onCreate).
        Intent intent = new Intent(context, ActivityRecognitionService.class);

        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this intent and request code and
        // refreshes its extras instead of creating another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    public void updateQuickSettingsTile() {
        // TileService.requestListeningState exists from API 24 (N); on older versions the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TileService.requestListeningState(context, new ComponentName(context, ActivityRecognitionQuickSettingsService.class ) );
        }
    }


    @Override
    public void doNotStopLiveStats() {

        Logs.method(this);
        if (handlerStopLiveTracker != null)
        {
            Logs.method(this);
            // A null token removes every pending callback on this handler, so all delayed stops
            // posted by delayStopLiveStats are cancelled.
            handlerStopLiveTracker.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void delayStopLiveStats() {

        Logs.method(this);
        // Nothing is scheduled when the live tracker is not started, so a later doNotStopLiveStats
        // has nothing to cancel.
        if (!liveTrackerManager.isStarted())
            return;

        Logs.method(this);
        if (handlerStopLiveTracker == null)
            handlerStopLiveTracker = new Handler(context.getMainLooper());

        // The delay preference is in seconds; e.g. 120 posts the stop 120000 ms later.
        int secondsBeforeStoppingActivity = Prefs.getInt(this.context, this.context.getString(R.string.prefs_user_traces_activity_detection_stop_delay_value));

        // Earlier pending stops are not removed first, so several calls queue several runnables;
        // the first one to run clears the rest.
        handlerStopLiveTracker.postDelayed(new Runnable() {

            @Override
            public void run() {
                Logs.debug(this, "StopLiveTracker");
                // Clearing the queue here drops any other stop still pending, so
                // liveTrackerManager.stop() runs once for that batch.
                handlerStopLiveTracker.removeCallbacksAndMessages(null);
                liveTrackerManager.stop();
            }
        },
        secondsBeforeStoppingActivity * 1000);
    }
}
