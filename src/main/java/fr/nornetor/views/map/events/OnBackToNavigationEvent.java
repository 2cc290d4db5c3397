package fr.nornetor.views.map.events;

/**
 * Posted when the user goes back to the navigation under way.
 */
public class OnBackToNavigationEvent {
}
