/*
 * Turns the notification's stop action into a StopNavigationEvent on the app bus; the subscribers
 * of that event end the navigation.
 */
package fr.nornetor.services;

import android.content.Intent;

import fr.nornetor.core.navigation.events.StopNavigationEvent;
import fr.nornetor.injects.base.BaseIntentService;

/**
 * Action "stop navigation" of the navigation notifications: stops the navigation.
 */
public class NotificationActionStopNavigationIntentService extends BaseIntentService {

    public NotificationActionStopNavigationIntentService() {
        super(NotificationActionStopNavigationIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The event carries no data, and the intent is not read.
        bus.post(new StopNavigationEvent());
    }
}
