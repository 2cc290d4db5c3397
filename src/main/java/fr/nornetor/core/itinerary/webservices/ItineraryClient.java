package fr.nornetor.core.itinerary.webservices;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;

import java.util.List;

/**
 * Computes the itineraries of a request: one per transport mode asked.
 */
public interface ItineraryClient {

    void loadItineraries(ItineraryRequest request, ItineraryClientCallback<List<Itinerary>> callback);
}
