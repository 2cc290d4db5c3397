/*
 * Uploads user traces stored as not synced, but only when the user has turned on saving them in
 * preferences, and keeps a running text log of what was uploaded. Each successful send first
 * prepends a summary line to a stored string and then removes the trace from the pending list.
 * Sends that fail leave the trace pending for a later run. start() queues the work through the
 * generated UserTraceUploaderService_ class.
 */
package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.androidannotations.annotations.EIntentService;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.usertraces.webservices.UserTraceClient;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseIntentService;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

@EIntentService
public class UserTraceUploaderService extends BaseIntentService
{
    //<editor-fold desc="Injects">
    @Inject
    protected UserTraceClient userTraceClient;
    @Inject
    protected AccountManager accountManager;
    @Inject
    protected UserTraceRepository userTraceRepository;
    //</editor-fold>

    public UserTraceUploaderService()
    {
        // IntentService uses this name for its worker thread.
        super(UserTraceUploaderService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    public static void start(Context context)
    {
        UserTraceUploaderService_.intent(context).start();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // The preference key itself is read from a string resource; when the preference is
            // false, nothing is sent and pending traces stay stored.
            if (Prefs.getBoolean(context, context.getString(R.string.prefs_user_traces_enable_save_value)))
            {
                List<UserTrace> userTracesToSync = userTraceRepository.allNotSynced();
                if (userTracesToSync != null && !userTracesToSync.isEmpty())
                {
                    for (UserTrace userTraceToSync : userTracesToSync)
                    {
                        Logs.info(context, "UserTrace will be uploaded : " + userTraceToSync);

                        boolean isSuccess = userTraceClient.send(userTraceToSync);

                        if (isSuccess)
                        {
                            String userTracesUploaded = Prefs.getString(context, "user_traces_valid_and_uploaded");
                            // Newest entries go first. A trace titled Ride with 120 geometry
                            // points, 850 m and 300 s adds the line Ride (120pts, 850m, 300s) in
                            // front of the earlier text.
                            userTracesUploaded = userTraceToSync.title + " (" + userTraceToSync.geometry.size() + "pts, " + userTraceToSync.distance + "m, " + userTraceToSync.duration + "s)\n" + userTracesUploaded;
                            Prefs.editString(context, "user_traces_valid_and_uploaded", userTracesUploaded);

                            // The trace leaves the pending list only after its log line has been
                            // written.
                            userTraceRepository.removeNotSynced(userTraceToSync);
                        }
                    }
                }
                else
                {
                    Logs.warn(context, "No user trace to upload");
                }
            }
            else
            {
                Logs.warn(context, "UserTraces will not be uploaded : save not enabled");
            }
        }
        catch (Exception e)
        {
            // Any exception ends this intent's work, and traces not yet reached stay pending.
            ExceptionsHandler.handle(e);
        }
    }
}
