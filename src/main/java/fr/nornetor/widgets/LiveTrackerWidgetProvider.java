/*
 * Home-screen widget that mirrors and toggles the live tracker. onUpdate reads once whether
 * recording is on and redraws every widget with that state. Each widget's button sends an
 * ACTION_START_OR_STOP broadcast back to this provider, and onReceive then starts or stops the
 * tracker. updateWidget is public and static, so a widget can be redrawn without a provider
 * instance.
 */
package fr.nornetor.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

/**
 * Home-screen widget of the live tracker: shows whether a ride is being recorded, and its button
 * starts or stops the recording.
 */
public class LiveTrackerWidgetProvider extends AppWidgetProvider {

    // --- CONSTANTS -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static final String ACTION_START_OR_STOP = "fr.nornetor.widgets.action.START_OR_STOP";

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isRecording = DependencyInjector.from(context).liveTrackerManager().isStarted();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, isRecording);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent call comes first, so the framework's standard widget broadcasts, such as
        // updates, still reach onUpdate.
        super.onReceive(context, intent);
        // Any other action is left to the parent alone.
        if (ACTION_START_OR_STOP.equals(intent.getAction())) {
            // the manager refreshes every widget itself
            LiveTrackerManager liveTrackerManager = DependencyInjector.from(context).liveTrackerManager();
            if (liveTrackerManager.isStarted()) {
                liveTrackerManager.stop();
            } else {
                liveTrackerManager.start();
            }
        }
    }

    // --- UI --------------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isRecording) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_live_tracker);
        // The state text and the button label both follow isRecording: a recording text and a stop
        // button while recording, and a not-recording text and a record button otherwise.
        views.setTextViewText(R.id.txtWidgetLiveTrackerState, context.getString(isRecording ? R.string.user_trace_live_following : R.string.widget_live_tracker_not_recording));
        views.setTextViewText(R.id.btnWidgetLiveTracker, context.getString(isRecording ? R.string.common_stop : R.string.widget_live_tracker_record));
        // An explicit intent naming this provider class, so the toggle broadcast is delivered to
        // it alone.
        Intent intent = new Intent(context, LiveTrackerWidgetProvider.class).setAction(ACTION_START_OR_STOP);
        views.setOnClickPendingIntent(R.id.btnWidgetLiveTracker,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
