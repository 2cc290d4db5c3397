/*
 * Bus event carrying the ClientFailure of an account removal the server did not accept.
 */
package fr.nornetor.core.user.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

public class OnRemoveAccountFailedEvent {

    private ClientFailure failure;

    public OnRemoveAccountFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() {
        return failure;
    }
}
