package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.vtm.layers.SimpleItemizedMarkerLayer;

import java.util.ArrayList;
import java.util.List;

import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Map;

/**
 * A renderer of models shown as markers: a refresh at a high enough zoom loads the models of the visible
 * area (a bit more, so that small moves need no reload) and puts one marker per model on its layer; a tap
 * on a marker selects its model.
 */
public abstract class MarkersVtmMapViewRenderer<T> extends BaseVtmMapViewModelRenderer {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected SimpleItemizedMarkerLayer layer;

    /** The area whose models are on the layer (null: none loaded) */
    protected Bounds currentBounds;

    /** Path of the model shown in details, for the renderers that draw one (null: none) */
    protected PathLayer pathDetails;

    // --- INIT ----------------------------------------------------------------------------------------------------- //

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        super.init(context, mapView, map);
        layer = new SimpleItemizedMarkerLayer(context, map, getPriority());
        layer.setOnItemGestureListener(new ItemizedLayer.OnItemGestureListener<MarkerInterface>() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                Object model = ((MarkerItem) item).getUid();
                if (model != null) {
                    onModelSelected((T) model);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, MarkerInterface item) {
                return false;
            }
        });
        mapView.addLayer(layer);
    }

    // --- WHAT SUBCLASSES TELL ------------------------------------------------------------------------------------- //

    /** Layer group of the markers */
    protected abstract int getPriority();

    /** Whether the layer is on (its manager and the user's setting) */
    protected abstract boolean isEnabled();

    /** Lowest zoom level at which the markers show */
    protected abstract int getMinZoomLevel();

    /** The models of the area */
    protected abstract List<T> load(Bounds bounds);

    /** The marker of a model (null: none), carrying the model as its uid */
    protected abstract MarkerItem getMarker(T model, boolean details);

    /** A marker was tapped */
    protected abstract void onModelSelected(T model);

    // --- RENDERER ------------------------------------------------------------------------------------------------- //

    /** Replaces the markers by those of the models. */
    public void display(List<T> models) {
        layer.removeAllItems();
        if (models != null) {
            List<MarkerItem> markers = new ArrayList<>();
            for (T model : models) {
                MarkerItem marker = getMarker(model, false);
                if (marker != null) {
                    markers.add(marker);
                }
            }
            layer.addItems(markers);
        }
        show();
    }

    public void displayDetails(T model) {
        clearDetails();
        if (model != null) {
            MarkerItem marker = getMarker(model, true);
            if (marker != null) {
                layerDetails.addItem(marker);
            }
        }
        mapView.invalidate();
    }

    /** Draws the path of the model shown in details (null: none) */
    protected void displayPathDetails(GeoLineString path) {
        pathDetails.clearPath();
        if (path != null) {
            for (GeoPoint point : path) {
                pathDetails.addPoint(new org.oscim.core.GeoPoint(point.getLatitude(), point.getLongitude()));
            }
            mapView.addLayer(pathDetails);
        }
        mapView.invalidate();
    }

    @Override
    public void clearDetails() {
        if (pathDetails != null) {
            pathDetails.clearPath();
            mapView.removeLayer(pathDetails);
        }
        super.clearDetails();
    }

    public boolean isDisplaying() {
        return layer != null && layer.size() > 0;
    }

    public void refresh() {
        if (isEnabled() && mapView.getCurrentZoomLevel() >= getMinZoomLevel()) {
            Bounds bounds = mapView.getCurrentBounds();
            if (currentBounds == null || !currentBounds.contains(bounds) || !isDisplaying()) {
                currentBounds = bounds.expandToDisplay();
                display(load(currentBounds));
            } else {
                show();
            }
        } else {
            hide();
        }
    }

    public void show() {
        if (layer != null && !mapView.containsLayer(layer)) {
            mapView.addLayer(layer);
        }
        mapView.invalidate();
    }

    public void hide() {
        if (layer != null) {
            mapView.removeLayer(layer);
        }
        mapView.invalidate();
    }

    public void clear() {
        if (layer != null) {
            layer.removeAllItems();
        }
        currentBounds = null;
        mapView.invalidate();
    }
}
