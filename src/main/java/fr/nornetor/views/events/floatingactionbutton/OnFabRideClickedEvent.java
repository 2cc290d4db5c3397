package fr.nornetor.views.events.floatingactionbutton;

/**
 * Posted when the map's floating action button is tapped while the ride panel is shown.
 */
public class OnFabRideClickedEvent {
}
