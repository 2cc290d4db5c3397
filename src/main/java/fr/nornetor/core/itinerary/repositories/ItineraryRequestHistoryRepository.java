package fr.nornetor.core.itinerary.repositories;

import fr.nornetor.core.itinerary.ItineraryRequest;

import java.util.List;

/**
 * The itinerary requests the user made, newest first.
 */
public interface ItineraryRequestHistoryRepository {

    /** Puts the request at the top; the same request made before moves up instead of repeating. */
    void add(ItineraryRequest request);

    List<ItineraryRequest> all();
}
