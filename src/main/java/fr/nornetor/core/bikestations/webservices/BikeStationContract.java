/*
 * Declares the HTTP endpoints behind the bike-station clients for Retrofit to implement. Each
 * method returns an unstarted Call that the client enqueues.
 */
package fr.nornetor.core.bikestations.webservices;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.bikestations.UserBikeStation;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative to the Retrofit base URL. The availability queries answer stations that
 * carry only their id, status and counts.
 */
public interface BikeStationContract {

    @GET("api/v2/bike_stations")
    Call<List<BikeStation>> getBikeStations();

    @GET("api/v2/bike_station_providers")
    Call<List<BikeStationProvider>> getBikeStationProviders();

    /**
     * Retrofit repeats the ids[] parameter once for each list element, so ids 3 and 7 give
     * ids[]=3&ids[]=7.
     */
    @GET("api/v2/bike_stations/availabilities")
    Call<List<BikeStation>> getAvailabilities(@Query("ids[]") List<Long> ids);

    /**
     * Shares its path with getAvailabilities and differs only in its query parameters: latitude,
     * longitude and radius.
     */
    @GET("api/v2/bike_stations/availabilities")
    Call<List<BikeStation>> getAvailabilitiesNearby(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("radius") int radius);

    @GET("api/v2/user_bike_stations")
    Call<List<UserBikeStation>> getUserBikeStations();

    @POST("api/v2/user_bike_stations")
    Call<UserBikeStation> addUserBikeStation(@Body UserBikeStation userBikeStation);

    /**
     * The id fills the {idBikeStation} segment, so 42 gives api/v2/user_bike_stations/42.
     */
    @DELETE("api/v2/user_bike_stations/{idBikeStation}")
    Call<UserBikeStation> removeUserBikeStation(@Path("idBikeStation") long idBikeStation);
}
