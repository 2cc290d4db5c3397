package fr.nornetor.core.navigation.events;

/**
 * The user accepted to go on with the next section of the current itinerary.
 */
public class ContinueNavigationUsingNextSectionEvent {

}
