package fr.nornetor.core.pois;

import org.joda.time.DateTime;

import java.io.Serializable;

import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.PhotoList;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * A point of interest (shop, place to visit, event...), in one or more categories.
 */
public class Poi implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String title;

    public String description;

    public String address;

    public String phone;

    public String web;

    public double latitude;

    public double longitude;

    /** Ids of its categories. */
    public IdList categories;

    /** Ids of its labels. */
    public IdList labels;

    public PhotoList photos;

    /** For an event: when it starts and ends. */
    public DateTime startDate;

    public DateTime endDate;

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public boolean hasPhoto() {
        return photos != null && !photos.isEmpty();
    }

    /** Photo-server path of the first photo (null without photo). */
    public String getMainPhotoThumbnail() {
        return hasPhoto() ? photos.get(0).url : null;
    }

    public GeoAddress toGeoAddress() {
        GeoAddress geoAddress = new GeoAddress(title, latitude, longitude);
        geoAddress.address = address;
        geoAddress.type = GeoAddress.Type.POI;
        geoAddress.typeId = String.valueOf(id);
        return geoAddress;
    }

    @Override
    public String toString() {
        return "Poi{id=" + id + ", title='" + title + "', categories=" + categories + '}';
    }
}
