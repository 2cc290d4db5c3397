package fr.nornetor.core.itinerary.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.ItineraryFeedback;

/**
 * Reports an unfriendly itinerary. The e-mail is needed only when no user is signed in.
 */
public interface ItineraryFeedbackClient {

    void sendItineraryFeedback(String itineraryId, String description, String email, NornetorCallback<ItineraryFeedback> callback);
}
