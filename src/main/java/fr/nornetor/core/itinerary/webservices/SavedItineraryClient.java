/*
 * Asynchronous operations whose outcome comes back only through the NornetorCallback passed in,
 * never as a return value.
 */
package fr.nornetor.core.itinerary.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.SavedItinerary;

import java.util.List;

/**
 * The signed-in user's saved itineraries.
 */
public interface SavedItineraryClient {

    void getSavedItineraries(NornetorCallback<List<SavedItinerary>> callback);

    void save(SavedItinerary savedItinerary, NornetorCallback<SavedItinerary> callback);

    void remove(SavedItinerary savedItinerary, NornetorCallback<SavedItinerary> callback);
}
