package fr.nornetor.core.cyclability;

import java.io.Serializable;
import java.util.List;

import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.engine.GeoPoint;

/**
 * A street (an OpenStreetMap way) the user can rate.
 */
public class CyclabilityStreet implements Serializable {

    /** OpenStreetMap id. */
    public long id;

    /** OpenStreetMap element type ("way"). */
    public String type;

    public String name;

    /** Its point nearest to where it was looked for. */
    public GeoPoint location;

    public GeoLineString linestring;

    public List<GeoPoint> getPoints() {
        return linestring;
    }

    @Override
    public String toString() {
        return name;
    }
}
