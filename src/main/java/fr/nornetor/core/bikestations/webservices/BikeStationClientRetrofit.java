/*
 * Serves both the station and the favourite-station client interfaces through one Retrofit-built
 * BikeStationContract. Each method logs, starts its request with enqueue and hands the answer to a
 * CommonRetrofitCallback holding the context. The two availability queries go through
 * AvailabilitiesCallback, which answers the caller's callback when one is given and otherwise
 * posts the stations on the bus. Every other method passes the caller's callback straight through.
 */
package fr.nornetor.core.bikestations.webservices;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.bikestations.webservices.events.GetBikeStationAvailabilitySuccessEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;

import java.util.List;

import retrofit2.Retrofit;

public class BikeStationClientRetrofit implements BikeStationClient, UserBikeStationClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private AppBus bus;
    private BikeStationContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public BikeStationClientRetrofit(Context context, AppBus bus, Retrofit restAdapter) {
        this.context = context;
        this.bus = bus;
        // create builds the contract's implementation from its annotations once, and every request
        // in this class goes through that one instance.
        this.client = restAdapter.create(BikeStationContract.class);
    }

    // --- STATIONS -------------------------------------------------------------------------------

    @Override
    public void getBikeStations(NornetorCallback<List<BikeStation>> callback) {
        Logs.method(this);
        client.getBikeStations().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getBikeStationProviders(NornetorCallback<List<BikeStationProvider>> callback) {
        Logs.method(this);
        client.getBikeStationProviders().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void getAvailabilities(List<Long> stationIds, NornetorCallback<List<BikeStation>> callback) {
        Logs.debug(this, "ids: " + stationIds);
        // The caller's callback may be null; the wrapper handed to Retrofit never is, and it
        // decides where the answer goes.
        client.getAvailabilities(stationIds).enqueue(new CommonRetrofitCallback<>(context, new AvailabilitiesCallback(callback)));
    }

    @Override
    public void getAvailabilitiesNearby(GeoPoint point, int radius, NornetorCallback<List<BikeStation>> callback) {
        Logs.debug(this, "point: " + point);
        // The point is split into separate latitude and longitude query values, and the radius in
        // metres is passed on as given.
        client.getAvailabilitiesNearby(point.getLatitude(), point.getLongitude(), radius)
                .enqueue(new CommonRetrofitCallback<>(context, new AvailabilitiesCallback(callback)));
    }

    /**
     * A new wrapper is made for each request, so each one holds its own caller callback. It reads
     * the enclosing client's bus, which is why it is an inner class rather than a static one.
     */
    private class AvailabilitiesCallback implements NornetorCallback<List<BikeStation>> {

        private NornetorCallback<List<BikeStation>> callback;

        AvailabilitiesCallback(NornetorCallback<List<BikeStation>> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<BikeStation> bikeStations) {
            if (callback != null) {
                callback.onSuccess(bikeStations);
            } else {
                bus.post(new GetBikeStationAvailabilitySuccessEvent(bikeStations));
            }
        }

        @Override
        public void onFailure(ClientFailure failure) {
            // With no callback, a failure is only logged and no event is posted, so bus
            // subscribers hear of successes only.
            Logs.warn(this, "failure: " + failure);
            if (callback != null) {
                callback.onFailure(failure);
            }
        }
    }

    // --- FAVOURITE STATIONS ---------------------------------------------------------------------

    @Override
    public void getUserBikeStations(NornetorCallback<List<UserBikeStation>> callback) {
        Logs.method(this);
        client.getUserBikeStations().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void addUserBikeStation(long bikeStationId, NornetorCallback<UserBikeStation> callback) {
        Logs.debug(this, "station: " + bikeStationId);
        // The request body is a new UserBikeStation with only idBikeStation set; its other fields
        // keep their defaults.
        UserBikeStation userBikeStation = new UserBikeStation();
        userBikeStation.idBikeStation = bikeStationId;
        client.addUserBikeStation(userBikeStation).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void removeUserBikeStation(long bikeStationId, NornetorCallback<UserBikeStation> callback) {
        Logs.debug(this, "station: " + bikeStationId);
        // Removal sends no body, because the id goes into the request path.
        client.removeUserBikeStation(bikeStationId).enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
