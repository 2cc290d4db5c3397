package fr.nornetor.views;

import android.app.Activity;
import android.content.Intent;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.core.common.managers.RefreshableDataManager;
import fr.nornetor.core.geoagglos.managers.GeoAggloManager;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.rides.managers.RideSetManager;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.services.RefreshDataService;

import java.util.Arrays;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * The launcher: starts the data refresh and goes on to the main screen once the base data is
 * loaded. Base data missing or stale (a manager needing a refresh, e.g. no report types yet) is
 * reloaded in full first, when online.
 */
@EActivity(R.layout.act_splash)
public class SplashScreenActivity extends Activity {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected GeoAggloManager geoAggloManager;
    @Inject
    protected BikeParkingManager parkingManager;
    @Inject
    protected PoiManager poiManager;
    @Inject
    protected ReportManager reportManager;
    @Inject
    protected RideManager rideManager;
    @Inject
    protected RideSetManager rideSetManager;

    /** The full reload is asked once per start (already asked when this start takes it) */
    private boolean reloadAsked;

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @AfterViews
    protected void init() {
        DependencyInjector.from(this).inject(this);
        reloadAsked = Prefs.getBoolean(this, "base_data_needs_reloading");
        RefreshDataService.start(this);
        waitForBaseData();
    }

    @UiThread(delay = 300)
    protected void waitForBaseData() {
        if (isFinishing()) return;
        boolean online = Internet.isAvailable(this);
        boolean loaded = Prefs.getBoolean(this, "base_data_loaded");
        if (loaded && online && !reloadAsked) {
            reloadAsked = true;
            // The managers the full reload (RefreshDataService.manualRefresh) refreshes
            for (RefreshableDataManager manager : Arrays.asList(geoAggloManager, parkingManager, poiManager, reportManager, rideManager, rideSetManager)) {
                if (manager.needRefresh()) Prefs.editBoolean(this, "base_data_needs_reloading", true);
            }
        }
        if (loaded && online && Prefs.getBoolean(this, "base_data_needs_reloading")) {
            // Taken once the run that is on has stopped; the reload clears base_data_loaded until it ends
            RefreshDataService.start(this);
            loaded = false;
        }
        if (!loaded && online) {
            waitForBaseData();
            return;
        }
        // A new main screen in place of any left (the splash restarted from the refresh's account check)
        MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        finish();
    }
}
