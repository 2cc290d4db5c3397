/*
 * Holds one recorded trip, built from a time-ordered list of location events, and stores it as a
 * database model. The list constructor works out every summary value from the events: start, end,
 * title, duration and distance, plus one time, speed and position per event. The validity checks
 * then decide whether the trace is long enough to keep, and isSynced reports whether a created
 * stamp has been set.
 */
package fr.nornetor.core.usertraces;

import com.raizlabs.android.dbflow.structure.BaseModel;

import fr.nornetor.core.common.DateTimeList;
import fr.nornetor.core.common.DoubleList;
import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.utils.DateTimes;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class UserTrace extends BaseModel implements Serializable {

    public  long id;


    public  DateTime created;

    public  String computedRouteId;

    public  String title;

    public  long distance;

    public  long duration;

    public DateTime startDateTime;

    public DateTime endDateTime;

    public GeoLineString geometry;

    public DoubleList speeds;

    public DateTimeList datetimes;


    public UserTrace() {

    }


    /**
     * Needs a non-empty list ordered by time, because the first and last elements give the start
     * and end. An empty list throws from get(0). A single event gives zero duration and zero
     * distance. The title shows only the end time when both ends fall on the same day, and
     * otherwise also shows the end's day and month.
     */
    public UserTrace(List<LocationEvent> geoLocations) {
        this.startDateTime =  geoLocations.get(0).created;
        this.endDateTime =  geoLocations.get(geoLocations.size()-1).created;
        this.title = this.startDateTime.toString("dd MMM HH:mm") + " - ";
        this.title +=  DateTimes.isSameDay(startDateTime, endDateTime) ? this.endDateTime.toString("HH:mm") : this.endDateTime.toString("dd MMM HH:mm");
        // Whole seconds, truncated: events 330 500 ms apart give a duration of 330.
        this.duration = (this.endDateTime.getMillis() - this.startDateTime.getMillis() ) / 1000;


        this.datetimes = new DateTimeList();
        this.speeds = new DoubleList();
        this.geometry = new GeoLineString();
        double meters = 0;
        LocationEvent lastHistory = null;
        // The three lists each get one entry per event, in the same order, so index i in each list
        // describes the same point.
        for (LocationEvent geoLocation : geoLocations) {
            this.datetimes.add(geoLocation.created);
            this.speeds.add((double)geoLocation.getSpeed());
            this.geometry.add(geoLocation.location);

            if (lastHistory != null) {
                // Sum of straight segments between consecutive events, kept in metres with their
                // fractions; only the total is cut to whole metres.
                meters += lastHistory.location.distanceTo(geoLocation.location);
            }
            lastHistory = geoLocation;
        }
        this.distance = (long) meters;
    }

    public boolean isValid() {
        // All three checks must pass. The tests run in order and stop at the first one that fails.
        return isValidGeometry() && isValidDistance() && isValidDuration();
    }

    public boolean isValidGeometry() {
        return (geometry != null && geometry.size() >= 2);
    }

    public boolean isValidDistance() {
        // The test is strict, so a trace of exactly 100 m is rejected.
        return (distance > 100);
    }

    public boolean isValidDuration() {
        // The test is strict, so a trace lasting exactly 60 s is rejected.
        return (duration > 60);
    }

    @Override
    public String toString() {
        return "UserTrace{" +
                "created=" + created +
                ", id='" + computedRouteId + '\'' +
                ", title='" + title + '\'' +
                ", distance=" + distance +
                ", duration=" + duration +
                ", startDateTime=" + startDateTime +
                ", isSynced=" + this.isSynced() +
                ", endDateTime=" + endDateTime +
                ", geometry=" + (geometry == null ? null : geometry.size()) +
                ", speeds=" + (speeds == null ? null : speeds.size()) +
                ", datetimes=" + (datetimes == null ? null : datetimes.size()) +
                '}';
    }

    public boolean isSynced() {
        return this.created != null;
    }
}
