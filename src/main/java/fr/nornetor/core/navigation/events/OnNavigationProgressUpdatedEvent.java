package fr.nornetor.core.navigation.events;

import fr.nornetor.core.navigation.NavigationProgress;

/**
 * Posted on each location fix taken into account by a running navigation.
 */
public class OnNavigationProgressUpdatedEvent {

    public final NavigationProgress state;

    public OnNavigationProgressUpdatedEvent(NavigationProgress state) {
        this.state = state;
    }
}
