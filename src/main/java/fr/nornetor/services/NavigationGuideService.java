package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.navigation.NavigationFeedBackManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseService;

import javax.inject.Inject;

/**
 * Hosts a navigation: started with the itinerary to follow, it starts the guidance and keeps the
 * feed-backs (notifications, vibrations, voice guide) following it until the navigation stops; it
 * then stops itself. The ride is recorded along (live tracker started from the navigation, with
 * the itinerary's id) unless a recording already runs, and that recording ends with the navigation.
 */
public class NavigationGuideService extends BaseService {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static final String EXTRA_ITINERARY = "extra_itinerary";
    /** Developer simulation: only the simulated locations are followed */
    public static final String EXTRA_SIMULATED = "extra_simulated";

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected NavigationManager navigationManager;
    @Inject protected NavigationFeedBackManager feedBackManager;
    @Inject protected LiveTrackerManager liveTrackerManager;

    /** The live tracker was started by this navigation */
    private boolean recording = false;

    // --- START -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void start(Context context, Itinerary itinerary, boolean simulated) {
        Intent intent = new Intent(context, NavigationGuideService.class);
        intent.putExtra(EXTRA_ITINERARY, (Parcelable) itinerary);
        intent.putExtra(EXTRA_SIMULATED, simulated);
        context.startService(intent);
    }

    // --- LIFECYCLE ---------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Itinerary itinerary = intent != null ? intent.getParcelableExtra(EXTRA_ITINERARY) : null;
        if (itinerary == null) {
            // Restarted by the system without its itinerary: nothing to guide.
            Logs.warn(this, "No itinerary to navigate");
            stopSelf();
        } else {
            navigationManager.startNavigation(itinerary, intent.getBooleanExtra(EXTRA_SIMULATED, false));
            if (!liveTrackerManager.isStarted()) {
                liveTrackerManager.startFromNavigation(itinerary);
                recording = true;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        if (recording && liveTrackerManager.isStarted()) {
            liveTrackerManager.stop();
        }
        recording = false;
        stopSelf();
    }
}
