/*
 * Declares the itinerary web calls as Retrofit methods, each tied to an HTTP verb and a path;
 * @Body arguments are serialized by the converter configured on the Retrofit instance.
 */
package fr.nornetor.core.itinerary.webservices;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryFeedback;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.SavedItinerary;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths are relative to the Retrofit base URL.
 */
public interface ItineraryContract {

    @POST("api/v2/itineraries")
    Call<List<Itinerary>> computeItineraries(@Body ItineraryRequest request);

    @POST("api/v2/itinerary_feedbacks")
    Call<ItineraryFeedback> sendItineraryFeedback(@Body ItineraryFeedback feedback);

    @GET("api/v2/saved_itineraries")
    Call<List<SavedItinerary>> getSavedItineraries();

    /**
     * Same path as the GET listing; the POST verb is what makes this call a save.
     */
    @POST("api/v2/saved_itineraries")
    Call<SavedItinerary> saveItinerary(@Body SavedItinerary savedItinerary);

    /**
     * Retrofit substitutes the id argument, URL-encoded, for {id}.
     */
    @DELETE("api/v2/saved_itineraries/{id}")
    Call<SavedItinerary> removeSavedItinerary(@Path("id") String id);
}
