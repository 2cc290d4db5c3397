package fr.nornetor.core.navigation.events;

/**
 * Asks the navigation manager to stop the running navigation (stop button, back press, notification action).
 */
public class StopNavigationEvent {

}
