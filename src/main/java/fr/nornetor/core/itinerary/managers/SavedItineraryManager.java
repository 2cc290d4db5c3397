package fr.nornetor.core.itinerary.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * The signed-in user's saved itineraries.
 */
public interface SavedItineraryManager extends RefreshableDataManager {
}
