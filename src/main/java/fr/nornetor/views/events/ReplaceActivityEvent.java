package fr.nornetor.views.events;

import android.content.Intent;

/**
 * Asks the main activity to start another activity in its place (it finishes).
 */
public class ReplaceActivityEvent {

    public final Intent intent;

    public ReplaceActivityEvent(Intent intent) {
        this.intent = intent;
    }
}
