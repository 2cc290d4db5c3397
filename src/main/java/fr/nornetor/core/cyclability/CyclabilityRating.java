/*
 * Holds one rating as exchanged with the backend, together with the rated OpenStreetMap element's
 * id, type, name, point and, for a street, its line. The osmType field decides which view applies.
 * getAsIntersection and getAsStreet each copy those element fields into a new object, and the
 * Reportable methods turn the score and creation time into display values.
 */
package fr.nornetor.core.cyclability;

import org.joda.time.DateTime;

import java.io.Serializable;

import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.reports.Reportable;

/**
 * A user's rating of how good a street or an intersection is for cycling (1 = unfriendly ... 5 = friendly).
 */
public class CyclabilityRating implements Serializable, Reportable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final String OSM_TYPE_INTERSECTION = "node";

    /**
     * Scores 4 and 5 count as friendly and 1 and 2 as unfriendly; 3 is neither.
     */
    public static final int RATING_FRIENDLY_MIN = 4;
    public static final int RATING_UNFRIENDLY_MAX = 2;

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public int rating;

    public String comment;

    public String creator;

    public DateTime created;

    /** The rated OpenStreetMap element. */
    public long osmId;

    public String osmType;

    public String osmName;

    public GeoPoint geo_point;

    /** The street's line (none for an intersection). */
    public GeoLineString linestring;

    // --- METHODS -----------------------------------------------------------------------------------

    public boolean isIntersection() {
        // Compares against the constant first, so a null osmType gives false rather than an
        // exception.
        return OSM_TYPE_INTERSECTION.equals(osmType);
    }

    public CyclabilityIntersection getAsIntersection() {
        CyclabilityIntersection intersection = new CyclabilityIntersection();
        intersection.id = osmId;
        intersection.type = osmType;
        intersection.name = osmName;
        intersection.location = geo_point;
        return intersection;
    }

    public CyclabilityStreet getAsStreet() {
        CyclabilityStreet street = new CyclabilityStreet();
        street.id = osmId;
        street.type = osmType;
        street.name = osmName;
        street.location = geo_point;
        street.linestring = linestring;
        return street;
    }

    @Override
    public String getFormattedCreated() {
        // A null creation time gives an empty string; the month name follows the default locale.
        return created == null ? "" : created.toString("d MMMM yyyy");
    }

    @Override
    public boolean isFriendly() {
        return rating >= RATING_FRIENDLY_MIN;
    }

    @Override
    public boolean isUnfriendly() {
        // The rating > 0 test keeps an unset score of 0 from counting as unfriendly.
        return rating > 0 && rating <= RATING_UNFRIENDLY_MAX;
    }

    @Override
    public String toString() {
        return "CyclabilityRating{id=" + id + ", rating=" + rating + ", osm=" + osmType + "/" + osmId + " '" + osmName + "'}";
    }
}
