/*
 * Reads and edits saved itineraries kept in a JSON file by JsonFileRepository: the favourites
 * filter, lookup by id and removal by id, each synchronized on the repository. Saving the list and
 * the emptiness check come from the parent class.
 */
package fr.nornetor.core.itinerary.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileRepository;
import fr.nornetor.core.itinerary.SavedItinerary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Saved itineraries as JSON in the app's files.
 */
public class JsonFileSavedItineraryRepository extends JsonFileRepository<SavedItinerary> implements SavedItineraryRepository {

    public JsonFileSavedItineraryRepository(Context context) {
        super(context, "saved_itineraries", SavedItinerary.class);
    }

    @Override
    public synchronized List<SavedItinerary> getAllFavorites() {
        // A new list, so callers can change it without touching what is stored, though the
        // itineraries in it are the stored objects.
        List<SavedItinerary> favorites = new ArrayList<>();
        for (SavedItinerary savedItinerary : items()) {
            if (savedItinerary.favorite) {
                favorites.add(savedItinerary);
            }
        }
        return favorites;
    }

    @Override
    public synchronized SavedItinerary get(String id) {
        for (SavedItinerary savedItinerary : items()) {
            // Entries with no id never match, and a null id argument matches nothing.
            if (savedItinerary.id != null && savedItinerary.id.equals(id)) {
                return savedItinerary;
            }
        }
        return null;
    }

    @Override
    public synchronized void remove(String id) {
        // Every entry with that id is removed, not only the first.
        for (Iterator<SavedItinerary> iterator = items().iterator(); iterator.hasNext(); ) {
            SavedItinerary savedItinerary = iterator.next();
            if (savedItinerary.id != null && savedItinerary.id.equals(id)) {
                iterator.remove();
            }
        }
        // Writes even when nothing matched.
        write();
    }
}
