package fr.nornetor.views.map.events;

import fr.nornetor.core.itinerary.Itinerary;

/**
 * Posted when an itinerary that is not the selected one is tapped on the map.
 */
public class OnSecondaryItinerarySelectedEvent {

    public final Itinerary itinerary;

    public OnSecondaryItinerarySelectedEvent(Itinerary itinerary) {
        this.itinerary = itinerary;
    }
}
