package fr.nornetor.views.events;

/**
 * Asks for a saved (favourite) itinerary to be deleted.
 */
public class DeleteSavedItineraryEvent {

    public final String savedItineraryId;

    public DeleteSavedItineraryEvent(String savedItineraryId) {
        this.savedItineraryId = savedItineraryId;
    }
}
