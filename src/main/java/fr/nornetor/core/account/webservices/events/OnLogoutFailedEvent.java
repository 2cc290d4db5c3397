/*
 * Posted when logout fails with anything but UNAUTHORIZED; the user and the token stay stored.
 */
package fr.nornetor.core.account.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

public class OnLogoutFailedEvent {

    private ClientFailure failure;

    public OnLogoutFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() {
        return failure;
    }
}
