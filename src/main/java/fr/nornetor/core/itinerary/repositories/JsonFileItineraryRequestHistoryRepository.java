/*
 * Stores past itinerary requests in a JSON file through JsonFileRepository, newest first and
 * capped at MAX_SIZE. add() drops any earlier request whose JSON matches the new one, puts the new
 * one at the top, trims the tail and writes the file. The method is synchronized, so concurrent
 * adds on one instance don't interleave their edits and writes.
 */
package fr.nornetor.core.itinerary.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileRepository;
import fr.nornetor.core.common.webservices.adapters.GsonBuilders;
import fr.nornetor.core.itinerary.ItineraryRequest;

import java.util.Iterator;
import java.util.List;

/**
 * The request history as JSON in the app's files, the latest MAX_SIZE requests.
 */
public class JsonFileItineraryRequestHistoryRepository extends JsonFileRepository<ItineraryRequest>
        implements ItineraryRequestHistoryRepository {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final int MAX_SIZE = 20;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public JsonFileItineraryRequestHistoryRepository(Context context) {
        super(context, "itinerary_request_history", ItineraryRequest.class);
    }

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public synchronized void add(ItineraryRequest request) {
        // Two requests are the same when every field (waypoints, modes, bike settings) is.
        String json = GsonBuilders.getInstance().toJson(request);
        List<ItineraryRequest> requests = items();
        // Removes every match, not only the first, so any duplicates already stored are cleared
        // too.
        for (Iterator<ItineraryRequest> iterator = requests.iterator(); iterator.hasNext(); ) {
            if (json.equals(GsonBuilders.getInstance().toJson(iterator.next()))) {
                iterator.remove();
            }
        }
        // Index 0 is the newest entry.
        requests.add(0, request);
        // With 20 stored and a new distinct request, the list reaches 21 and the oldest, at the
        // end, is dropped.
        while (requests.size() > MAX_SIZE) {
            requests.remove(requests.size() - 1);
        }
        write();
    }
}
