package fr.nornetor.core.navigation.events;

/**
 * Posted when a navigation is asked for, before it is started.
 */
public class OnNavigationPreparationEvent {

}
