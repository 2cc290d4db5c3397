/*
 * Reacts to the system's boot-completed broadcast by injecting the activity recognition manager
 * and restarting it if it reports itself enabled; any exception raised while handling the
 * broadcast goes to the shared handler instead of escaping the receiver.
 */
package fr.nornetor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.DependencyInjector;

import javax.inject.Inject;

public class BootReceiver extends BroadcastReceiver {

    @Inject protected ActivityRecognitionManager activityRecognitionManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Injection happens only inside this branch, so for any other action the manager field
            // stays unset.
            if (intent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)) {
                DependencyInjector.from(context).inject(this);

                Logs.info(this, "Boot detected");

                onBoot(context);
            }

        } catch (Exception e){
            ExceptionsHandler.handle(e);
        }
    }

    public void onBoot(Context context) {
        // The null check keeps a direct call to onBoot, made without the injection in onReceive,
        // from failing.
        if (activityRecognitionManager != null && activityRecognitionManager.isEnabled()) {
            activityRecognitionManager.restart();
        }
    }
}
