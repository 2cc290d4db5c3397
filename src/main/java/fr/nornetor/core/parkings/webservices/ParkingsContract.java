/*
 * Declares the Retrofit call that fetches the whole bike-parking list in one GET request.
 */
package fr.nornetor.core.parkings.webservices;

import fr.nornetor.core.parkings.BikeParking;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ParkingsContract {

    /**
     * The path is resolved against the Retrofit instance's base URL.
     */
    @GET("api/v2/parkings")
    Call<List<BikeParking>> getParkings();
}
