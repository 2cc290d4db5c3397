/*
 * Fetches the server's ride sets; the list arrives through the callback, not as a return value.
 */
package fr.nornetor.core.rides.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.rides.RideSet;

import java.util.List;

/**
 * The ride sets.
 */
public interface RideSetClient {

    void getRideSets(NornetorCallback<List<RideSet>> callback);
}
