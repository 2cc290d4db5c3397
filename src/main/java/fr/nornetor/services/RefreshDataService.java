/*
 * Runs one background pass that loads or refreshes the app's base and user data, then stops
 * itself. start() launches it through the generated RefreshDataService_ class, and onStartCommand
 * picks one of three paths from two stored flags: a full manual refresh when a reload was
 * requested, an automatic refresh when base data is already loaded, or a first-time init
 * otherwise. The static instance field ties these together. It is set when a run begins and
 * cleared through stop() or onDestroy(), so listener callbacks can end the run and a second start
 * is ignored while one is active.
 */
package fr.nornetor.services;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.androidannotations.annotations.EService;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.managers.UserBikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.common.managers.RefreshableDataManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geoagglos.managers.GeoAggloManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.managers.SavedItineraryManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.rides.managers.RideSetManager;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.webservices.UserClient;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.usertraces.managers.UserTraceManager;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseService;
import fr.nornetor.views.SplashScreenActivity_;
import fr.nornetor.views.events.OnBaseAppDataLoadedEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Service to manage last data refresh.
 */
@EService
public class RefreshDataService extends BaseService
{
    /**
     * Set in onStartCommand and cleared by stop() and onDestroy(). While it is non-null, start()
     * and onStartCommand do nothing, so start() never launches a second run, even when called
     * twice before the first onStartCommand.
     */
    private static RefreshDataService instance;

    //<editor-fold desc="Injects">
    @Inject
    protected ActivityRecognitionManager activityRecognitionManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected UserTraceManager userTraceManager;
    @Inject
    protected AccountManager accountManager;
    @Inject
    protected UserClient userClient;
    //</editor-fold>

    //<editor-fold desc="Managers">
    @Inject
    protected BikeStationManager bssManager;
    @Inject
    protected GeoAggloManager geoAggloManager;
    @Inject
    protected BikeParkingManager parkingManager;
    @Inject
    protected ReportManager reportManager;
    @Inject
    protected PoiManager poiManager;
    @Inject
    protected RideManager rideManager;
    @Inject
    protected RideSetManager rideSetManager;
    @Inject
    protected SavedItineraryManager savedItineraryManager;
    //</editor-fold>

    //<editor-fold desc="Repositories">
    @Inject
    protected BikeStationProviderRepository bssProviderRepository;
    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected UserBikeStationRepository userBikeStationRepository;
    @Inject
    protected RideRepository rideRepository;
    //</editor-fold>

    //<editor-fold desc="Webservices">
    @Inject
    protected BikeStationClient bikeStationClient;
    //</editor-fold>

    //<editor-fold desc="User managers">
    @Inject
    protected NavigationManager navigationManager;
    @Inject
    protected UserBikeStationManager userBikeStationManager;
    @Inject
    protected UserPlaceManager userPlaceManager;
    //</editor-fold>

    public static void start(Context context)
    {
        if (instance != null)
        {
            Logs.warn(RefreshDataService.class, "already started, don't do anything");
            return;
        }
        // Starting through the application context makes the call work the same whatever kind of
        // context the caller passes.
        Intent intent = new Intent(context.getApplicationContext(), RefreshDataService_.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is only ever started and then
        // stopped.
        return null;
    }

    //<editor-fold desc="START">
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        if (instance != null)
        {
            Logs.warn(this, "already started, don't do anything");
            return START_NOT_STICKY;
        }

        try
        {
            Logs.method(this);

            // instance is set before any branch runs, so stop() can find this service, whether it
            // is called from the catch below or later from a listener callback.
            instance = this;

            // The reload request is checked first, so it wins even when base data is already
            // marked loaded; for example base_data_needs_reloading true with base_data_loaded true
            // still goes to manualRefresh.
            if (Prefs.getBoolean(context, "base_data_needs_reloading"))
            {
                manualRefresh();
            }
            else if (Prefs.getBoolean(context, "base_data_loaded"))
            {
                automaticRefresh();
            }
            else
            {
                initData();
            }
        }
        catch (Exception e)
        {
            // An exception from any branch ends the run through stop(), which also clears instance
            // so a later start() can try again.
            ExceptionsHandler.handle(e);
            stop();
        }

        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed; only the next start() call begins a fresh pass.
        return START_NOT_STICKY;
    }

    /**
     * Calls init() on eight managers one after another, with no listener, and marks base data
     * loaded only after every init has returned. If one throws, the flag stays unset and
     * onStartCommand's catch stops the service, so a later start with the same flags runs initData
     * again.
     */
    public void initData()
    {
        Logs.method(this);

        List<RefreshableDataManager> managers = new ArrayList<>();
        managers.add(bssManager);
        managers.add(geoAggloManager);
        managers.add(parkingManager);
        managers.add(reportManager);
        managers.add(poiManager);
        managers.add(rideManager);
        managers.add(rideSetManager);
        managers.add(savedItineraryManager);

        for (RefreshableDataManager manager : managers)
        {
            manager.init();
        }

        Prefs.editBoolean(context, "base_data_loaded", true);

        // stopSelf() is called directly rather than stop(), so instance is cleared afterwards by
        // onDestroy().
        stopSelf();
    }

