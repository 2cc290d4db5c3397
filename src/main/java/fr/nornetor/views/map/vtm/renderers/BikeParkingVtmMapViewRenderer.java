/*
 * Supplies the hooks of the base marker renderer for bike parkings. The feature is on when the
 * parking manager says so, the minimum zoom level is 15, and loading returns the repository's
 * parkings inside the given bounds. Each marker carries its parking as uid, and selecting one
 * posts an OnParkingSelectedEvent on the bus.
 */
package fr.nornetor.views.map.vtm.renderers;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.views.map.events.OnParkingSelectedEvent;
import fr.nornetor.views.map.renderers.BikeParkingModelMapRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerItem;

/**
 * Bike parkings of the visible area, from zoom 15; a tap selects the parking.
 */
public class BikeParkingVtmMapViewRenderer extends MarkersVtmMapViewRenderer<BikeParking> implements BikeParkingModelMapRenderer {

    @Inject
    protected BikeParkingRepository parkingRepository;
    @Inject
    protected BikeParkingManager parkingManager;

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.MARKERS.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        return parkingManager.isEnabled();
    }

    @Override
    protected int getMinZoomLevel() {
        return 15;
    }

    @Override
    protected List<BikeParking> load(Bounds bounds) {
        // The repository is queried with the bounds as given; no filtering happens here.
        return parkingRepository.inBounds(bounds);
    }

    @Override
    protected MarkerItem getMarker(BikeParking parking, boolean details) {
        // The details flag picks the selected icon for the marker of the details layer and the
        // plain icon otherwise; either way the parking is the uid.
        return new SimpleMarkerItem(context, details ? R.drawable.ic_marker_parking_selected : R.drawable.ic_marker_parking,
                parking.getPoint(), parking);
    }

    @Override
    protected void onModelSelected(BikeParking parking) {
        bus.post(new OnParkingSelectedEvent(parking));
    }
}
