package fr.nornetor.views.map.events;

/**
 * Asks the map to reload the user's places it shows.
 */
public class ForceRefreshUserPlacesEvent {
}
