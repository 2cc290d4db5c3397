/*
 * Uploads locally stored traces on one background thread. Each uploadUserTraces call queues a pass
 * that reads the unsynced traces from the repository and sends them one by one through the
 * blocking UserTraceClient. A trace the server accepts is prepended to a text log kept in Prefs
 * and then deleted from the repository. A refused trace stays for a later pass. Any exception is
 * handed to ExceptionsHandler, which ends that pass but not the executor.
 */
package fr.nornetor.core.usertraces.managers;

import android.content.Context;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.usertraces.webservices.UserTraceClient;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the stored traces to the server off the main thread, one at a time; a trace the server
 * took is forgotten, one it did not take waits for the next upload.
 */
public class SimpleUserTraceManager implements UserTraceManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private Context context;
    private AccountManager accountManager;
    private UserTraceClient userTraceClient;
    private UserTraceRepository userTraceRepository;

    /** One upload at a time, in the order they were asked */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleUserTraceManager(Context context, AccountManager accountManager, UserTraceClient userTraceClient, UserTraceRepository userTraceRepository) {
        this.context = context;
        this.accountManager = accountManager;
        this.userTraceClient = userTraceClient;
        this.userTraceRepository = userTraceRepository;
    }

    // --- UPLOAD ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void uploadUserTraces() {
        // Returns at once. Two calls run back to back, and the second pass finds only what the
        // first left.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private void upload() {
        try {
            List<UserTrace> userTracesToSync = userTraceRepository.allNotSynced();
            // Null and empty both end the pass with just a warning.
            if (userTracesToSync == null || userTracesToSync.isEmpty()) {
                Logs.warn(this, "No user trace to upload");
                return;
            }
            // Traces are sent whether or not a user is signed in; the connection state is only
            // logged.
            Logs.info(this, userTracesToSync.size() + " user traces to upload, user connected: " + accountManager.isUserConnected());
            for (UserTrace userTrace : userTracesToSync) {
                // send blocks on the network, which is why the pass runs on the executor thread
                // and never on the caller's.
                if (userTraceClient.send(userTrace)) {
                    // the same account of uploaded traces as the uploader service keeps
                    String userTracesUploaded = Prefs.getString(context, "user_traces_valid_and_uploaded");
                    // The newest line goes first. For example, a trace "Ride" with 120 points,
                    // 3400 m and 900 s adds "Ride (120pts, 3400m, 900s)" above the earlier lines.
                    userTracesUploaded = userTrace.title + " (" + userTrace.geometry.size() + "pts, " + userTrace.distance + "m, " + userTrace.duration + "s)\n" + userTracesUploaded;
                    Prefs.editString(context, "user_traces_valid_and_uploaded", userTracesUploaded);
                    // The trace is deleted only after its log line is written.
                    userTraceRepository.removeNotSynced(userTrace);
                }
            }
        } catch (Exception e) {
            // The exception ends this pass, so traces not yet reached wait for the next call.
            ExceptionsHandler.handle(e);
        }
    }
}
