package fr.nornetor.core.navigation.events;

/**
 * Posted when a paused navigation is resumed.
 */
public class OnNavigationResumedEvent {

}
