/*
 * Holds what the itinerary server is asked for: at least two waypoints, one or more transport
 * modes and optional bike settings. Values are set on a Builder through chained calls. build()
 * checks them before copying them into a new request, so changes made to the builder's lists
 * afterwards don't reach the request.
 */
package fr.nornetor.core.itinerary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;

/**
 * What is asked of the itinerary server: the waypoints, the transport modes and, for the bike, the rider's
 * settings. Built with {@link Builder}.
 */
public class ItineraryRequest implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public List<Waypoint> waypoints;

    /**
     * Never empty on a request made by build(), but the codes themselves are not checked.
     */
    public List<String> transportModes;

    /** km/h, null when not given. */
    public Integer bikeAverageSpeed;

    /**
     * Null when not given. build() does not check it against any list of codes.
     */
    public String bikeType;

    public String bikeProfile;

    // --- BUILDER -----------------------------------------------------------------------------------

    public static class Builder {

        /**
         * All start null. build() rejects missing waypoints or modes, while null bike settings
         * pass through as they are.
         */
        protected List<Waypoint> waypoints;
        protected List<String> transportModes;
        protected Integer bikeAverageSpeed;
        protected String bikeType;
        protected String bikeProfile;

        public Builder waypoints(List<Waypoint> waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Builder transportModes(List<String> transportModes) {
            this.transportModes = transportModes;
            return this;
        }

        /**
         * The int is boxed into the Integer field, so a speed set here is never null, while a
         * speed never set stays null.
         */
        public Builder bikeAverageSpeed(int bikeAverageSpeed) {
            this.bikeAverageSpeed = bikeAverageSpeed;
            return this;
        }

        public Builder bikeType(String bikeType) {
            this.bikeType = bikeType;
            return this;
        }

        public Builder bikeProfile(String bikeProfile) {
            this.bikeProfile = bikeProfile;
            return this;
        }

        /**
         * @throws RequestBuidlerException with fewer than two waypoints, a missing waypoint or no transport mode
         */
        public ItineraryRequest build() throws RequestBuidlerException {
            // Both null and a single waypoint fail here, e.g. a list holding only a departure.
            if (waypoints == null || waypoints.size() < 2) {
                throw new RequestBuidlerException("An itinerary needs at least a departure and an arrival");
            }
            // Checked before anything is copied, so a null entry stops the build and no request is
            // made.
            for (Waypoint waypoint : waypoints) {
                if (waypoint == null) {
                    throw new RequestBuidlerException("A waypoint is missing");
                }
            }
            if (transportModes == null || transportModes.isEmpty()) {
                throw new RequestBuidlerException("No transport mode");
            }
            ItineraryRequest request = new ItineraryRequest();
            // New lists, so adding to or clearing the builder's lists later leaves this request
            // unchanged; the Waypoint objects themselves are shared, not copied.
            request.waypoints = new ArrayList<>(waypoints);
            request.transportModes = new ArrayList<>(transportModes);
            request.bikeAverageSpeed = bikeAverageSpeed;
            request.bikeType = bikeType;
            request.bikeProfile = bikeProfile;
            return request;
        }
    }

    /**
     * A null bike setting shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ItineraryRequest{waypoints=" + waypoints + ", transportModes=" + transportModes + ", bikeAverageSpeed="
                + bikeAverageSpeed + ", bikeType='" + bikeType + "', bikeProfile='" + bikeProfile + "'}";
    }
}
