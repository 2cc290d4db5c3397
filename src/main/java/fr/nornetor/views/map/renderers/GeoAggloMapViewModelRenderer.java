package fr.nornetor.views.map.renderers;

import fr.nornetor.core.geoagglos.GeoAgglo;

/**
 * Renderer of agglomerations (urban areas).
 */
public interface GeoAggloMapViewModelRenderer extends MapViewModelRenderer<GeoAgglo> {
}
