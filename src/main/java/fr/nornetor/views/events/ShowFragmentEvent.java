package fr.nornetor.views.events;

import android.support.v4.app.Fragment;

/**
 * Asks the main activity to show a screen on top of the current one (back returns to it).
 */
public class ShowFragmentEvent {

    public final Fragment fragment;

    public ShowFragmentEvent(Fragment fragment) {
        this.fragment = fragment;
    }
}
