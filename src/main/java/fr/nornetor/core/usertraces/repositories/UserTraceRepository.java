package fr.nornetor.core.usertraces.repositories;

import fr.nornetor.core.usertraces.UserTrace;

import java.util.List;

/**
 * Local storage of the recorded traces until the server has them.
 */
public interface UserTraceRepository {

    void save(UserTrace userTrace);

    /** Traces not accepted by the server yet (no created date). */
    List<UserTrace> allNotSynced();

    /** Forgets a trace once it is sent. */
    void removeNotSynced(UserTrace userTrace);
}
