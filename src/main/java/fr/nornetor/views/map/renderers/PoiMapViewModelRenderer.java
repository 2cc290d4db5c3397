package fr.nornetor.views.map.renderers;

import fr.nornetor.core.pois.Poi;

/**
 * Renderer of points of interest.
 */
public interface PoiMapViewModelRenderer extends MapViewModelRenderer<Poi> {
}
