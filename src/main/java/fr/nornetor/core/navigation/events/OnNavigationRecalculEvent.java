package fr.nornetor.core.navigation.events;

/**
 * Posted when a recalculation of the itinerary is asked to the backend.
 */
public class OnNavigationRecalculEvent {

}
