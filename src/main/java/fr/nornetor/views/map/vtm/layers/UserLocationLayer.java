package fr.nornetor.views.map.vtm.layers;

import android.content.Context;
import android.location.Location;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.vtm.VtmMapView;

import javax.inject.Inject;

import org.oscim.layers.LocationLayer;
import org.oscim.map.Map;

/**
 * The user's position (with its accuracy) on the map, moved with each location of the device. While it
 * follows the location, the map is centred on each new position.
 */
public class UserLocationLayer extends LocationLayer implements SortableLayer {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;
    @Inject
    protected GeoLocationManager geoLocationManager;

    protected final VtmMapView mapView;

    /** The last position known (null: none yet) */
    protected GeoPoint currentLocation;
    protected float accuracy;

    protected boolean followLocation = false;

    public UserLocationLayer(Context context, Map map, VtmMapView mapView) {
        super(map);
        this.mapView = mapView;
        DependencyInjector.inject(context, this);
        Location location = geoLocationManager.getCurrentLocation();
        if (location != null) {
            currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
            accuracy = location.getAccuracy();
        }
        bus.register(this);
    }

    // --- LOCATION ------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onLocationUpdated(LocationUpdatedEvent event) {
        if (event.location == null) {
            return;
        }
        currentLocation = new GeoPoint(event.location.getLatitude(), event.location.getLongitude());
        accuracy = event.location.getAccuracy();
        setPosition(currentLocation.getLatitude(), currentLocation.getLongitude(), accuracy);
        if (followLocation) {
            mapView.navigateToGeoPoint(currentLocation);
        }
        mMap.updateMap(true);
    }

    /** The location manager's (it has a new fix before the map's bus handlers run, this layer's among them), else the last one seen */
    public GeoPoint getCurrentLocation() {
        GeoPoint known = geoLocationManager.getCurrentLocationAsGeoPoint();
        return known != null ? known : currentLocation;
    }

    public float getAccuracy() {
        return accuracy;
    }

    // --- FOLLOW --------------------------------------------------------------------------------------------------- //

    /** The map centres on the user now and on each new position. */
    public void enableFollowLocation() {
        followLocation = true;
        if (currentLocation != null) {
            mapView.navigateToGeoPoint(currentLocation);
        }
    }

    public void disableFollowLocation() {
        followLocation = false;
    }

    public boolean isFollowLocationEnabled() {
        return followLocation;
    }

    @Override
    public int getPriority() {
        return LayerPriority.USER_LOCATION.getPriority();
    }
}
