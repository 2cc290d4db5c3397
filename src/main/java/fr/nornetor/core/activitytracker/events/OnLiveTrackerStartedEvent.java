package fr.nornetor.core.activitytracker.events;

/**
 * Posted when the live tracker starts recording a ride.
 */
public class OnLiveTrackerStartedEvent {
}
