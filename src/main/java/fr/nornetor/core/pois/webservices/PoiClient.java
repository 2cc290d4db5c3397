/*
 * Fetches the POI categories, labels and points as three separate asynchronous requests, each
 * answering through its own callback.
 */
package fr.nornetor.core.pois.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;

import java.util.List;

/**
 * The points of interest with their categories and labels.
 */
public interface PoiClient {

    void getPoiCategories(NornetorCallback<List<PoiCategory>> callback);

    void getPoiLabels(NornetorCallback<List<PoiLabel>> callback);

    void getPois(NornetorCallback<List<Poi>> callback);
}
