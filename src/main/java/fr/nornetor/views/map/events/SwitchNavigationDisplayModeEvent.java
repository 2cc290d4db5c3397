package fr.nornetor.views.map.events;

import fr.nornetor.core.map.NavigationDisplayMode;

/**
 * Asks the navigation screen to show its guidance another way (map, text, compass).
 */
public class SwitchNavigationDisplayModeEvent {

    public final NavigationDisplayMode navigationDisplayMode;

    public SwitchNavigationDisplayModeEvent(NavigationDisplayMode navigationDisplayMode) {
        this.navigationDisplayMode = navigationDisplayMode;
    }
}
