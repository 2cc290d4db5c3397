package fr.nornetor.views.acounts.exceptions;

import fr.nornetor.core.common.webservices.ClientFailure;

/**
 * An account creation the backend refused or could not answer.
 */
public class SignUpFailedException extends Exception {

    public SignUpFailedException(ClientFailure failure) {
        super("Sign up failed: " + failure);
    }
}
