/*
 * Declares three GET requests with no parameters, for rides, ride themes and ride sets; each
 * answers with a whole list, all at once.
 */
package fr.nornetor.core.rides.webservices;

import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.RideTheme;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Paths are relative to the Retrofit base URL.
 */
public interface RideContract {

    @GET("api/v2/rides")
    Call<List<Ride>> getRides();

    @GET("api/v2/ride_themes")
    Call<List<RideTheme>> getRideThemes();

    @GET("api/v2/ride_sets")
    Call<List<RideSet>> getRideSets();
}
