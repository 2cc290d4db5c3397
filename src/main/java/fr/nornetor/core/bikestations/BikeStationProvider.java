package fr.nornetor.core.bikestations;

import java.io.Serializable;

/**
 * A shared-bike system: the operator of some bike stations ({@link BikeStation#providerId}).
 */
public class BikeStationProvider implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String name;

    /** Its web site. */
    public String url;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "BikeStationProvider{id=" + id + ", name='" + name + "'}";
    }
}
