package fr.nornetor.core.usertraces.managers;

/**
 * The traces recorded during rides, sent to the server for the signed-in user.
 */
public interface UserTraceManager {

    /** Sends the stored traces not sent yet */
    void uploadUserTraces();
}
