/*
 * Turns the notification's "OK" tap into a ContinueNavigationUsingNextItineraryEvent on the app
 * bus, leaving the choice of the next itinerary to whatever subscribes to that event; the intent
 * itself carries nothing that is read.
 */
package fr.nornetor.services;

import android.content.Intent;

import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryEvent;
import fr.nornetor.injects.base.BaseIntentService;

/**
 * Action "OK" of the next-itinerary question notification: goes on with the next itinerary.
 */
public class NotificationActionContinueNavigationUsingNextItineraryIntentService extends BaseIntentService {

    public NotificationActionContinueNavigationUsingNextItineraryIntentService() {
        super(NotificationActionContinueNavigationUsingNextItineraryIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The event has no fields: the fact that it was posted is the whole answer.
        bus.post(new ContinueNavigationUsingNextItineraryEvent());
    }
}
