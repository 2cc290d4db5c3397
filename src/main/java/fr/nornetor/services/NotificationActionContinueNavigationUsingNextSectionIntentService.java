/*
 * Turns the notification's "OK" tap into a ContinueNavigationUsingNextSectionEvent on the app bus,
 * leaving the move to the next section to whatever subscribes to that event; the intent itself
 * carries nothing that is read.
 */
package fr.nornetor.services;

import android.content.Intent;

import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionEvent;
import fr.nornetor.injects.base.BaseIntentService;

/**
 * Action "OK" of the next-section question notification: goes on with the next section.
 */
public class NotificationActionContinueNavigationUsingNextSectionIntentService extends BaseIntentService {

    public NotificationActionContinueNavigationUsingNextSectionIntentService() {
        super(NotificationActionContinueNavigationUsingNextSectionIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The event has no fields: the fact that it was posted is the whole answer.
        bus.post(new ContinueNavigationUsingNextSectionEvent());
    }
}
