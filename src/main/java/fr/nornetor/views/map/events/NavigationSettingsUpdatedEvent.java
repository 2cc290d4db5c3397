package fr.nornetor.views.map.events;

/**
 * Posted when a navigation setting (voice guide...) has changed.
 */
public class NavigationSettingsUpdatedEvent {
}
