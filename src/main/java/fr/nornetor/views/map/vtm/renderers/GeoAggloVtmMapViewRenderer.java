package fr.nornetor.views.map.vtm.renderers;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.geoagglos.GeoAgglo;
import fr.nornetor.core.geoagglos.repositories.GeoAggloRepository;
import fr.nornetor.views.map.events.OnGeoAggloSelectedEvent;
import fr.nornetor.views.map.renderers.GeoAggloMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerItem;

/**
 * Agglomerations (urban areas), one marker each, shown when the map is zoomed out (below 11); a tap
 * tells about the agglomeration.
 */
public class GeoAggloVtmMapViewRenderer extends MarkersVtmMapViewRenderer<GeoAgglo> implements GeoAggloMapViewModelRenderer {

    /** Highest zoom level at which agglomerations show */
    protected static final int MAX_ZOOM_LEVEL = 10;

    @Inject
    protected GeoAggloRepository geoAggloRepository;

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.MARKERS.getPriority();
    }

    /** Agglomerations show when the map shows several of them: zoomed out */
    @Override
    protected boolean isEnabled() {
        return mapView.getCurrentZoomLevel() <= MAX_ZOOM_LEVEL;
    }

    @Override
    protected int getMinZoomLevel() {
        return 0;
    }

    @Override
    protected List<GeoAgglo> load(Bounds bounds) {
        return geoAggloRepository.all();
    }

    @Override
    protected MarkerItem getMarker(GeoAgglo geoAgglo, boolean details) {
        return new SimpleMarkerItem(context, R.drawable.ic_marker_geoagglo, geoAgglo.getPoint(), geoAgglo);
    }

    @Override
    protected void onModelSelected(GeoAgglo geoAgglo) {
        bus.post(new OnGeoAggloSelectedEvent(geoAgglo));
    }
}
