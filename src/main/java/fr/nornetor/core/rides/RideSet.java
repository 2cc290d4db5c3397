package fr.nornetor.core.rides;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.engine.GeoLineString;

/**
 * A set of rides meant to be ridden in order.
 */
public class RideSet implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String title;

    public String description;

    /** Metres. */
    public long distance;

    /** Photo-server path of its picture. */
    public String icon;

    public List<RideSetComposition> rides = new ArrayList<>();

    /** A light line through all its rides. */
    public GeoLineString geometryCondensed;

    // --- METHODS -----------------------------------------------------------------------------------

    public boolean hasIcon() {
        return icon != null && !icon.isEmpty();
    }

    /** Its picture as a photo. */
    public Photo getPhoto() {
        Photo photo = new Photo();
        photo.url = icon;
        photo.title = title;
        return photo;
    }
}
