/*
 * Implements the cyclability calls on a Retrofit service built from CyclabilityContract. Each
 * method logs its input and sends the request asynchronously with enqueue. It wraps the caller's
 * callback in a CommonRetrofitCallback, so non-2xx answers and transport errors arrive as
 * ClientFailure values.
 */
package fr.nornetor.core.cyclability.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class CyclabilityClientRetrofit implements CyclabilityClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private CyclabilityContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public CyclabilityClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // The proxy built here sends each contract method's request relative to the Retrofit base
        // URL.
        this.client = restAdapter.create(CyclabilityContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getStreets(GeoPoint point, NornetorCallback<List<CyclabilityStreet>> callback) {
        Logs.debug(this, "point: " + point);
        // Only latitude and longitude are sent as query parameters; the point's altitude is
        // dropped.
        client.getStreets(point.getLatitude(), point.getLongitude()).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getIntersections(GeoPoint point, NornetorCallback<List<CyclabilityIntersection>> callback) {
        Logs.debug(this, "point: " + point);
        client.getIntersections(point.getLatitude(), point.getLongitude()).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void createCyclabilityRating(CyclabilityRating rating, NornetorCallback<CyclabilityRating> callback) {
        Logs.debug(this, "rating: " + rating);
        // The whole rating object is the request body, and the server's answer, a
        // CyclabilityRating, reaches onSuccess.
        client.createCyclabilityRating(rating).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getUserCyclabilityRating(NornetorCallback<List<CyclabilityRating>> callback) {
        Logs.method(this);
        // Logs.method records only the call, since there is no input to log.
        client.getUserCyclabilityRatings().enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
