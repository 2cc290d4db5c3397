/*
 * Fetches POI data over HTTP. Retrofit builds a PoiContract implementation once, in the
 * constructor. Each of the three methods enqueues one request and wraps the caller's
 * NornetorCallback, with the stored context, in a CommonRetrofitCallback. The three calls are
 * independent, and nothing here orders or combines them.
 */
package fr.nornetor.core.pois.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class PoiClientRetrofit implements PoiClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private PoiContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public PoiClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // One contract instance serves every request, so all three requests use the base URL and
        // converters of the given Retrofit.
        this.client = restAdapter.create(PoiContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getPoiCategories(NornetorCallback<List<PoiCategory>> callback) {
        Logs.method(this);
        // enqueue returns at once; the callback runs later, when the reply or the failure comes
        // back.
        client.getPoiCategories().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getPoiLabels(NornetorCallback<List<PoiLabel>> callback) {
        Logs.method(this);
        client.getPoiLabels().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getPois(NornetorCallback<List<Poi>> callback) {
        Logs.method(this);
        client.getPois().enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
