package fr.nornetor.core.itinerary.webservices;

import okhttp3.Response;

/**
 * Answer of an itinerary computing, on the main thread. On failure the response is null when
 * the server could not be reached; the throwable is never null.
 */
public interface ItineraryClientCallback<T> {

    void success(T result);

    void failure(Response response, Throwable throwable);
}
