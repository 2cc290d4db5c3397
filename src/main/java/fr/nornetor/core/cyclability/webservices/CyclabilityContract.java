/*
 * Maps the cyclability calls to backend endpoints for Retrofit: two GET lookups by latitude and
 * longitude, a POST that sends a rating as the request body, and a GET on the same ratings path
 * for the user's ratings.
 */
package fr.nornetor.core.cyclability.webservices;

import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.CyclabilityStreet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths are relative to the Retrofit base URL. Streets and intersections come nearest first.
 */
public interface CyclabilityContract {

    @GET("api/v2/cyclability/streets")
    Call<List<CyclabilityStreet>> getStreets(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("api/v2/cyclability/intersections")
    Call<List<CyclabilityIntersection>> getIntersections(@Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * The same path serves POST to create a rating and GET to list them.
     */
    @POST("api/v2/cyclability_ratings")
    Call<CyclabilityRating> createCyclabilityRating(@Body CyclabilityRating rating);

    @GET("api/v2/cyclability_ratings")
    Call<List<CyclabilityRating>> getUserCyclabilityRatings();
}
