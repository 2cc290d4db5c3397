package fr.nornetor.core.geolocation.webservices;

import fr.nornetor.core.engine.GeoAddress;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Paths are relative to the Retrofit base URL. Both answer one address, or NOT_FOUND.
 */
public interface GeocodingContract {

    @GET("api/v2/geocoding")
    Call<GeoAddress> geocode(@Query("address") String address);

    @GET("api/v2/reverse_geocoding")
    Call<GeoAddress> reverseGeocode(@Query("latitude") double latitude, @Query("longitude") double longitude);
}
