package fr.nornetor.core.navigation;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * Figures of the ride being recorded (or just ended): distance, duration, speeds, climb and calories.
 */
public class LiveStats implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    /** Metres. */
    public long distance;

    /** Seconds. */
    public long duration;

    /** Latest speed, km/h. */
    public double realSpeed;

    /** Mean speed, km/h. */
    public double avgSpeed;

    /** Metres climbed. */
    public double verticalGain;

    public double calories;

    public DateTime startDateTime;

    public DateTime endDateTime;

    /** Id of the itinerary followed meanwhile, if any. */
    public String itineraryId;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "LiveStats{distance=" + distance + ", duration=" + duration + ", realSpeed=" + realSpeed + ", avgSpeed=" + avgSpeed
                + ", verticalGain=" + verticalGain + ", calories=" + calories + ", start=" + startDateTime + ", end=" + endDateTime + '}';
    }
}
