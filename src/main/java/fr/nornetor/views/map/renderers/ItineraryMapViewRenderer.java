package fr.nornetor.views.map.renderers;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.Itinerary;

import java.util.List;

/**
 * Renderer of itineraries: the selected one in the main style, the others in the secondary style, its
 * departure, steps and arrival, and the point of an instruction.
 */
public interface ItineraryMapViewRenderer extends MapViewModelRenderer<Itinerary> {

    /** Draws the itineraries, the one of the given id as the selected one. */
    void display(List<Itinerary> itineraries, String selectedItineraryId);

    /** Shows the point of an itinerary instruction (one at a time). */
    void displayItineraryInstruction(GeoPoint geoPoint);

    void clearItineraryInstruction();
}
