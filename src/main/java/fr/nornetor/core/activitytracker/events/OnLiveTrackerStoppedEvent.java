package fr.nornetor.core.activitytracker.events;

import fr.nornetor.core.navigation.LiveStats;

/**
 * Posted when the live tracker stops, with the statistics of the ride it recorded.
 */
public class OnLiveTrackerStoppedEvent {

    public final LiveStats liveStats;

    public OnLiveTrackerStoppedEvent(LiveStats liveStats) {
        this.liveStats = liveStats;
    }
}
