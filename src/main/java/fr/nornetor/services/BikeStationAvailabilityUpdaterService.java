package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.events.OnBikeStationsAvailabilitiesUpdatedEvent;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseIntentService;
import fr.nornetor.injects.bus.AppBus;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

/**
 * Fetches the availabilities (free bikes and slots) of shared-bike stations, those near a point or
 * those of given ids, and posts them as an OnBikeStationsAvailabilitiesUpdatedEvent for the map.
 */
@EIntentService
public class BikeStationAvailabilityUpdaterService extends BaseIntentService
{
    /** Stations within this distance (metres) of the point are "nearby" */
    private static final int NEARBY_RADIUS = 1000;

    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected BikeStationClient bikeStationClient;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public BikeStationAvailabilityUpdaterService()
    {
        super(BikeStationAvailabilityUpdaterService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The intents are dispatched to the @ServiceAction methods by the generated class.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    }

    // --- STARTS ----------------------------------------------------------------------------------
    /**
     * Updates the availabilities of the stations around a point.
     */
    public static void loadNearby(Context context, GeoPoint geoPoint)
    {
        BikeStationAvailabilityUpdaterService_.intent(context).updateNearby(geoPoint.getLatitude(), geoPoint.getLongitude()).start();
    }

    /**
     * Updates the availabilities of the stations of the given ids.
     */
    public static void start(Context context, IdList bssIds)
    {
        BikeStationAvailabilityUpdaterService_.intent(context).updateStations(bssIds).start();
    }

    // --- ACTIONS ---------------------------------------------------------------------------------
    @ServiceAction
    protected void updateNearby(double latitude, double longitude)
    {
        Logs.debug(this, "nearby: " + latitude + "," + longitude);
        if (Internet.isAvailable(context))
        {
            bikeStationClient.getAvailabilitiesNearby(new GeoPoint(latitude, longitude), NEARBY_RADIUS, new AvailabilitiesCallback(bus));
        }
    }

    @ServiceAction
    protected void updateStations(IdList bssIds)
    {
        Logs.debug(this, "ids: " + bssIds);
        if (bssIds != null && !bssIds.isEmpty() && Internet.isAvailable(context))
        {
            bikeStationClient.getAvailabilities(bssIds, new AvailabilitiesCallback(bus));
        }
    }

    // --- CALLBACK --------------------------------------------------------------------------------
    /**
     * Posts the fetched availabilities (on the main thread, where the answer comes); a failure
     * leaves the map's availabilities as they were.
     */
    private static class AvailabilitiesCallback implements NornetorCallback<List<BikeStation>>
    {
        private final AppBus bus;

        AvailabilitiesCallback(AppBus bus)
        {
            this.bus = bus;
        }

        @Override
        public void onSuccess(List<BikeStation> availabilities)
        {
            if (availabilities != null && !availabilities.isEmpty())
            {
                bus.post(new OnBikeStationsAvailabilitiesUpdatedEvent(availabilities));
            }
        }

        @Override
        public void onFailure(ClientFailure failure)
        {
            Logs.warn(this, "availabilities not updated: " + failure);
        }
    }
}
