package fr.nornetor.views.map.events;

/**
 * Posted when the map selection is cleared.
 */
public class OnNothingSelectedEvent {
}
