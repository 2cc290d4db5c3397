package fr.nornetor.views.map.events;

/**
 * Asks the map to collapse its sliding panel.
 */
public class CollapseSlidingPanelEvent {
}
