/*
 * Carries the ClientFailure of a failed request for the user's reports; it is set in the
 * constructor and read through getFailure.
 */
package fr.nornetor.core.reports.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

public class GetUserReportsFailedEvent {

    private ClientFailure failure;

    public GetUserReportsFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() {
        return failure;
    }
}
