/*
 * Implements the itinerary, feedback and saved-itinerary clients over one Retrofit proxy of
 * ItineraryContract, built once in the constructor and shared by every method. Each method logs,
 * builds its call and enqueues it, so it returns at once and the result arrives later through the
 * callback. Itinerary computing maps the Retrofit outcome onto ItineraryClientCallback itself.
 * Feedback and saved itineraries hand the outcome to CommonRetrofitCallback along with the stored
 * Context.
 */
package fr.nornetor.core.itinerary.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryFeedback;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.SavedItinerary;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ItineraryClientRetrofit implements ItineraryClient, ItineraryFeedbackClient, SavedItineraryClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private ItineraryContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public ItineraryClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // Retrofit generates the implementation of the contract's annotated methods; their paths
        // resolve against this instance's base URL.
        this.client = restAdapter.create(ItineraryContract.class);
    }

    // --- ITINERARIES ----------------------------------------------------------------------------

    @Override
    public void loadItineraries(ItineraryRequest request, final ItineraryClientCallback<List<Itinerary>> callback) {
        Logs.debug(this, "request: " + request);
        client.computeItineraries(request).enqueue(new Callback<List<Itinerary>>() {
            @Override
            public void onResponse(Call<List<Itinerary>> call, Response<List<Itinerary>> response) {
                // Only a 2xx status counts as success. The body is passed on as converted, and
                // Retrofit can give null here, for instance on an empty 204 answer.
                if (response.isSuccessful()) {
                    callback.success(response.body());
                } else {
                    // A non-2xx answer still reached the server, so the raw OkHttp response goes
                    // along with an exception built from the call and response.
                    callback.failure(response.raw(), ClientFailure.fromRetrofitResponse(call, response).toException());
                }
            }

            @Override
            public void onFailure(Call<List<Itinerary>> call, Throwable throwable) {
                // Retrofit calls onFailure when no usable HTTP response exists, such as a network
                // or conversion error, hence the null response the callback contract announces.
                callback.failure(null, throwable);
            }
        });
    }

    // --- FEEDBACK -------------------------------------------------------------------------------

    @Override
    public void sendItineraryFeedback(String itineraryId, String description, String email, NornetorCallback<ItineraryFeedback> callback) {
        Logs.debug(this, "itinerary: " + itineraryId);
        ItineraryFeedback feedback = new ItineraryFeedback();
        feedback.itineraryId = itineraryId;
        feedback.description = description;
        feedback.email = email;
        client.sendItineraryFeedback(feedback).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    // --- SAVED ITINERARIES ----------------------------------------------------------------------

    @Override
    public void getSavedItineraries(NornetorCallback<List<SavedItinerary>> callback) {
        Logs.method(this);
        client.getSavedItineraries().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void save(SavedItinerary savedItinerary, NornetorCallback<SavedItinerary> callback) {
        Logs.method(this);
        client.saveItinerary(savedItinerary).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void remove(SavedItinerary savedItinerary, NornetorCallback<SavedItinerary> callback) {
        // savedItinerary must not be null: its id is read here for the log, before any request is
        // made.
        Logs.debug(this, "id: " + savedItinerary.id);
        // The id is turned into text for the {id} path segment of the DELETE call.
        client.removeSavedItinerary(String.valueOf(savedItinerary.id)).enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
