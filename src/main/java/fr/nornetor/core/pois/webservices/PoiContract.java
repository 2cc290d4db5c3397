/*
 * Declares the three GET endpoints for POI data. Each returns a Call whose body is read as a list
 * of the matching model type.
 */
package fr.nornetor.core.pois.webservices;

import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Paths are relative to the Retrofit base URL.
 */
public interface PoiContract {

    @GET("api/v2/poi_categories")
    Call<List<PoiCategory>> getPoiCategories();

    @GET("api/v2/poi_labels")
    Call<List<PoiLabel>> getPoiLabels();

    @GET("api/v2/pois")
    Call<List<Poi>> getPois();
}
