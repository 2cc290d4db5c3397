/*
 * Supplies the hooks of the base marker renderer for shared-bike stations: it is on when the
 * station manager says so, the minimum zoom level is 14, and loading returns the stations inside
 * the bounds. Each marker's icon reflects the station's availabilities, and its uid is the
 * station. Selection goes to the map's listener when one is set and to the bus otherwise.
 * updateAvailabilities swaps existing markers in place when fresh data arrives.
 */
package fr.nornetor.views.map.vtm.renderers;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.views.bikestations.utils.BikeStationAvailabilities;
import fr.nornetor.views.map.events.OnBikeStationSelectedEvent;
import fr.nornetor.views.map.renderers.BikeStationMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;

import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerItem;

/**
 * Shared-bike stations of the visible area, from zoom 14, each marker telling its share of available
 * bikes; a tap selects the station (through the map's listener, or the bus without one).
 */
public class BikeStationVtmMapViewRenderer extends MarkersVtmMapViewRenderer<BikeStation> implements BikeStationMapViewModelRenderer {

    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected BikeStationManager bssManager;

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.MARKERS.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        return bssManager.isEnabled();
    }

    @Override
    protected int getMinZoomLevel() {
        return 14;
    }

    @Override
    protected List<BikeStation> load(Bounds bounds) {
        return bssRepository.inBounds(bounds);
    }

    @Override
    protected MarkerItem getMarker(BikeStation station, boolean details) {
        // The details flag is ignored, so the marker of a selected station looks like its ordinary
        // one.
        return new SimpleMarkerItem(context, BikeStationAvailabilities.getImageResource(context, station), station.getPoint(), station);
    }

    @Override
    protected void onModelSelected(BikeStation station) {
        if (listener != null) {
            // The listener gets only the id, as text: station id 42 is passed as "42".
            listener.onBikeStationSelected(String.valueOf(station.id));
        } else {
            bus.post(new OnBikeStationSelectedEvent(station));
        }
    }

    /**
     * Each station of the list that has a marker gets a new marker telling its availabilities.
     */
    @Override
    public void updateAvailabilities(List<BikeStation> availabilities) {
        // Nothing is changed and no redraw is asked when the list is null or the marker layer has
        // not been made.
        if (availabilities == null || layer == null) {
            return;
        }
        for (BikeStation updated : availabilities) {
            // The item list is read again for each updated station, after the previous
            // replacement.
            List<MarkerInterface> items = layer.getItemList();
            for (int i = 0; i < items.size(); i++) {
                Object station = ((MarkerItem) items.get(i)).getUid();
                // Stations are matched by id alone, so an updated copy replaces the marker of the
                // station shown.
                if (station instanceof BikeStation && ((BikeStation) station).id == updated.id) {
                    layer.removeItem(i);
                    // Putting the new marker back at the same index keeps the item order; the
                    // break means one updated station replaces at most one marker.
                    layer.addItem(i, getMarker(updated, false));
                    break;
                }
            }
        }
        mapView.invalidate();
    }
}
