/*
 * Runs the data managers under Robolectric against a local backend that is reset before each test,
 * checking their ready, dirty and refresh rules. setUp points the server-URL preference at the
 * backend before building the WebServiceModule, and every client comes from that module and its
 * Retrofit. The offline check builds a second module the same way after changing the preference.
 * await starts a refresh and polls until its listener fires. idle drains the main looper between
 * sleeps, so network callbacks, which go through the main looper, can arrive. The user-data test
 * also uses the account manager, whose connected state decides whether user places are available.
 */
package fr.nornetor.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.account.webservices.AuthenticationClientRetrofit;
import fr.nornetor.core.bikestations.managers.SimpleBikeStationManager;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationRepository;
import fr.nornetor.core.common.managers.RefreshableDataManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geoagglos.managers.SimpleGeoAggloManager;
import fr.nornetor.core.geoagglos.repositories.JsonFileGeoAggloRepository;
import fr.nornetor.core.parkings.managers.SimpleBikeParkingManager;
import fr.nornetor.core.parkings.repositories.JsonFileBikeParkingRepository;
import fr.nornetor.core.pois.managers.SimplePoiManager;
import fr.nornetor.core.reports.managers.SimpleReportManager;
import fr.nornetor.core.reports.repositories.DBFlowReportRepository;
import fr.nornetor.core.reports.repositories.JsonFileReportTypeRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiCategoryRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiLabelRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiRepository;
import fr.nornetor.core.rides.managers.SimpleRideManager;
import fr.nornetor.core.rides.managers.SimpleRideSetManager;
import fr.nornetor.core.rides.repositories.JsonFileRideRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideSetRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideThemeRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.managers.SimpleUserPlaceManager;
import fr.nornetor.core.userplaces.repositories.JsonFileUserPlaceRepository;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * The managers' ready/dirty rules and their refresh from the backend stand-in into the
 * repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * The backend is shared between tests, so setUp resets it before each one so that every test
     * starts from the same collections.
     */
    private final BackendServer backend = BackendServer.shared();

    private Context context;
    private AccountManager accountManager;
    private WebServiceModule module;
    private Retrofit retrofit;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        backend.reset();
        // The URL must be stored before the module and Retrofit are built. The offline block
        // follows the same order to reach a different server.
        Prefs.editString(context, WebServiceModule.PREF_SERVER_URL, backend.url());
        accountManager = new SharedPrefsAccountManager(context);
        module = new WebServiceModule(context);
        retrofit = module.provideRetrofit(module.provideOkHttpClient(accountManager), module.provideGson());
    }

    @Test
    public void baseDataRefreshStoresIntoRepositoriesAndMarksReady() {
        JsonFilePoiRepository pois = new JsonFilePoiRepository(context);
        // The category repository is given the POI repository, so the two are built in this order.
        JsonFilePoiCategoryRepository poiCategories = new JsonFilePoiCategoryRepository(context, pois);
        JsonFilePoiLabelRepository poiLabels = new JsonFilePoiLabelRepository(context);
        JsonFileBikeStationRepository stations = new JsonFileBikeStationRepository(context);
        JsonFileBikeStationProviderRepository providers = new JsonFileBikeStationProviderRepository(context);
        JsonFileRideRepository rides = new JsonFileRideRepository(context);
        JsonFileRideThemeRepository rideThemes = new JsonFileRideThemeRepository(context);
        JsonFileRideSetRepository rideSets = new JsonFileRideSetRepository(context);
        JsonFileBikeParkingRepository parkings = new JsonFileBikeParkingRepository(context);
        JsonFileGeoAggloRepository geoAgglos = new JsonFileGeoAggloRepository(context);

        RefreshableDataManager poiManager = new SimplePoiManager(context, module.providePoiClient(retrofit), pois, poiCategories, poiLabels);
        RefreshableDataManager[] managers = {
                poiManager,
                new SimpleBikeStationManager(context, module.provideBikeStationClient(module.provideBikeStationClientRetrofit(AppBusOtto.getInstance(), retrofit)), stations, providers),
                new SimpleRideManager(context, module.provideRideClient(module.provideRideClientRetrofit(retrofit)), rides, rideThemes),
                new SimpleRideSetManager(context, module.provideRideSetClient(module.provideRideClientRetrofit(retrofit)), rideSets),
                new SimpleBikeParkingManager(context, module.provideParkingsClient(retrofit), parkings),
                new SimpleGeoAggloManager(context, module.provideGeoAggloClient(retrofit), geoAgglos),
        };
        // Every base-data manager goes from not ready and needing a refresh to ready and up to
        // date after one refresh. The class name names a failing manager.
        for (RefreshableDataManager manager : managers) {
            // nothing stored yet: not ready, a refresh is needed
            assertFalse(manager.isReady());
            assertTrue(manager.needRefresh());
            await(manager);
            assertTrue(manager.isReady());
            assertFalse(manager.getClass().getSimpleName(), manager.needRefresh());
        }
        // Each stored count must equal the backend's collection, so a refresh stores every item it
        // receives.
        assertEquals(backend.collection("pois").size(), pois.all().size());
        assertFalse(poiCategories.isEmpty() || poiLabels.isEmpty());
        assertEquals(backend.collection("bike_stations").size(), stations.all().size());
        assertFalse(providers.isEmpty() || rides.isEmpty() || rideThemes.isEmpty() || rideSets.isEmpty());
        assertEquals(backend.collection("parkings").size(), parkings.all().size());
        assertEquals(1, geoAgglos.all().size());

        // report types: the client stores them
        JsonFileReportTypeRepository reportTypes = new JsonFileReportTypeRepository(context);
        DBFlowReportRepository reports = new DBFlowReportRepository(context, reportTypes);
        RefreshableDataManager reportManager = new SimpleReportManager(context,
                module.provideReportClient(AppBusOtto.getInstance(), retrofit, accountManager, reports, reportTypes), reports, reportTypes);
        // The report manager is refreshed separately because its client is also given the account
        // manager and both repositories.
        await(reportManager);
        assertTrue(reportManager.isReady());
        assertEquals(backend.collection("report_types").size(), reportTypes.all().size());
        assertFalse(reportManager.needRefresh());
        // Marking a manager dirty makes it need a refresh again, even right after a successful
        // one.
        reportManager.setAsDirty();
        assertTrue(reportManager.needRefresh());

        // dirty: stale again; init then reloads it, as the first start does
        poiManager.setAsDirty();
        assertTrue(poiManager.needRefresh());
        // Removing one POI on the backend before the reload shows that the stored set is replaced,
        // not merged: the count drops by one.
        backend.collection("pois").remove(0);
        poiManager.init();
        // init clears readiness at once and reloads in the background, so the test polls without a
        // listener.
        assertFalse(poiManager.isReady());
        for (int i = 0; i < 500 && !poiManager.isReady(); i++) idle();
        assertEquals(backend.collection("pois").size(), pois.all().size());
        assertFalse(poiManager.needRefresh());

        // server unreachable: the refresh still ends, ready, with the data kept
        Prefs.editString(context, WebServiceModule.PREF_SERVER_URL, "http://127.0.0.1:1/");
        WebServiceModule offline = new WebServiceModule(context);
        Retrofit offlineRetrofit = offline.provideRetrofit(offline.provideOkHttpClient(accountManager), offline.provideGson());
        RefreshableDataManager parkingManager = new SimpleBikeParkingManager(context, offline.provideParkingsClient(offlineRetrofit), parkings);
        parkingManager.setAsDirty();
        // The failed refresh still calls its listener and marks the manager ready. The parkings
        // stored earlier are kept, so they still match the backend count.
        await(parkingManager);
        assertTrue(parkingManager.isReady());
        assertEquals(backend.collection("parkings").size(), parkings.all().size());
    }

    @Test
    public void userDataNeedsAConnectedAccount() {
        JsonFileUserPlaceRepository userPlaces = new JsonFileUserPlaceRepository(context);
        SimpleUserPlaceManager manager = new SimpleUserPlaceManager(context, accountManager, module.provideUserPlaceClient(retrofit), userPlaces);

        // signed out: nothing to load, the refresh ends at once
        assertFalse(accountManager.isUserConnected());
        assertFalse(manager.isAvailable());
        assertFalse(manager.needRefresh());
        // Refreshing while signed out still completes and leaves the repository empty.
        await(manager);
        assertTrue(manager.isReady());
        assertTrue(userPlaces.isEmpty());

        // signing up connects the account (user + token), and the user's places load
        AuthenticationClientRetrofit auth = module.provideAuthenticationClientRetrofit(AppBusOtto.getInstance(), retrofit, accountManager);
        final User[] user = new User[1];
        // Registration is asynchronous. The result array lets the anonymous callback hand the user
        // back, and an empty onFailure leaves it null.
        auth.registerWithNornetor("jane@mail.example", "secret", new NornetorCallback<User>() {
            @Override
            public void onSuccess(User object) {
                user[0] = object;
            }

            @Override
            public void onFailure(ClientFailure failure) {
            }
        });
        // A failed sign-up leaves user[0] null, so the polling ends after about 500 rounds and the
        // next assertion fails.
        for (int i = 0; i < 500 && user[0] == null; i++) idle();
        assertTrue(accountManager.isUserConnected());
        assertEquals(user[0].getId(), accountManager.getUser().getId());
        assertTrue(manager.isAvailable());

        UserPlace place = new UserPlace();
        place.title = "Club";
        place.latitude = 48.85;
        place.longitude = 2.35;
        final boolean[] added = new boolean[1];
        // The place is added on the backend through the client, not the repository. The following
        // refresh must fetch it into userPlaces.
        module.provideUserPlaceClient(retrofit).addUserPlace(place, new NornetorCallback<UserPlace>() {
            @Override
            public void onSuccess(UserPlace object) {
                added[0] = true;
            }

            @Override
            public void onFailure(ClientFailure failure) {
            }
        });
        for (int i = 0; i < 500 && !added[0]; i++) idle();
        await(manager);
        assertEquals(1, userPlaces.all().size());
        assertEquals("Club", userPlaces.all().get(0).title);

        // signing out forgets user and token
        accountManager.unsetUser();
        assertNull(accountManager.getUser());
        assertFalse(accountManager.isUserConnected());
        assertFalse(manager.isAvailable());
    }

    /**
     * Waits for one refresh to finish. The listener sets a flag, and the loop polls it up to 500
     * times at about 10 ms each, failing with a message if it never fires.
     */
    private static void await(RefreshableDataManager manager) {
        final boolean[] done = new boolean[1];
        manager.refresh(new RefreshableDataManager.RefreshDataListener() {
            @Override
            public void onDataRefreshed() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) idle();
        assertTrue("refresh never ended", done[0]);
    }

    /**
     * Runs the tasks already queued on Robolectric's main looper, where callbacks are delivered,
     * then sleeps briefly so network threads can post more.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Turns an interruption into an unchecked exception so that callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
