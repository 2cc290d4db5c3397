package fr.nornetor.core.usertraces.webservices;

import fr.nornetor.core.usertraces.UserTrace;

/**
 * send blocks until the server answered, so it must run off the Android main thread.
 */
public interface UserTraceClient {

    /** True when the server stored the trace; false on a network error or a refusal. */
    boolean send(UserTrace userTrace);
}
