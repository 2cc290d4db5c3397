/*
 * Sets up what every VTM renderer shares: init stores the context, the wrapping map view and the
 * VTM map, injects the bus, then creates the details marker layer and adds it to the view.
 * Subclasses read these fields, so init must run before their other methods. clearDetails empties
 * the details layer and asks the view to redraw.
 */
package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;

import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.vtm.layers.SimpleItemizedMarkerLayer;
import fr.nornetor.views.map.vtm.layers.SortableLayer;

import javax.inject.Inject;

import org.oscim.map.Map;

/**
 * Base of the VTM renderers: keeps the map, injects the renderer's dependencies and owns the layer of the
 * model shown in details (selected), above the other markers.
 */
public abstract class BaseVtmMapViewModelRenderer implements VtmMapViewModelRenderer {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context context;
    protected NornetorMapView mapView;
    protected Map map;

    /** The model shown in details */
    protected SimpleItemizedMarkerLayer layerDetails;

    /**
     * Null until setListener is called; a subclass may check it and fall back to the bus.
     */
    protected NornetorMapView.Listener listener;

    // --- INIT ----------------------------------------------------------------------------------------------------- //

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        this.context = context;
        this.mapView = mapView;
        this.map = map;
        // Injection fills the bus field and needs the context that only arrives with init.
        DependencyInjector.inject(context, this);
        // The DETAILS priority (60) puts the selected model above the ordinary markers (50).
        layerDetails = new SimpleItemizedMarkerLayer(context, map, SortableLayer.LayerPriority.DETAILS.getPriority());
        mapView.addLayer(layerDetails);
    }

    // --- DETAILS -------------------------------------------------------------------------------------------------- //

    public void clearDetails() {
        // layerDetails stays null until init has run.
        if (layerDetails != null) {
            layerDetails.removeAllItems();
        }
        mapView.invalidate();
    }

    @Override
    public void setListener(NornetorMapView.Listener listener) {
        this.listener = listener;
    }
}
