package fr.nornetor.core.utils;

import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.usertraces.UserTrace;

/**
 * Turns the recorded location events into user traces.
 */
public class UserTraceUtils {

    /** Two events further apart than this belong to two different traces */
    static final long MAX_GAP_MILLIS = 10 * 60 * 1000;

    /**
     * One trace per run of events (in recording order) with no gap of more than 10 minutes
     * between two of them. No events, no trace.
     */
    public static List<UserTrace> fromLocationEvents(List<LocationEvent> locationEvents) {
        List<UserTrace> userTraces = new ArrayList<>();
        List<LocationEvent> run = new ArrayList<>();
        LocationEvent previous = null;
        for (LocationEvent event : locationEvents) {
            if (previous != null && event.created.getMillis() - previous.created.getMillis() > MAX_GAP_MILLIS) {
                userTraces.add(new UserTrace(run));
                run = new ArrayList<>();
            }
            run.add(event);
            previous = event;
        }
        if (!run.isEmpty()) {
            userTraces.add(new UserTrace(run));
        }
        return userTraces;
    }
}
