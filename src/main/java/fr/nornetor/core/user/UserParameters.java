/*
 * Plain serializable holder for a user's itinerary settings, read and written through getters and
 * setters with no validation. The speed is stored as given, including zero or negative values, and
 * either code may be null.
 */
package fr.nornetor.core.user;

import java.io.Serializable;

/**
 * The user's itinerary settings: average bike speed (km/h), bike profile and bike type codes.
 */
public class UserParameters implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    protected int averageSpeed;

    /**
     * Null until set or filled from the server.
     */
    protected String profile;

    protected String bikeType;

    // --- METHODS -----------------------------------------------------------------------------------

    public int getAverageSpeed() {
        // Defaults to 0 when the field was never set.
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    @Override
    public String toString() {
        // Lists all three values for logs; a null code prints as 'null'.
        return "UserParameters{averageSpeed=" + averageSpeed + ", profile='" + profile + "', bikeType='" + bikeType + "'}";
    }
}
