/*
 * Posted when a login or registration started without a callback fails, carrying its
 * ClientFailure.
 */
package fr.nornetor.core.account.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

public class OnLoginFailedEvent {

    private ClientFailure failure;

    public OnLoginFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() {
        return failure;
    }
}
