/*
 * Holds a user's remark on one itinerary: the itinerary's id, free text and an email. Neither
 * constructor sets id, and the no-argument one leaves every field null.
 */
package fr.nornetor.core.itinerary;

import java.io.Serializable;

/**
 * A user's remark about an itinerary ("unfriendly itinerary"), sent to the server.
 */
public class ItineraryFeedback implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String id;

    public String itineraryId;

    public String description;

    public String email;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public ItineraryFeedback() {
    }

    /**
     * Builds a remark before it has an id of its own.
     */
    public ItineraryFeedback(String itineraryId, String description, String email) {
        this.itineraryId = itineraryId;
        this.description = description;
        this.email = email;
    }
}
