package fr.nornetor.core.activitytracker.events;

import fr.nornetor.core.navigation.LiveStats;

/**
 * Posted with the ride's statistics each time the live tracker gets a new location.
 */
public class LiveTrackerStatsUpdatedEvent {

    public final LiveStats liveStats;

    public LiveTrackerStatsUpdatedEvent(LiveStats liveStats) {
        this.liveStats = liveStats;
    }
}
