package fr.nornetor.core.navigation.events;

/**
 * Posted when the recalculated itinerary replaced the current one (see NavigationManager.getCurrentItinerary()).
 */
public class OnNavigationRecalculSuccessEvent {

}
