package fr.nornetor.views.map.osmdroid.renderers;

import android.content.Context;

import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.osmdroid.OsmdroidMapView;

/**
 * Base of the renderers that draw the app's models on an osmdroid map: keeps the map and its context
 * and injects the renderer's dependencies.
 */
public abstract class BaseOsmdroidMapViewModelManager {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected Context context;

    /** The app's map, where the overlays are added and removed */
    protected NornetorMapView mapView;

    /** The osmdroid view behind it (markers and popups are built on it) */
    protected OsmdroidMapView osmdroidMapView;

    // --- INIT ----------------------------------------------------------------------------------------------------- //

    public void init(Context context, NornetorMapView mapView, OsmdroidMapView osmdroidMapView) {
        this.context = context;
        this.mapView = mapView;
        this.osmdroidMapView = osmdroidMapView;
        DependencyInjector.inject(context, this);
    }
}
