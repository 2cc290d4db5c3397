package fr.nornetor.views.events;

/**
 * Asks the map to show the rides around the user.
 */
public class ShowNearbyRidesOnMapEvent {
}
