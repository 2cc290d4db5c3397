package fr.nornetor.views.events;

import android.support.v4.app.Fragment;

/**
 * Asks the main activity to go back to its root screen, then show a screen on top of it.
 */
public class ShowRootPlusFragmentEvent {

    public final Fragment fragment;

    public ShowRootPlusFragmentEvent(Fragment fragment) {
        this.fragment = fragment;
    }
}
