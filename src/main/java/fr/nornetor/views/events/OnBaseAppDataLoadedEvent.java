package fr.nornetor.views.events;

/**
 * Posted once the app's base data (places, parkings, POIs, reports, rides...) has been loaded again.
 */
public class OnBaseAppDataLoadedEvent {
}
