package fr.nornetor.views.events;

/**
 * Asks the main activity to go back to its root screen (the map).
 */
public class ShowRootFragmentEvent {
}
