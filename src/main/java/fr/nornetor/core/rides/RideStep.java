package fr.nornetor.core.rides;

import java.io.Serializable;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.engine.GeoPoint;

/**
 * A place worth a stop on a ride.
 */
public class RideStep implements Serializable {

    public String title;

    public String description;

    public GeoPoint geoPoint;

    public Photo photo;

    public boolean hasPhoto() {
        return photo != null && photo.url != null && !photo.url.isEmpty();
    }

    public Photo getPhoto() {
        return photo;
    }

    /** Photo-server path of its photo (null without photo). */
    public String getPhotoUrl() {
        return photo == null ? null : photo.url;
    }
}
