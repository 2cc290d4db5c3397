package fr.nornetor.core.geolocation.history.repositories;

import android.location.Location;

import fr.nornetor.core.geolocation.history.LocationEvent;

import java.util.List;

/**
 * The fixes recorded while a ride is tracked, kept until they are turned into user traces.
 * Recording is switched on and off with enable()/disable(); both the switch and the fixes outlive
 * the process.
 */
public interface LocationEventRepository {

    boolean isEnabled();

    void enable();

    void disable();

    /** Records a fix and gives the stored event. */
    LocationEvent addFromLocation(Location location);

    /** Every recorded event, oldest first. */
    List<LocationEvent> all();

    long count();

    /** The oldest event, or null. */
    LocationEvent getFirst();

    /** The newest event, or null. */
    LocationEvent getLast();

    void clear();
}
