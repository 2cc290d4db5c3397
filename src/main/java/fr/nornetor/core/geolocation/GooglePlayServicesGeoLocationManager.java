/*
 * Tracks the position through Play Services' fused provider and inherits the rest from
 * NativeGeoLocationManager. The parent's startTracking and setHighAccuracy call the overridden
 * requestUpdates and removeUpdates, which build a LocationRequest for the current mode. A single
 * LocationCallback feeds each result into the parent's onNewLocation. Last known fixes, GPS state
 * and provider changes still come from Android's LocationManager. One instance is shared through
 * getInstance.
 */
package fr.nornetor.core.geolocation;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.injects.bus.AppBus;

/**
 * GeoLocationManager on Play Services' fused location provider. The GPS state and the provider
 * changes still come from Android's LocationManager.
 */
public class GooglePlayServicesGeoLocationManager extends NativeGeoLocationManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private static GooglePlayServicesGeoLocationManager instance;

    /**
     * There is no initializer here on purpose: the parent constructor already runs requestUpdates,
     * which fills this field, and an explicit "= null" would run after super() returns and wipe
     * it.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * The same rule as for fusedLocationClient applies: removeUpdates must pass the very callback
     * that was registered, so the one created during the parent constructor has to survive.
     */
    private LocationCallback locationCallback;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * @return the app's instance, or null if Play Services' location client can't be had
     */
    public static synchronized GooglePlayServicesGeoLocationManager getInstance(Context context, AppBus bus) {
        // A failed construction leaves instance null, so the next call tries again.
        if (instance == null) {
            try {
                instance = new GooglePlayServicesGeoLocationManager(context, bus);
            } catch (RuntimeException e) {
                ExceptionsHandler.handle(e);
                instance = null;
            }
        }
        return instance;
    }

    private GooglePlayServicesGeoLocationManager(Context context, AppBus bus) {
        super(context, bus);
    }

    // --- TRACKING --------------------------------------------------------------------------------------------------------------------------------------------------- //

    private FusedLocationProviderClient getClient() {
        // the parent's constructor starts tracking before this class's fields are set
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return fusedLocationClient;
    }

    private LocationCallback getCallback() {
        if (locationCallback == null) {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {
                        // getLastLocation is the newest fix of the batch; onNewLocation ignores a
                        // null one.
                        onNewLocation(locationResult.getLastLocation());
                    }
                }
            };
        }
        return locationCallback;
    }

    @Override
    protected void requestUpdates() {
        LocationRequest request = LocationRequest.create();
        // High accuracy asks for a 1000 ms interval with no minimal move; normal mode asks for
        // balanced power at 5000 ms and 10 m.
        if (highAccuracy) {
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(HIGH_ACCURACY_INTERVAL_MS)
                    .setSmallestDisplacement(HIGH_ACCURACY_MIN_DISTANCE_M);
        } else {
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(NORMAL_INTERVAL_MS)
                    .setSmallestDisplacement(NORMAL_MIN_DISTANCE_M);
        }
        // Results are delivered on the main thread. A SecurityException thrown here reaches the
        // catch in the parent's startTracking or setHighAccuracy.
        getClient().requestLocationUpdates(request, getCallback(), Looper.getMainLooper());
    }

    @Override
    protected void removeUpdates() {
        getClient().removeLocationUpdates(getCallback());
    }
}
