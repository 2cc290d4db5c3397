package fr.nornetor.core.views.search;

/**
 * A place offered while the user types an address: the id to ask its details with, and the text shown.
 */
public class AutoCompleteResult {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String placeId;

    public String description;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public AutoCompleteResult(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return description;
    }
}
