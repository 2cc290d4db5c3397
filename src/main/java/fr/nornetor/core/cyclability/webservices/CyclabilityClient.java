/*
 * Declares the asynchronous cyclability calls: nearby streets and intersections for a point,
 * sending one rating, and reading back the signed-in user's ratings. Each method returns at once
 * and reports through the given NornetorCallback.
 */
package fr.nornetor.core.cyclability.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.engine.GeoPoint;

import java.util.List;

/**
 * Streets and intersections around a point, and the signed-in user's cyclability ratings.
 */
public interface CyclabilityClient {

    void getStreets(GeoPoint point, NornetorCallback<List<CyclabilityStreet>> callback);

    void getIntersections(GeoPoint point, NornetorCallback<List<CyclabilityIntersection>> callback);

    void createCyclabilityRating(CyclabilityRating rating, NornetorCallback<CyclabilityRating> callback);

    void getUserCyclabilityRating(NornetorCallback<List<CyclabilityRating>> callback);
}
