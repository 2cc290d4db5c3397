package fr.nornetor.core.navigation.events;

/**
 * Posted once when the end of the last section of the current itinerary is reached.
 */
public class OnNavigationReachedArrivalEvent {

}
