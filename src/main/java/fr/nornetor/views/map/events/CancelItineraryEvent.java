package fr.nornetor.views.map.events;

/**
 * Asks the map to leave the itineraries it shows.
 */
public class CancelItineraryEvent {
}
