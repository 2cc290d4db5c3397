package fr.nornetor.views.map.renderers;

import fr.nornetor.core.parkings.BikeParking;

/**
 * Renderer of bike parkings.
 */
public interface BikeParkingModelMapRenderer extends MapViewModelRenderer<BikeParking> {
}
