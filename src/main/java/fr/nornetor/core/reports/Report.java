package fr.nornetor.core.reports;

import com.raizlabs.android.dbflow.structure.BaseModel;

import org.joda.time.DateTime;

import java.io.Serializable;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.engine.GeoPoint;

/**
 * A report (danger, roadwork, facility...) at a place. Stored locally until the server accepts it: a report
 * whose {@link #created} is null has not been sent yet.
 */
public class Report extends BaseModel implements Serializable, Reportable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    /** Ratings go from 1 (unfriendly) to 5 (friendly); 0 means none. */
    public static final int RATING_FRIENDLY_MIN = 4;
    public static final int RATING_UNFRIENDLY_MAX = 2;

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public DateTime created;

    public String creator;

    public long reportTypeId;

    public String description;

    public String address;

    public double latitude;

    public double longitude;

    /** Local path of the photo taken with the report, if any. */
    public String photo;

    /** Id of the itinerary being followed when the report was made, if any. */
    public String computedRouteId;

    public int rating;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public Report() {
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public boolean hasPhoto() {
        return photo != null && !photo.isEmpty();
    }

    public Photo toPhoto() {
        Photo aPhoto = new Photo();
        aPhoto.url = photo;
        aPhoto.title = description;
        return aPhoto;
    }

    @Override
    public String getFormattedCreated() {
        return created == null ? "" : created.toString("d MMMM yyyy");
    }

    @Override
    public boolean isFriendly() {
        return rating >= RATING_FRIENDLY_MIN;
    }

    @Override
    public boolean isUnfriendly() {
        return rating > 0 && rating <= RATING_UNFRIENDLY_MAX;
    }

    @Override
    public String toString() {
        return "Report{id=" + id + ", created=" + created + ", reportTypeId=" + reportTypeId + ", description='" + description
                + "', address='" + address + "', latitude=" + latitude + ", longitude=" + longitude + ", photo='" + photo
                + "', computedRouteId='" + computedRouteId + "'}";
    }
}
