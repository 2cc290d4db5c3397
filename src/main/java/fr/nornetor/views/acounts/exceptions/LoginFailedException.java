package fr.nornetor.views.acounts.exceptions;

import fr.nornetor.core.common.webservices.ClientFailure;

/**
 * A login the backend refused or could not answer.
 */
public class LoginFailedException extends Exception {

    public LoginFailedException(ClientFailure failure) {
        super("Login failed: " + failure);
    }
}
