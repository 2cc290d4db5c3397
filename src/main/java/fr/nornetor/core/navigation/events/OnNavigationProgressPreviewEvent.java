package fr.nornetor.core.navigation.events;

import fr.nornetor.core.navigation.NavigationProgress;

/**
 * Posted with a progress computed while the navigation is paused (shown, but not taken as the current one).
 */
public class OnNavigationProgressPreviewEvent {

    public final NavigationProgress state;

    public OnNavigationProgressPreviewEvent(NavigationProgress state) {
        this.state = state;
    }
}
