package fr.nornetor.views.map.events;

/**
 * Posted when the map is tapped once on no item.
 */
public class OnMapSingleTapEvent {
}
