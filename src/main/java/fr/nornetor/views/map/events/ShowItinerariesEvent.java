package fr.nornetor.views.map.events;

import java.util.List;

import fr.nornetor.core.itinerary.Itinerary;

/**
 * Asks the map to show the itineraries computed for a request.
 */
public class ShowItinerariesEvent {

    public final List<Itinerary> itineraries;

    public ShowItinerariesEvent(List<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }
}
