package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;

import fr.nornetor.views.map.NornetorMapView;

import org.oscim.map.Map;

/**
 * A renderer of the VTM map: it draws on layers of the given VTM map, added through the app's map view.
 */
public interface VtmMapViewModelRenderer {

    /** Builds the renderer's layers; called once by the map view before any other call. */
    void init(Context context, NornetorMapView mapView, Map map);

    /** Who is told when a model of the renderer's layers is tapped. */
    void setListener(NornetorMapView.Listener listener);
}
