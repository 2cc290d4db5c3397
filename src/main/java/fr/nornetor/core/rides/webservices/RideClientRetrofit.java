/*
 * Serves both RideClient and RideSetClient from one RideContract that Retrofit generates. Each
 * method logs the call, enqueues the matching GET and returns before the answer arrives. The
 * answer goes to the caller's callback through CommonRetrofitCallback.
 */
package fr.nornetor.core.rides.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.RideTheme;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class RideClientRetrofit implements RideClient, RideSetClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private RideContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public RideClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // The contract is created once for each instance from the adapter passed in, so every
        // request uses that adapter's base URL.
        this.client = restAdapter.create(RideContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getRides(NornetorCallback<List<Ride>> callback) {
        Logs.method(this);
        // Themes use their own request, so SimpleRideManager can save them before this one is
        // sent.
        client.getRides().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getRideThemes(NornetorCallback<List<RideTheme>> callback) {
        Logs.method(this);
        client.getRideThemes().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getRideSets(NornetorCallback<List<RideSet>> callback) {
        Logs.method(this);
        // Ride sets use the same contract and adapter as rides, so one instance can serve both the
        // ride manager and the ride set manager.
        client.getRideSets().enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