    /**
     * Without network it stops at once. Otherwise it fires work that is not waited on (nearby
     * stations, activity recognition, trace and report uploads, the account check) and then
     * refreshes the two user-data managers. Only those two refreshes decide when the service
     * stops.
     */
    public void automaticRefresh()
    {
        Logs.method(this);

        if (Internet.isAvailable(context))
        {
            if (bssManager.isEnabled())
            {
                // Load bike stations around current location by launching their service
                GeoPoint currentLocation = geoLocationManager.getCurrentLocationAsGeoPoint();
                // No nearby load is started when the current location is unknown.
                if (currentLocation != null) BikeStationAvailabilityUpdaterService_.loadNearby(context, currentLocation);
            }

            // The isRunning check keeps recognition that is already active from being started a
            // second time.
            if (activityRecognitionManager.isEnabled() && !activityRecognitionManager.isRunning())
            {
                // Start activity recognition
                activityRecognitionManager.start();
            }

            // Upload unsynced user traces and reports
            UserTraceUploaderService_.start(context);
            ReportUploaderService_.start(context);

            // loadAccount() acts only through its callback and does not hold back stop().
            loadAccount();

            // Refresh user data if network available
            List<RefreshableDataManager> managersToRefresh = new ArrayList<>();
            managersToRefresh.add(userBikeStationManager);
            managersToRefresh.add(userPlaceManager);

            // Only the size of this list matters, because each listener adds one token. When the
            // count equals the number of managers, two here, that listener stops the service. If a
            // manager never calls back, the service keeps running.
            final List<Integer> finishedRefreshes = new ArrayList<>();
            for (RefreshableDataManager manager : managersToRefresh)
            {
                manager.refresh(new RefreshableDataManager.RefreshDataListener()
                {
                    @Override
                    public void onDataRefreshed()
                    {
                        finishedRefreshes.add(0);
                        if (finishedRefreshes.size() == managersToRefresh.size()) stop();
                    }
                });
            }
        }
        else
        {
            stop();
        }
    }

    /**
     * Clears the loaded flag first, so the stored flags do not report base data as loaded until
     * the final callback sets them again. An offline or interrupted run leaves
     * base_data_needs_reloading as it was, so the reload is tried again on a later start.
     */
    public void manualRefresh()
    {
        Logs.method(this);

        Prefs.editBoolean(context, "base_data_loaded", false);

        if (Internet.isAvailable(context))
        {
            List<RefreshableDataManager> managers = new ArrayList<>();
            managers.add(geoAggloManager);
            managers.add(parkingManager);
            managers.add(poiManager);
            managers.add(reportManager);
            managers.add(rideManager);
            managers.add(rideSetManager);

            // The six managers are asked to refresh without waiting on each other.
            // savedItineraryManager is refreshed only after all six report back: the sixth
            // callback makes the count 6, equal to managers.size() 6, and starts it.
            final List<Integer> finishedRefreshes = new ArrayList<>();
            for (RefreshableDataManager manager : managers)
            {
                manager.refresh(new RefreshableDataManager.RefreshDataListener()
                {
                    @Override
                    public void onDataRefreshed()
                    {
                        // Locking on managers keeps the add and the size check together, so only
                        // one callback sees the count reach six.
                        synchronized (managers)
                        {
                            finishedRefreshes.add(0);

                            if (finishedRefreshes.size() == managers.size())
                            {
                                savedItineraryManager.refresh(new RefreshableDataManager.RefreshDataListener()
                                {
                                    @Override
                                    public void onDataRefreshed()
                                    {
                                        // The flags are written before the event is posted, so
                                        // listeners of OnBaseAppDataLoadedEvent see loaded true
                                        // and no pending reload.
                                        Prefs.editBoolean(context, "base_data_loaded", true);
                                        Prefs.editBoolean(context, "base_data_needs_reloading", false);
                                        bus.post(new OnBaseAppDataLoadedEvent());
                                        stop();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        else
        {
            // Offline, the run ends with base_data_loaded left false.
            stop();
        }
    }
    //</editor-fold>

    //<editor-fold desc="STOP">
    public static void stop()
    {
        // Static, so listener callbacks and the exception path can end the run without a reference
        // to the service. It clears instance at once, and a second call only logs a warning.
        if (instance != null)
        {
            instance.stopSelf();
            instance = null;
        }
        else Logs.warn(RefreshDataService.class, "already stopped");
    }

    @Override
    public void onDestroy()
    {
        // Clearing here covers stops that bypass stop(), such as initData's stopSelf() or the
        // system destroying the service, so that start() can launch again.
        instance = null;
        super.onDestroy();
    }
    //</editor-fold>

    //<editor-fold desc="ACCOUNT">
    public void loadAccount()
    {
        // Asks the server for the connected user's account only to detect an invalid session; a
        // successful reply is ignored.
        if (accountManager.isAvailable() && accountManager.isUserConnected())
        {
            User user = accountManager.getUser();
            userClient.getUserAccount(user.getId(), new NornetorCallback<User>()
            {
                @Override
                public void onSuccess(User user)
                {
                    // no op
                }

                @Override
                public void onFailure(ClientFailure failure)
                {
                    // NOT_FOUND, FORBIDDEN and UNAUTHORIZED send the user back to the splash
                    // screen; any other failure type is ignored.
                    if (failure.getType() == ClientFailure.Type.NOT_FOUND || failure.getType() == ClientFailure.Type.FORBIDDEN || failure.getType() == ClientFailure.Type.UNAUTHORIZED)
                    {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // service context, not from an activity.
                        SplashScreenActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    }
                }
            });

        }
    }
    //</editor-fold>
}
