/*
 * Stops the live tracker when the user taps the stop action of the live stats notification,
 * working directly on the injected LiveTrackerManager instead of posting a bus event.
 */
package fr.nornetor.services;

import android.content.Intent;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.injects.base.BaseIntentService;

import javax.inject.Inject;

/**
 * Action "stop" of the live stats notification: stops recording the ride.
 */
public class NotificationActionStopBikeActivityIntentService extends BaseIntentService {

    @Inject protected LiveTrackerManager liveTrackerManager;

    public NotificationActionStopBikeActivityIntentService() {
        super(NotificationActionStopBikeActivityIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The stop runs only on a tracker that is started, so a repeated tap, or a tap after the
        // ride has already ended, does nothing.
        if (liveTrackerManager.isStarted()) {
            liveTrackerManager.stop();
        }
    }
}
