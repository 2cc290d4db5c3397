/*
 * Fetches parkings over HTTP. Retrofit builds a ParkingsContract implementation once, in the
 * constructor. Each call then enqueues the request and wraps the caller's NornetorCallback, with
 * the stored context, in a CommonRetrofitCallback.
 */
package fr.nornetor.core.parkings.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class ParkingsClientRetrofit implements ParkingsClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private ParkingsContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public ParkingsClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // The contract is built once per client from the given Retrofit, so that Retrofit's base
        // URL and converters apply to every request.
        this.client = restAdapter.create(ParkingsContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getParkings(NornetorCallback<List<BikeParking>> callback) {
        Logs.method(this);
        // enqueue returns at once; the callback runs later, when the reply or the failure comes
        // back.
        client.getParkings().enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
