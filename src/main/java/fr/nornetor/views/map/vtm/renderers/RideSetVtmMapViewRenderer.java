/*
 * Places one marker per ride set at the first point of its condensed geometry, for the stored ride
 * sets whose first point lies in the requested area. The full condensed path of the ride set shown
 * in details is drawn on a green path layer. The markers sit in the rides layer group and appear
 * from zoom 9 while the ride set manager is on.
 */
package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.managers.RideSetManager;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.nornetor.views.map.renderers.RideSetMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Map;

/**
 * Ride sets of the visible area (the start of their path), from zoom 9; a tap selects the ride set. The
 * ride set shown in details gets its path drawn.
 */
public class RideSetVtmMapViewRenderer extends MarkersVtmMapViewRenderer<RideSet> implements RideSetMapViewModelRenderer {

    @Inject
    protected RideSetRepository rideSetRepository;
    @Inject
    protected RideSetManager rideSetManager;

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        super.init(context, mapView, map);
        // Created after super.init and before any displayDetails, since displayPathDetails uses
        // this layer without a null check; the width is 6 dp in pixels, e.g. 12 px at density 2.
        pathDetails = new PathLayer(map, ContextCompat.getColor(context, R.color.nornetor_green), 6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.RIDES.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        return rideSetManager.isEnabled();
    }

    @Override
    protected int getMinZoomLevel() {
        return 9;
    }

    @Override
    protected List<RideSet> load(Bounds bounds) {
        List<RideSet> rideSets = new ArrayList<>();
        // Scans every ride set rather than querying by area; only the first point is tested, so a
        // ride set crossing the area but starting outside it is left out.
        for (RideSet rideSet : rideSetRepository.all()) {
            if (rideSet.geometryCondensed != null && !rideSet.geometryCondensed.isEmpty()
                    && bounds.contains(rideSet.geometryCondensed.get(0))) {
                rideSets.add(rideSet);
            }
        }
        return rideSets;
    }

    @Override
    protected MarkerItem getMarker(RideSet rideSet, boolean details) {
        // No geometry means no marker; display and displayDetails skip a null marker.
        if (rideSet.geometryCondensed == null || rideSet.geometryCondensed.isEmpty()) {
            return null;
        }
        return new SimpleMarkerItem(context, R.drawable.ic_ride_set, rideSet.geometryCondensed.get(0), rideSet);
    }

    @Override
    protected void onModelSelected(RideSet rideSet) {
        bus.post(new OnRideSetSelectedEvent(rideSet));
    }

    @Override
    public void displayDetails(RideSet rideSet) {
        super.displayDetails(rideSet);
        // Runs after super.displayDetails, whose clearDetails has removed the old path layer; a
        // null ride set clears the path and adds no layer back.
        displayPathDetails(rideSet != null ? rideSet.geometryCondensed : null);
    }
}
