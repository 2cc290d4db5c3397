/*
 * Follows the device position with Android's LocationManager. The constructor registers a receiver
 * for provider changes and starts tracking. requestUpdates subscribes this object as listener on
 * GPS and, in normal mode, on the network provider. Every fix goes through onNewLocation, which
 * stores it as currentLocation and posts a LocationUpdatedEvent on the bus. The tracking and
 * highAccuracy flags are shared with subclasses, which swap the fix source by overriding
 * requestUpdates and removeUpdates; the getters only read currentLocation.
 */
package fr.nornetor.core.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.events.LocationManagerProviderUpdateEvent;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;

/**
 * GeoLocationManager on Android's LocationManager (GPS and network providers). It tracks from its
 * creation when the location permission is granted.
 */
public class NativeGeoLocationManager implements GeoLocationManager, LocationListener {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** Fix rate and minimal move, in normal mode */
    protected static final long NORMAL_INTERVAL_MS = 5000;
    protected static final float NORMAL_MIN_DISTANCE_M = 10;

    /** Fix rate and minimal move, in high accuracy mode */
    protected static final long HIGH_ACCURACY_INTERVAL_MS = 1000;
    protected static final float HIGH_ACCURACY_MIN_DISTANCE_M = 0;

    protected Context context;
    protected AppBus bus;
    protected LocationManager locationManager;

    protected Location currentLocation;
    protected boolean tracking = false;
    protected boolean highAccuracy = false;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public NativeGeoLocationManager(Context context, AppBus bus) {
        // The receiver below is registered on the application context, so it lasts with the
        // process rather than with the caller's activity.
        this.context = context.getApplicationContext();
        this.bus = bus;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        // GPS switched on or off in the system settings
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onProvidersChanged();
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // This is called last, after the fields are set; a subclass's overridden requestUpdates
        // runs here before the subclass's own constructor body.
        startTracking();
    }

    // --- TRACKING --------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void startTracking() {
        if (tracking) {
            return;
        }
        try {
            Location lastKnown = getLastKnownLocation();
            // The providers' cached fix seeds currentLocation only when no live fix has arrived
            // yet, so hasGeoLocation can be true before the first update.
            if (lastKnown != null && currentLocation == null) {
                currentLocation = lastKnown;
            }
            requestUpdates();
            // tracking is set only after requestUpdates returns, so a SecurityException from
            // either call leaves it false and the next startTracking retries.
            tracking = true;
        } catch (SecurityException e) {
            // location permission not granted (yet): a later startTracking tries again
            Logs.warn(this, "Location permission not granted: " + e.getMessage());
            tracking = false;
        }
    }

    @Override
    public boolean isTracking() {
        return tracking;
    }

    @Override
    public void enableHighAccuracy() {
        setHighAccuracy(true);
    }

    @Override
    public void disableHighAccuracy() {
        setHighAccuracy(false);
    }

    private void setHighAccuracy(boolean enabled) {
        if (highAccuracy == enabled) {
            return;
        }
        // The mode is stored even when not tracking, so a later startTracking requests fixes at
        // the new rate.
        highAccuracy = enabled;
        if (tracking) {
            try {
                // Listeners are removed and then requested again, since both the rate and the
                // providers depend on highAccuracy.
                removeUpdates();
                requestUpdates();
            } catch (SecurityException e) {
                Logs.warn(this, "Location permission withdrawn: " + e.getMessage());
                // Updates were already removed, so tracking is marked off and a later
                // startTracking can register anew.
                tracking = false;
            }
        }
    }

    /** Asks the providers for fixes at the rate of the current mode */
    protected void requestUpdates() {
        long interval = highAccuracy ? HIGH_ACCURACY_INTERVAL_MS : NORMAL_INTERVAL_MS;
        float minDistance = highAccuracy ? HIGH_ACCURACY_MIN_DISTANCE_M : NORMAL_MIN_DISTANCE_M;
        // For example, normal mode registers GPS and network at 5000 ms and 10 m, and high
        // accuracy registers GPS alone at 1000 ms and 0 m; any other provider, such as passive, is
        // skipped.
        for (String provider : locationManager.getAllProviders()) {
            // high accuracy is GPS only; normal mode also takes the network's fixes
            if (LocationManager.GPS_PROVIDER.equals(provider)
                    || (!highAccuracy && LocationManager.NETWORK_PROVIDER.equals(provider))) {
                // Fixes arrive on the main thread through onLocationChanged.
                locationManager.requestLocationUpdates(provider, interval, minDistance, this, Looper.getMainLooper());
            }
        }
    }

    protected void removeUpdates() {
        locationManager.removeUpdates(this);
    }

    /** The most recent fix the providers still hold */
    protected Location getLastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by getTime; on equal times the provider listed first wins, and
            // null is returned when no provider holds a fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    // --- EVENTS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** A new fix: kept as the current location and posted */
    protected void onNewLocation(Location location) {
        if (location == null) {
            return;
        }
        // The fix is stored before posting, so subscribers that call getCurrentLocation see this
        // fix.
        currentLocation = location;
        bus.post(new LocationUpdatedEvent(location));
    }

    protected void onProvidersChanged() {
        // Provider switches reach here both from the broadcast receiver and from onProviderEnabled
        // or onProviderDisabled, so one switch can post more than one event.
        bus.post(new LocationManagerProviderUpdateEvent());
    }

    @Override
    public void onLocationChanged(Location location) {
        onNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        onProvidersChanged();
    }

    @Override
    public void onProviderDisabled(String provider) {
        onProvidersChanged();
    }

    // --- POSITION --------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isGPSEnabled() {
        // Reads the system setting directly, whether or not tracking runs.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean hasGeoLocation() {
        return currentLocation != null;
    }

    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public GeoPoint getCurrentLocationAsGeoPoint() {
        if (currentLocation == null) {
            return null;
        }
        // Builds a new GeoPoint on each call, carrying the altitude.
        return new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAltitude());
    }

    @Override
    public GeoAddress getCurrentLocationAsGeoAddress() {
        if (currentLocation == null) {
            return null;
        }
        // The altitude is not carried over to the address.
        GeoAddress geoAddress = GeoAddress.currentLocation();
        geoAddress.setLatitude(currentLocation.getLatitude());
        geoAddress.setLongitude(currentLocation.getLongitude());
        return geoAddress;
    }
}
