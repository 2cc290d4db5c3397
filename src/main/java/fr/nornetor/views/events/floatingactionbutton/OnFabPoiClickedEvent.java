package fr.nornetor.views.events.floatingactionbutton;

/**
 * Posted when the map's floating action button is tapped while the point of interest panel is shown.
 */
public class OnFabPoiClickedEvent {
}
