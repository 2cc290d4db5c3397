package fr.nornetor.core.navigation.events;

import fr.nornetor.core.navigation.NavigationProgress;

/**
 * Posted when the navigation stopped, with the last progress it reached (null if none).
 */
public class OnNavigationStoppedEvent {

    public final NavigationProgress lastNavigationProgress;

    public OnNavigationStoppedEvent(NavigationProgress lastNavigationProgress) {
        this.lastNavigationProgress = lastNavigationProgress;
    }
}
