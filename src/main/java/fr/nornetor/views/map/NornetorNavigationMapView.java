package fr.nornetor.views.map;

/**
 * The main map: a {@link NornetorMapView} that also follows the user during a navigation.
 */
public interface NornetorNavigationMapView<T> extends NornetorMapView<T> {

    /** The map follows the user from the lower part of the screen, tilted. */
    void startNavigation();

    /** The user moves the map freely: it stops following. */
    void pauseNavigation();

    /** The map follows the user again. */
    void resumeNavigation();

    /** Back to the plain map: no follow, no tilt, north up, no itinerary. */
    void stopNavigation();
}
