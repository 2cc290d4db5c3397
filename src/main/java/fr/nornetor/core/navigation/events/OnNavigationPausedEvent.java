package fr.nornetor.core.navigation.events;

/**
 * Posted when the navigation is paused: progress updates stop until it is resumed.
 */
public class OnNavigationPausedEvent {

}
