package fr.nornetor.core.navigation.events;

import fr.nornetor.core.itinerary.Itinerary;

/**
 * Posted at the end of an itinerary followed by another main itinerary: the user is asked whether to go on with it.
 */
public class ContinueNavigationUsingNextItineraryQuestionEvent {

    public final Itinerary currentItinerary;
    public final Itinerary nextItinerary;

    public ContinueNavigationUsingNextItineraryQuestionEvent(Itinerary currentItinerary, Itinerary nextItinerary) {
        this.currentItinerary = currentItinerary;
        this.nextItinerary = nextItinerary;
    }
}
