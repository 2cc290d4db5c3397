package fr.nornetor.core.itinerary;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.Waypoint;

/**
 * A computed route through {@link #waypoints}, made of sections (one per transport mode or bike), as the server
 * returns it. Parcelled through Java serialization.
 */
public class Itinerary implements Serializable, Parcelable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String id;

    /** Departure, steps, then arrival. */
    public List<Waypoint> waypoints = new ArrayList<>();

    public List<ItinerarySection> sections = new ArrayList<>();

    /** Box holding the whole route. */
    public Bounds bounds;

    /** Lengths in metres. */
    public Distances distances = new Distances();

    /** Total duration in seconds. */
    public long duration;

    // --- INNER CLASSES -----------------------------------------------------------------------------

    public static class Distances implements Serializable {

        /** Whole route, in metres. */
        public long total;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public Waypoint getDeparture() {
        return waypoints.isEmpty() ? null : waypoints.get(0);
    }

    public Waypoint getArrival() {
        return waypoints.isEmpty() ? null : waypoints.get(waypoints.size() - 1);
    }

    /** The waypoints between departure and arrival. */
    public List<Waypoint> getSteps() {
        if (waypoints.size() <= 2) {
            return new ArrayList<>();
        }
        return new ArrayList<>(waypoints.subList(1, waypoints.size() - 1));
    }

    @Override
    public String toString() {
        return "Itinerary{id='" + id + "', waypoints=" + waypoints + ", sections=" + sections.size()
                + ", distance=" + (distances != null ? distances.total : null) + ", duration=" + duration + '}';
    }

    // --- PARCELABLE --------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Itinerary> CREATOR = new Creator<Itinerary>() {
        @Override
        public Itinerary createFromParcel(Parcel in) {
            return (Itinerary) in.readSerializable();
        }

        @Override
        public Itinerary[] newArray(int size) {
            return new Itinerary[size];
        }
    };
}
