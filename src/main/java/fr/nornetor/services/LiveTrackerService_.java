/*
 * Subclass launched by LiveTrackerService.start. It supplies the intent builder aimed at itself
 * and moves location handling and stopping onto the main thread.
 */
package fr.nornetor.services;

import android.content.Context;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LiveTrackerService_ extends LiveTrackerService {

    public static LiveTrackerService_.IntentBuilder_ intent(Context context) {
        return new LiveTrackerService_.IntentBuilder_(context);
    }

    @Override
    @Subscribe
    public void onLocationChanged(final LocationUpdatedEvent event) {
        // On the main thread the parent method runs at once. From any other thread it is posted to
        // the main thread with no delay, so the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLocationChanged(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LiveTrackerService_.super.onLocationChanged(event);
                }
            }, 0L);
        }
    }

    @Override
    public void stopLiveStats() {
        // Same dispatch as above, so a stop requested from a background thread completes later, on
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopLiveStats();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LiveTrackerService_.super.stopLiveStats();
                }
            }, 0L);
        }
    }

    /**
     * Builds service intents whose target class is LiveTrackerService_, with extras added through
     * the inherited builder methods.
     */
    public static class IntentBuilder_
            extends ServiceIntentBuilder<LiveTrackerService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LiveTrackerService_.class);
        }

    }
}
