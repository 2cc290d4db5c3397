package fr.nornetor.core.itinerary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bike settings of a bike section, and for a shared bike the stations where it is taken and left.
 */
public class ItinerarySectionBikeDetails implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    /** "REGULAR" or "SHARED". */
    public String bikeType;

    /** Rider profile code. */
    public String profile;

    /** km/h. */
    public int averageSpeed;

    public BikeStations bikeStations;

    // --- INNER CLASSES -----------------------------------------------------------------------------

    /** The stations of a shared-bike section: where the bike is taken and where it is left. */
    public static class BikeStations implements Serializable {
        public BikeStationChoice from;
        public BikeStationChoice to;
    }

    /** The station chosen (its id, 0 for none) and the other stations nearby. */
    public static class BikeStationChoice implements Serializable {
        public long selected;
        public List<Long> near = new ArrayList<>();
    }
}
