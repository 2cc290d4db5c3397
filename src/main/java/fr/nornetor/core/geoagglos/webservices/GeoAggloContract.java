/*
 * Retrofit interface declaring one GET call that returns the list of agglomerations.
 */
package fr.nornetor.core.geoagglos.webservices;

import fr.nornetor.core.geoagglos.GeoAgglo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GeoAggloContract {

    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @GET("api/v2/geo_agglos")
    Call<List<GeoAgglo>> getGeoAgglos();
}
