/*
 * Contract for a live tracking session: starting, stopping, querying its state, saving recorded
 * events as traces and reading live statistics.
 */
package fr.nornetor.core.activitytracker.managers;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.navigation.LiveStats;

public interface LiveTrackerManager {

    void start();
    void startFromNavigation(Itinerary itinerary);
    void stop();
    boolean isStarted();

    void createUserTracesFromLocationEvents();
    LiveStats getCurrentLiveStats();
}
