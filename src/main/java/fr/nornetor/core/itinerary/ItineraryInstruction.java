package fr.nornetor.core.itinerary;

import java.io.Serializable;

/**
 * A turn-by-turn instruction of a section.
 */
public class ItineraryInstruction implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    /** Position of the instruction in its section (0 = the first). */
    public int index;

    /** Kind of move: "HEAD_ON", "GO_STRAIGHT", "TURN_LEFT", "ROUNDABOUT_EXIT_2", "REACHED_YOUR_DESTINATION"... */
    public String type;

    /** Kind of way taken: "CYCLEWAY", "CYCLE_LANE", "GREENWAY", "BUS_LANE", "ROAD"... */
    public String roadType;

    public String roadName;

    /** Index, in the section's geometry, of the point where the instruction applies. */
    public int indexInGeometry;

    /** Metres from the previous instruction to this one. */
    public double distanceFromPreviousInstruction;

    /** The section holding this instruction (set by {@link ItinerarySection#getInstructions()}). */
    public transient ItinerarySection section;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "ItineraryInstruction{" + index + ", " + type + ", " + roadType + ", '" + roadName + "', "
                + distanceFromPreviousInstruction + "m}";
    }
}
