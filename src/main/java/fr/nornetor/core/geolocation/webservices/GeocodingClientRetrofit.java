/*
 * Sends geocoding and reverse geocoding requests through a Retrofit implementation of
 * GeocodingContract, built once in the constructor. geocode hands the caller's callback straight
 * to CommonRetrofitCallback. reverseGeocode wraps the callback, so that with a null callback a
 * success becomes an OnReverseGeocodingSuccessEvent on the bus.
 */
package fr.nornetor.core.geolocation.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.webservices.events.OnReverseGeocodingSuccessEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;

import retrofit2.Retrofit;

public class GeocodingClientRetrofit implements GeocodingClient, ReverseGeocodingClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private AppBus bus;
    private GeocodingContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public GeocodingClientRetrofit(Context context, AppBus bus, Retrofit restAdapter) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(GeocodingContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void geocode(String address, NornetorCallback<GeoAddress> callback) {
        Logs.debug(this, "address: " + address);
        // The request runs asynchronously; the result reaches callback through
        // CommonRetrofitCallback with the stored context.
        client.geocode(address).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void reverseGeocode(double latitude, double longitude, final NornetorCallback<GeoAddress> callback) {
        Logs.debug(this, latitude + "," + longitude);
        client.reverseGeocode(latitude, longitude).enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<GeoAddress>() {
            @Override
            public void onSuccess(GeoAddress geoAddress) {
                // callback is final so that the anonymous wrapper can read it when the answer
                // arrives.
                if (callback != null) {
                    callback.onSuccess(geoAddress);
                } else {
                    bus.post(new OnReverseGeocodingSuccessEvent(geoAddress));
                }
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // With no callback a failure is only logged and nothing is posted, so bus
                // subscribers only ever hear of successes.
                Logs.warn(this, "failure: " + failure);
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }
        }));
    }
}
