package fr.nornetor.core.geoagglos.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geoagglos.GeoAgglo;

import java.util.List;

/**
 * The urban areas the app covers.
 */
public interface GeoAggloClient {

    void getGeoAgglos(NornetorCallback<List<GeoAgglo>> callback);
}
