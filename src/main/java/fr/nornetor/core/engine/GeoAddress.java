package fr.nornetor.core.engine;

import android.content.Context;

import java.io.Serializable;

import fr.geoveloparis.R;

/**
 * A place the user can pick: a point and/or a postal address, with a title.
 * It may stand for the user's current location (resolved when used), a bike station, a ride, a poi or one of
 * the user's places (home, work, favourite): {@link #type} tells which, {@link #typeId} holds that object's id.
 */
public class GeoAddress implements Serializable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public enum Type {
        ADDRESS, CURRENT_LOCATION, BIKE_STATION, RIDE, POI, HOME, WORK, FAVORITE
    }

    // --- FIELDS ------------------------------------------------------------------------------------

    public String title;

    public String address;

    /** Null when the place has no known location (e.g. a text-only address). */
    public Double latitude;

    public Double longitude;

    public Type type = Type.ADDRESS;

    public String typeId;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public GeoAddress() {
    }

    public GeoAddress(GeoPoint point) {
        this("", point);
    }

    public GeoAddress(String title, GeoPoint point) {
        this(title, point.getLatitude(), point.getLongitude());
    }

    public GeoAddress(String title, double latitude, double longitude) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The user's current location, resolved when it is used. */
    public static GeoAddress currentLocation() {
        GeoAddress geoAddress = new GeoAddress();
        geoAddress.type = Type.CURRENT_LOCATION;
        return geoAddress;
    }

    /** A place still to be chosen: neither location nor address. */
    public static GeoAddress getEmpty() {
        return new GeoAddress();
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Text naming the place: the current-location label, else the title, else the address (else "").
     */
    public String getTitle(Context context) {
        if (isCurrentLocation()) {
            return context.getString(R.string.geoaddress_current_location);
        } else if (hasTitle()) {
            return title;
        } else if (hasAddress()) {
            return address;
        }
        return "";
    }

    public boolean hasTitle() {
        return title != null && !title.trim().isEmpty();
    }

    public boolean hasAddress() {
        return address != null && !address.trim().isEmpty();
    }

    public boolean hasGeoLocation() {
        return latitude != null && longitude != null;
    }

    /** A located point whose address is not known yet. */
    public boolean needReverseGeocoding(Context context) {
        return !isCurrentLocation() && hasGeoLocation() && !hasAddress();
    }

    /** Usable as an itinerary step: located, or the current location. */
    public boolean isValid() {
        return isCurrentLocation() || hasGeoLocation();
    }

    public GeoPoint toGeoPoint() {
        return hasGeoLocation() ? new GeoPoint(latitude, longitude) : null;
    }

    public boolean isCurrentLocation() {
        return type == Type.CURRENT_LOCATION;
    }

    public boolean isBikeStation() {
        return type == Type.BIKE_STATION;
    }

    public boolean isRide() {
        return type == Type.RIDE;
    }

    public boolean isPoi() {
        return type == Type.POI;
    }

    public boolean isHome() {
        return type == Type.HOME;
    }

    public boolean isWork() {
        return type == Type.WORK;
    }

    /** One of the user's places (home and work included). */
    public boolean isFavorite() {
        return type == Type.FAVORITE || type == Type.HOME || type == Type.WORK;
    }

    public String getIdBikeStation() {
        return isBikeStation() ? typeId : null;
    }

    public String getIdRide() {
        return isRide() ? typeId : null;
    }

    public String getIdPoi() {
        return isPoi() ? typeId : null;
    }

    @Override
    public String toString() {
        return "GeoAddress{type=" + type + (typeId != null ? "#" + typeId : "") + ", title='" + title + "', address='"
                + address + "', latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
