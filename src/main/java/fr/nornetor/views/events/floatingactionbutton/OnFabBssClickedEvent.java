package fr.nornetor.views.events.floatingactionbutton;

/**
 * Posted when the map's floating action button is tapped while the bike station panel is shown.
 */
public class OnFabBssClickedEvent {
}
