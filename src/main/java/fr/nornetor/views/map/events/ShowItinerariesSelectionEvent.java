package fr.nornetor.views.map.events;

import fr.nornetor.core.itinerary.Itinerary;

/**
 * Posted when one of the itineraries shown becomes the selected one.
 */
public class ShowItinerariesSelectionEvent {

    public final Itinerary itinerary;

    public ShowItinerariesSelectionEvent(Itinerary itinerary) {
        this.itinerary = itinerary;
    }
}
