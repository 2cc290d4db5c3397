package fr.nornetor.core.navigation.events;

/**
 * Asks the navigation manager to recalculate the itinerary from the current position.
 */
public class RecalculateNavigationEvent {

}
