/*
 * Draws itineraries as one path layer per section and keeps those layers in paths so that they can
 * be removed later. Waypoint markers go in a markers-group layer and the instruction point in a
 * details-group layer, both made in init, so init must come before any display call. display with
 * a selected id redraws from scratch, while display without one only adds, so its paths pile up
 * until clear or the next display with an id.
 */
package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.renderers.ItineraryMapViewRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleItemizedMarkerLayer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import org.oscim.layers.PathLayer;
import org.oscim.map.Map;

/**
 * Itineraries on the VTM map: one path per section (bike or walked, main or secondary style), the
 * departure, steps and arrival markers of the itinerary in details, and the point of an instruction.
 */
public class ItineraryVtmMapViewRenderer extends BaseVtmMapViewModelRenderer implements ItineraryMapViewRenderer {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    /** Paths of the itineraries shown */
    protected final List<ItineraryPathLayer> paths = new ArrayList<>();

    /** Departure, steps and arrival */
    protected SimpleItemizedMarkerLayer waypointsLayer;

    /** Point of the instruction shown */
    protected SimpleItemizedMarkerLayer instructionLayer;

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        // The parent's init comes first because the lines after it use the context, map and map
        // view it stores.
        super.init(context, mapView, map);
        waypointsLayer = new SimpleItemizedMarkerLayer(context, map, SortableLayer.LayerPriority.MARKERS.getPriority());
        // The instruction point goes in the DETAILS group, above the waypoints in the MARKERS
        // group.
        instructionLayer = new SimpleItemizedMarkerLayer(context, map, SortableLayer.LayerPriority.DETAILS.getPriority());
        mapView.addLayer(waypointsLayer);
        mapView.addLayer(instructionLayer);
    }

    /** A path of an itinerary section, in the itineraries' layer group */
    protected static class ItineraryPathLayer extends PathLayer implements SortableLayer {
        ItineraryPathLayer(Map map, int color, float width) {
            super(map, color, width);
        }

        @Override
        public int getPriority() {
            return LayerPriority.ITINERARIES.getPriority();
        }
    }

    // --- ITINERARIES ---------------------------------------------------------------------------------------------- //

    /** The itinerary of the given id in the main style, above the others in the secondary style. */
    @Override
    public void display(List<Itinerary> itineraries, String selectedItineraryId) {
        // Old paths are removed first, so each call shows only the given list.
        clearPaths();
        // A null list leaves no paths and returns before asking for a redraw.
        if (itineraries == null) {
            return;
        }
        // Unselected itineraries are added in a first pass and the selected one in a second, so
        // its paths are the last ones added to the group.
        for (Itinerary itinerary : itineraries) {
            if (!itinerary.id.equals(selectedItineraryId)) {
                addPaths(itinerary, false);
            }
        }
        // When no id matches, displayDetails is not called and the waypoints of an earlier
        // selection stay.
        for (Itinerary itinerary : itineraries) {
            if (itinerary.id.equals(selectedItineraryId)) {
                addPaths(itinerary, true);
                displayDetails(itinerary);
            }
        }
        mapView.invalidate();
    }

    /** Every itinerary in the main style, added to those shown. */
    @Override
    public void display(List<Itinerary> itineraries) {
        // Paths already shown are kept.
        if (itineraries != null) {
            for (Itinerary itinerary : itineraries) {
                addPaths(itinerary, true);
            }
        }
        mapView.invalidate();
    }

    protected void addPaths(Itinerary itinerary, boolean main) {
        float density = context.getResources().getDisplayMetrics().density;
        for (ItinerarySection section : itinerary.sections) {
            // Only the exact mode PEDESTRIAN counts as walked; any other mode, null included, is
            // drawn as bike.
            boolean pedestrian = "PEDESTRIAN".equals(section.transportMode);
            // Main style: gray for walked sections, primary colour for bike sections; secondary
            // style: light gray whatever the mode.
            int color = ContextCompat.getColor(context, main
                    ? (pedestrian ? R.color.nornetor_gray : R.color.nornetor_primary)
                    : R.color.nornetor_gray_light);
            // Width is 6 or 4 times the density, so 18 or 12 pixels on a density-3 screen.
            ItineraryPathLayer path = new ItineraryPathLayer(map, color, (main ? 6 : 4) * density);
            for (GeoPoint point : section.geometry) {
                path.addPoint(new org.oscim.core.GeoPoint(point.getLatitude(), point.getLongitude()));
            }
            // Keeping the layer in paths is what lets clearPaths and hide remove it later.
            paths.add(path);
            mapView.addLayer(path);
        }
    }

    protected void clearPaths() {
        for (ItineraryPathLayer path : paths) {
            mapView.removeLayer(path);
        }
        paths.clear();
    }

    /** Departure, steps and arrival of the itinerary, except the user's position and stations. */
    @Override
    public void displayDetails(Itinerary itinerary) {
        // Cleared first, so a null itinerary only removes the previous markers, without asking for
        // a redraw.
        waypointsLayer.removeAllItems();
        if (itinerary == null) {
            return;
        }
        // Markers are added in the order departure, steps, arrival.
        addWaypoint(ItineraryWaypoints.toGeoAddress(context, itinerary.getDeparture()), R.drawable.ic_itinerary_departure_marker);
        for (GeoAddress step : ItineraryWaypoints.toGeoAddresses(context, itinerary.getSteps())) {
            addWaypoint(step, R.drawable.ic_itinerary_step_marker);
        }
        addWaypoint(ItineraryWaypoints.toGeoAddress(context, itinerary.getArrival()), R.drawable.ic_itinerary_arrival_marker);
        mapView.invalidate();
    }

    protected void addWaypoint(GeoAddress geoAddress, int drawable) {
        // Null addresses, the user's current location and bike stations get no marker.
        if (geoAddress != null && !geoAddress.isCurrentLocation() && !geoAddress.isBikeStation()) {
            waypointsLayer.addItem(new SimpleMarkerItem(context, drawable, geoAddress.toGeoPoint()));
        }
    }

    @Override
    public boolean isDisplaying() {
        // Only the list of paths counts, and hide keeps that list, so this stays true after hide.
        return !paths.isEmpty();
    }

    /** Itineraries show when displayed, whatever the map area. */
    @Override
    public void refresh() {
    }

    @Override
    public void hide() {
        // Layers leave the view but stay in paths, and the waypoint and instruction markers are
        // kept.
        for (ItineraryPathLayer path : paths) {
            mapView.removeLayer(path);
        }
        mapView.invalidate();
    }

    @Override
    public void clear() {
        // Paths, waypoints and the instruction point are all removed.
        clearPaths();
        waypointsLayer.removeAllItems();
        clearItineraryInstruction();
        mapView.invalidate();
    }

    // --- INSTRUCTION ---------------------------------------------------------------------------------------------- //

    @Override
    public void displayItineraryInstruction(GeoPoint geoPoint) {
        // Only one instruction point is shown at a time.
        clearItineraryInstruction();
        instructionLayer.addItem(new SimpleMarkerItem(context, R.drawable.ic_itinerary_step_marker, geoPoint));
        mapView.invalidate();
    }

    @Override
    public void clearItineraryInstruction() {
        // instructionLayer stays null until init has run.
        if (instructionLayer != null) {
            instructionLayer.removeAllItems();
        }
    }
}
