package fr.nornetor.core.cyclability;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoPoint;

/**
 * An intersection (an OpenStreetMap node shared by streets) the user can rate.
 */
public class CyclabilityIntersection implements Serializable {

    /** OpenStreetMap id. */
    public long id;

    /** OpenStreetMap element type ("node"). */
    public String type;

    /** The names of the streets meeting there. */
    public String name;

    public GeoPoint location;

    @Override
    public String toString() {
        return name;
    }
}
