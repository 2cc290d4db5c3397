package fr.nornetor.core.itinerary.repositories;

import fr.nornetor.core.itinerary.SavedItinerary;

import java.util.List;

/**
 * The user's saved itineraries, as the server last gave them.
 */
public interface SavedItineraryRepository {

    /** The saved itineraries marked as favourites, in stored order. */
    List<SavedItinerary> getAllFavorites();

    /** The saved itinerary of that id, or null. */
    SavedItinerary get(String id);

    /** Replaces every saved itinerary. */
    void save(List<SavedItinerary> savedItineraries);

    /** Forgets the saved itinerary of that id. */
    void remove(String id);

    boolean isEmpty();
}
