package fr.nornetor.core.navigation.events;

/**
 * The user accepted to go on with the next itinerary of the main itineraries.
 */
public class ContinueNavigationUsingNextItineraryEvent {

}
