package fr.nornetor.views.map.renderers;

import fr.nornetor.core.rides.Ride;

/**
 * Renderer of rides.
 */
public interface RideMapViewModelRenderer extends MapViewModelRenderer<Ride> {
}
