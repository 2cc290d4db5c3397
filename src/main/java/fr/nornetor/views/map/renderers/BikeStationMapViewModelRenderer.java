package fr.nornetor.views.map.renderers;

import fr.nornetor.core.bikestations.BikeStation;

import java.util.List;

/**
 * Renderer of shared-bike stations, whose markers tell the stations' availabilities.
 */
public interface BikeStationMapViewModelRenderer extends MapViewModelRenderer<BikeStation> {

    /** Redraws the markers of the given stations with their updated availabilities. */
    void updateAvailabilities(List<BikeStation> availabilities);
}
