/*
 * Places one marker per ride at the ride's latitude and longitude, for the rides the repository
 * finds inside the requested area. The geometry of the ride shown in details is drawn on a red
 * path layer. The markers sit in the rides layer group and show from zoom 11 while the ride
 * manager is on.
 */
package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.nornetor.views.map.renderers.RideMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Map;

/**
 * Rides of the visible area (their start), from zoom 11; a tap selects the ride. The ride shown in
 * details gets its path drawn.
 */
public class RideVtmMapViewRenderer extends MarkersVtmMapViewRenderer<Ride> implements RideMapViewModelRenderer {

    @Inject
    protected RideRepository rideRepository;
    @Inject
    protected RideManager rideManager;

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        super.init(context, mapView, map);
        // Must exist before displayDetails runs, since displayPathDetails uses it without a null
        // check; 6 dp wide, converted to pixels by the screen density.
        pathDetails = new PathLayer(map, ContextCompat.getColor(context, R.color.nornetor_red), 6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.RIDES.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        return rideManager.isEnabled();
    }

    @Override
    protected int getMinZoomLevel() {
        return 11;
    }

    @Override
    protected List<Ride> load(Bounds bounds) {
        // Filtering by area is left to the repository.
        return rideRepository.inBounds(bounds);
    }

    @Override
    protected MarkerItem getMarker(Ride ride, boolean details) {
        // The marker comes from the ride's own coordinates, not from its geometry.
        return new SimpleMarkerItem(context, R.drawable.ic_marker_ride, new GeoPoint(ride.latitude, ride.longitude), ride);
    }

    @Override
    protected void onModelSelected(Ride ride) {
        bus.post(new OnRideSelectedEvent(ride));
    }

    @Override
    public void displayDetails(Ride ride) {
        super.displayDetails(ride);
        // Called after super.displayDetails has removed the previous path; a null ride leaves no
        // path drawn.
        displayPathDetails(ride != null ? ride.geometry : null);
    }
}
