package fr.nornetor.core.navigation.events;

import fr.nornetor.core.itinerary.ItinerarySection;

/**
 * Posted at the end of a section followed by another one: the user is asked whether to go on with it.
 */
public class ContinueNavigationUsingNextSectionQuestionEvent {

    public final ItinerarySection currentSection;
    public final ItinerarySection nextSection;

    public ContinueNavigationUsingNextSectionQuestionEvent(ItinerarySection currentSection, ItinerarySection nextSection) {
        this.currentSection = currentSection;
        this.nextSection = nextSection;
    }
}
