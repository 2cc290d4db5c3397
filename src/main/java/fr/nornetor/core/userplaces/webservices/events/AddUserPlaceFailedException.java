package fr.nornetor.core.userplaces.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

/**
 * Reported when the backend refused or missed a new user place.
 */
public class AddUserPlaceFailedException extends Exception {

    public AddUserPlaceFailedException(ClientFailure failure) {
        super(String.valueOf(failure));
    }
}
