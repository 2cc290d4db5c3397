package fr.nornetor.core.navigation.events;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;

/**
 * Posted when a navigation starts on an itinerary, with the section it starts on.
 */
public class OnNavigationStartedEvent {

    public final Itinerary itinerary;
    public final ItinerarySection section;

    public OnNavigationStartedEvent(Itinerary itinerary, ItinerarySection section) {
        this.itinerary = itinerary;
        this.section = section;
    }
}
