package fr.nornetor.core.itinerary;

import android.content.Context;

import java.io.Serializable;

import fr.nornetor.core.engine.Waypoint;

/**
 * An itinerary the user saved on the server, with what its list shows.
 */
public class SavedItinerary implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String id;

    public String description;

    public Waypoint start;

    public Waypoint end;

    /** Metres. */
    public long distance;

    /** Seconds. */
    public long duration;

    public boolean favorite;

    public Itinerary itinerary;

    // --- METHODS -----------------------------------------------------------------------------------

    /** The itinerary that was saved. */
    public Itinerary getItinerary(Context context) {
        return itinerary;
    }
}
