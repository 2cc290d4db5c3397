package fr.nornetor.core.navigation.events;

/**
 * Posted when the last location fix is too far from the itinerary.
 */
public class OnNavigationOffTrackEvent {

}
