package fr.nornetor.views.map.events;

/**
 * Posted when the user goes back to the ride being recorded.
 */
public class OnBackToLiveTrackerEvent {
}
