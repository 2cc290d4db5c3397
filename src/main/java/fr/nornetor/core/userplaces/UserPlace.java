package fr.nornetor.core.userplaces;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;

/**
 * One of the user's places (home, work, favourite), as stored on the server. An id of 0 means not stored yet.
 */
public class UserPlace implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public UserPlaceType type = UserPlaceType.OTHER;

    public String title;

    public String address;

    public double latitude;

    public double longitude;

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    /** The place as an address to pick: home, work or favourite, keeping this place's id. */
    public GeoAddress toGeoAddress() {
        GeoAddress geoAddress = new GeoAddress(title, latitude, longitude);
        geoAddress.address = address;
        geoAddress.type = type == UserPlaceType.HOME ? GeoAddress.Type.HOME
                : type == UserPlaceType.WORK ? GeoAddress.Type.WORK : GeoAddress.Type.FAVORITE;
        geoAddress.typeId = String.valueOf(id);
        return geoAddress;
    }

    /**
     * The place an address stands for: its point, title and address; for an address made from a user place,
     * that place's type and id too (else a new favourite).
     */
    public static UserPlace fromGeoAddress(GeoAddress geoAddress) {
        UserPlace userPlace = new UserPlace();
        userPlace.title = geoAddress.title;
        userPlace.address = geoAddress.address;
        if (geoAddress.hasGeoLocation()) {
            userPlace.latitude = geoAddress.latitude;
            userPlace.longitude = geoAddress.longitude;
        }
        if (geoAddress.isFavorite()) {
            userPlace.type = geoAddress.isHome() ? UserPlaceType.HOME : geoAddress.isWork() ? UserPlaceType.WORK : UserPlaceType.OTHER;
            if (geoAddress.typeId != null) {
                userPlace.id = Long.parseLong(geoAddress.typeId);
            }
        }
        return userPlace;
    }

    @Override
    public String toString() {
        return "UserPlace{id=" + id + ", " + type + ", title='" + title + "', address='" + address + "', " + latitude + ", " + longitude + '}';
    }
}
