package fr.nornetor.views.map.events;

/**
 * Posted when the back key is pressed while the map is the current screen.
 */
public class BackPressedEvent {
}
