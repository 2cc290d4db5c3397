/*
 * Carries the ClientFailure of a failed report-type request; it is set in the constructor and read
 * through getFailure.
 */
package fr.nornetor.core.reports.webservices.events;

import fr.nornetor.core.common.webservices.ClientFailure;

public class GetReportTypesFailedEvent {

    private ClientFailure failure;

    public GetReportTypesFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() {
        return failure;
    }
}
