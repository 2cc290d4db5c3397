package fr.nornetor.views.map.events;

/**
 * Asks the map to redraw itself.
 */
public class MapInvalidateEvent {
}
