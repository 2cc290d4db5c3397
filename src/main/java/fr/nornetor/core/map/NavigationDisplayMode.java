package fr.nornetor.core.map;

/**
 * How navigation is shown full screen: the map, the written directions, or a compass pointing at the target.
 */
public enum NavigationDisplayMode {
    MAP,
    TEXTUAL,
    COMPASS
}
