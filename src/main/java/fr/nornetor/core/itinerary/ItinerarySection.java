package fr.nornetor.core.itinerary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.engine.Waypoint;

/**
 * A part of an itinerary ridden or walked one way ("BIKE" or "PEDESTRIAN"), with its line and instructions.
 */
public class ItinerarySection implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    /** "BIKE" or "PEDESTRIAN". */
    public String transportMode;

    /** Start and end of the section. */
    public List<Waypoint> waypoints = new ArrayList<>();

    public GeoLineString geometry = new GeoLineString();

    public List<ItineraryInstruction> instructions = new ArrayList<>();

    /** Bike settings and stations of a bike section (null otherwise). */
    public ItinerarySectionBikeDetails bikeDetails;

    /** Name of the shared-bike system of a shared-bike section. */
    public String bikeSharingSystemName;

    /** Metres. */
    public long distance;

    /** Seconds. */
    public long duration;

    // --- METHODS -----------------------------------------------------------------------------------

    public boolean isBike() {
        return "BIKE".equals(transportMode);
    }

    /**
     * The instructions in order, each linked back to this section.
     */
    public List<ItineraryInstruction> getInstructions() {
        if (instructions == null) {
            instructions = new ArrayList<>();
        }
        for (ItineraryInstruction instruction : instructions) {
            instruction.section = this;
        }
        return instructions;
    }

    @Override
    public String toString() {
        return "ItinerarySection{" + transportMode + ", " + distance + "m, " + duration + "s, " + (geometry != null ? geometry.size() : 0) + "pts}";
    }
}
