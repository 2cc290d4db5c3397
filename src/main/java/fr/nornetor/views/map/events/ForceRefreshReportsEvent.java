package fr.nornetor.views.map.events;

/**
 * Asks the map to reload the reports it shows.
 */
public class ForceRefreshReportsEvent {
}
