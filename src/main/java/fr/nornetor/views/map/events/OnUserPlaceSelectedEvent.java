package fr.nornetor.views.map.events;

import fr.nornetor.core.userplaces.UserPlace;

/**
 * Posted when one of the user's places is picked on the map, given as an object or only by its id.
 */
public class OnUserPlaceSelectedEvent {

    public UserPlace userPlace;
    public String userPlaceId;

    public OnUserPlaceSelectedEvent(UserPlace userPlace) {
        this.userPlace = userPlace;
    }

    public OnUserPlaceSelectedEvent(String userPlaceId) {
        this.userPlaceId = userPlaceId;
    }
}
