package fr.nornetor.core.navigation.events;

import fr.nornetor.core.itinerary.Itinerary;

import java.util.List;

/**
 * Posted when the navigation went on with the next itinerary: the itineraries to draw and the one now followed.
 */
public class OnNavigationContinuedUsingNextItineraryEvent {

    public final List<Itinerary> itineraries;
    public final Itinerary currentItinerary;

    public OnNavigationContinuedUsingNextItineraryEvent(List<Itinerary> itineraries, Itinerary currentItinerary) {
        this.itineraries = itineraries;
        this.currentItinerary = currentItinerary;
    }
}
