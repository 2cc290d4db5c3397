/*
 * Drives the app from its launcher to the main map under Robolectric. The splash activity is built
 * with the server preference set to the shared BackendServer, and the test checks that it starts
 * RefreshDataService_ and then MainActivity_ once the data has loaded. The main activity is then
 * built from the intent the splash started. Each drawer entry is clicked in turn, checked to show
 * its fragment over the hidden map, then popped with back. settle() lets the asynchronous work
 * finish between steps: it advances the main looper, runs any refresh services that were started
 * and destroys those that stopped themselves.
 */
package fr.nornetor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.services.RefreshDataService_;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment_;
import fr.nornetor.views.bikestations.BikeStationsListFragment_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.MapMainFragment_;
import fr.nornetor.views.pois.PoiByCategoryListFragment_;
import fr.nornetor.views.rides.RidesMainFragment_;
import fr.nornetor.views.settings.SettingsHelpAndCommentsFragment_;
import fr.nornetor.views.settings.SettingsMainFragment_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the running service controllers across settle() passes, so a service started in one
     * pass can be seen as stopped and destroyed in a later one.
     */
    private final List<ServiceController<RefreshDataService_>> services = new ArrayList<>();

    /**
     * Stays null until the main activity is built, so a failure before that point skips the
     * teardown calls.
     */
    private ActivityController<MainActivity_> mainController;

    /** The bus outlives the test: the main screen leaves it */
    @After
    public void tearDown() {
        // Drives the activity down in lifecycle order: pause, then stop, then destroy.
        if (mainController != null) mainController.pause().stop().destroy();
    }

    @Test
    public void launcherReachesTheMapWithTheDrawerWhoseEntriesOpenTheirScreens() throws Exception {
        // Must be set before the splash is built, so its requests go to the BackendServer's url.
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, BackendServer.shared().url());
        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        // peek leaves the intent queued, so settle() can still take it and run the service.
        assertEquals(RefreshDataService_.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        settle();
        // getNextStartedActivity consumes the intent, which is then reused to build MainActivity_
        // with whatever the splash put in it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A fresh install: the base data's first load, then its full reload (the report types the map's reports need)
        assertTrue(Prefs.getBoolean(app, "base_data_loaded") && !Prefs.getBoolean(app, "base_data_needs_reloading"));
        // A positive timestamp shows the bike-station refresh ran at least once.
        assertTrue(Prefs.getLong(app, "bss_date_last_refresh") > 0);

        mainController = Robolectric.buildActivity(MainActivity_.class, next).setup();
        MainActivity_ main = mainController.get();
        settle();
        assertTrue(main.currentFragment() instanceof MapMainFragment_);
        View map = main.currentFragment().getView();
        DrawerLayout drawer = main.findViewById(R.id.layDrawer);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Each row pairs a drawer button's view id with the fragment class that button must show.
        // An Object row lets both kinds sit together, so the loop casts entry[0] back to Integer.
        Object[][] entries = {
                {R.id.btnMyAccount, MyAccountAuthenticationFragment_.class},
                {R.id.btnItinerary, ItineraryFragment_.class},
                {R.id.btnRides, RidesMainFragment_.class},
                {R.id.btnVls, BikeStationsListFragment_.class},
                {R.id.btnSettings, SettingsMainFragment_.class},
                {R.id.btnHelpAndComments, SettingsHelpAndCommentsFragment_.class},
        };
        // The drawer opens over the map; its closing animation needs frames (none here), so the
        // entries are tapped with the drawer closed: each shows its screen above the map.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START, false);
        // Each pass opens one screen and returns to the map, so every entry starts from the same
        // state.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            settle();
            assertEquals(entry[1], main.currentFragment().getClass());
            // While another screen is shown, the map view is GONE and the drawer cannot be opened.
            assertEquals(View.GONE, map.getVisibility());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
            // Only screens that implement Titlable have their toolbar title checked.
            if (main.currentFragment() instanceof Titlable) {
                assertEquals(((Titlable) main.currentFragment()).getTitle(), toolbar.getTitle());
            }
            main.onBackPressed();
            settle();
            assertTrue(main.currentFragment() instanceof MapMainFragment_);
            assertEquals(View.VISIBLE, map.getVisibility());
        }

        // A POI category of the menu; the statistics ask a signed-out user to log in first.
        ViewGroup categories = main.findViewById(R.id.layPoiCategoies);
        // Relies on the menu holding at least one category view; otherwise getChildAt returns null
        // and the click throws.
        categories.getChildAt(0).performClick();
        settle();
        assertEquals(PoiByCategoryListFragment_.class, main.currentFragment().getClass());
        main.onBackPressed();
        settle();
        main.findViewById(R.id.btnStats).performClick();
        settle();
        // No user was signed in, so the map stays current and a dialog is shown instead.
        assertTrue(main.currentFragment() instanceof MapMainFragment_);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the main looper, the requests to the backend stand-in and the started services run, as the device does. */
    private void settle() throws InterruptedException {
        // Twenty passes, each of 100 ms of looper time and a 20 ms real sleep: 2 s of virtual time
        // and about 400 ms of waiting per call. The sleep gives background requests time to
        // finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            // Drains every queued service start. Each RefreshDataService_ intent gets its own
            // controller, created and started with flags 0 and start id 1; intents for any other
            // service are dropped.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(RefreshDataService_.class.getName())) {
                    ServiceController<RefreshDataService_> service = Robolectric.buildService(RefreshDataService_.class, intent).create();
                    service.startCommand(0, 1);
                    services.add(service);
                }
            }
            for (ServiceController<RefreshDataService_> service : services) {
                // The list is changed inside its own for-each, so the loop breaks at once to avoid
                // a ConcurrentModificationException. That destroys at most one stopped service per
                // pass; others wait for later passes.
                if (shadowOf(service.get()).isStoppedBySelf() && services.remove(service)) {
                    service.destroy();
                    break;
                }
            }
            Thread.sleep(20);
        }
    }
}
