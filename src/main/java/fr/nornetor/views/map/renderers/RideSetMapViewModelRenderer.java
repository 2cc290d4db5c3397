package fr.nornetor.views.map.renderers;

import fr.nornetor.core.rides.RideSet;

/**
 * Renderer of ride sets.
 */
public interface RideSetMapViewModelRenderer extends MapViewModelRenderer<RideSet> {
}
