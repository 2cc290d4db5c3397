/*
 * Fetches the agglomeration list asynchronously. Retrofit builds an implementation of
 * GeoAggloContract once, in the constructor. Each getGeoAgglos call then enqueues a fresh request,
 * and CommonRetrofitCallback hands its outcome to the caller's NornetorCallback.
 */
package fr.nornetor.core.geoagglos.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geoagglos.GeoAgglo;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class GeoAggloClientRetrofit implements GeoAggloClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private GeoAggloContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public GeoAggloClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        this.client = restAdapter.create(GeoAggloContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getGeoAgglos(NornetorCallback<List<GeoAgglo>> callback) {
        Logs.method(this);
        // enqueue returns at once and the callback fires later; the stored context goes with it to
        // CommonRetrofitCallback.
        client.getGeoAgglos().enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
