package fr.nornetor.core.navigation;

import java.io.Serializable;
import java.util.Date;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItinerarySection;

/**
 * Where the rider stands on the itinerary being followed.
 */
public class NavigationProgress implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public Itinerary currentItinerary;

    public ItinerarySection currentSection;

    /** The instruction to follow now. */
    public ItineraryInstruction currentInstruction;

    /** The one after it (null at the end). */
    public ItineraryInstruction nextInstruction;

    /** Metres. */
    public double distanceToNextInstruction;

    /** Metres. */
    public double distanceToArrival;

    /** Seconds. */
    public long timeToArrival;

    public Date estimatedDateOfArrival;

    /** Current speed, km/h. */
    public double speed;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "NavigationProgress{instruction=" + currentInstruction + ", next=" + nextInstruction + ", toNext="
                + distanceToNextInstruction + "m, toArrival=" + distanceToArrival + "m, " + timeToArrival + "s, eta="
                + estimatedDateOfArrival + ", speed=" + speed + '}';
    }
}
