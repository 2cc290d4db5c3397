/*
 * Builds Retrofit the way the app does, through WebServiceModule, aimed at the local
 * BackendServer, whose URL is written to the server URL preference. Report, itinerary,
 * authentication, user, user place, geocoding and trace clients are then run against its seeded
 * data. Most calls answer through callbacks on other threads. The helpers keep running the main
 * looper and sleeping until a done flag is set, and assert if 500 rounds pass without one. The
 * server is shared and reset in setUp, so each test starts from the seed data and from no account.
 */
package fr.nornetor.core.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.account.webservices.AuthenticationClientRetrofit;
import fr.nornetor.core.account.webservices.events.OnLoginFailedEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.geolocation.webservices.GeocodingClientRetrofit;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.itinerary.webservices.ItineraryClientRetrofit;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.reports.webservices.ReportClientRetrofit;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.webservices.UserClientRetrofit;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.webservices.UserPlaceClientRetrofit;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.webservices.UserTraceClientRetrofit;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;

import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * The backend clients as the app builds them (WebServiceModule), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendClientsTest {

    /**
     * One server for all tests; setUp resets it, so no test sees data created by another.
     */
    private final BackendServer backend = BackendServer.shared();

    private Context context;
    private AppBus bus;
    private AccountManager accountManager;
    private Retrofit retrofit;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        backend.reset();
        // The URL is stored in the preferences rather than given to the module. The
        // unreachable-server test changes this preference without rebuilding retrofit and still
        // expects network failures.
        Prefs.editString(context, WebServiceModule.PREF_SERVER_URL, backend.url());
        bus = AppBusOtto.getInstance();
        // The OkHttp client below is built with this manager, so saving a token here changes what
        // later calls send.
        accountManager = new SharedPrefsAccountManager(context);
        WebServiceModule module = new WebServiceModule(context);
        // Each client in the tests takes this instance, so they all share one base URL and one
        // session.
        retrofit = module.provideRetrofit(module.provideOkHttpClient(accountManager), module.provideGson());
    }

    @Test
    public void reportsInBoundsAreTheMapTypesInsideAndCreatedReportsJoinThem() throws Exception {
        ReportClient reports = new ReportClientRetrofit(context, bus, retrofit, accountManager, null, null);
        // Longitudes 2.33 to 2.37 and latitudes 48.84 to 48.87.
        Bounds center = new Bounds(2.33, 2.37, 48.87, 48.84);

        // seed: 1 danger, 2 roadwork, 3 pothole inside; 4 is a "to do, to see" (not a map type); 5 is south of the bounds
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(reports.inBounds(center)));
        // The narrow box keeps only report 1.
        assertEquals(Arrays.asList(1L), ids(reports.inBounds(new Bounds(2.35, 2.355, 48.857, 48.855))));

        // created by a signed-in user: the report is also one of hers
        AuthenticationClientRetrofit auth = new AuthenticationClientRetrofit(context, bus, retrofit, accountManager);
        // Registration signs jane in. Only the wait for the answer matters here; the returned user
        // is ignored.
        await(new Answer<User>() {{ auth.registerWithNornetor("jane@mail.example", "secret", this); }});
        Report pothole = new Report();
        pothole.reportTypeId = 4;
        pothole.latitude = 48.86;
        pothole.longitude = 2.35;
        pothole.description = "Hole in the cycle lane";
        File photo = File.createTempFile("photo", ".jpg");
        // Four bytes, so the served photo can be checked by its length.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        assertTrue(reports.createReportWithPhoto(pothole, photo));

        List<Report> found = reports.inBounds(center);
        assertEquals(4, found.size());
        // The new report is expected fourth, after the three seeded ones in id order.
        Report created = found.get(3);
        assertEquals("Hole in the cycle lane", created.description);
        assertNotNull(created.created);
        // The photo is fetched with a plain OkHttpClient that has no session, from photos/
        // followed by the name stored on the report.
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(backend.url() + "photos/" + created.photo).build()).execute();
        assertEquals(4, served.body().bytes().length);

        // Only the report jane created is hers; the seeded reports are not.
        List<Report> hers = await(new Answer<List<Report>>() {{ reports.getUserReports(this); }}).value;
        assertEquals(1, hers.size());
        assertEquals("jane", hers.get(0).creator);

        // a report of a type the server does not know is refused
        pothole.reportTypeId = 99;
        // Type 99 is unknown to the server, so createReport gives false instead of throwing.
        assertFalse(reports.createReport(pothole));
    }

    @Test
    public void itinerariesPassThroughTheWaypointsWithRealDistancesDurationsAndTurns() {
        ItineraryClientRetrofit client = new ItineraryClientRetrofit(context, retrofit);
        ItineraryRequest request = new ItineraryRequest();
        request.waypoints = Arrays.asList(new Waypoint("Hôtel de Ville", 48.85634, 2.35222),
                new Waypoint("République", 48.86751, 2.36349), new Waypoint("Bastille", 48.85321, 2.36920));
        request.transportModes = Arrays.asList("BIKE", "PEDESTRIAN");
        request.bikeAverageSpeed = 18;

        ItineraryAnswer answer = awaitItineraries(client, request);
        assertEquals(2, answer.itineraries.size());
        Itinerary bike = answer.itineraries.get(0);
        ItinerarySection section = bike.sections.get(0);
        assertEquals("BIKE", section.transportMode);
        for (Waypoint waypoint : request.waypoints) {
            // contains relies on GeoPoint equality, so each waypoint must appear with its exact
            // coordinates.
            assertTrue(waypoint.title, section.geometry.contains(new GeoPoint(waypoint.latitude, waypoint.longitude)));
        }
        double length = 0;
        for (int i = 1; i < section.geometry.size(); i++) {
            length += section.geometry.get(i - 1).distanceTo(section.geometry.get(i));
        }
        // The total must be within 1% of the sum of the straight distances between consecutive
        // points.
        assertEquals(length, bike.distances.total, length * 0.01);
        // 18 km/h / 3.6 is 5 m/s, so for example 3000 m must give 600 s, within 2 s.
        assertEquals(bike.distances.total / (18 / 3.6), bike.duration, 2);

        List<ItineraryInstruction> instructions = section.instructions;
        // The server is expected to give one instruction per geometry point.
        assertEquals(section.geometry.size(), instructions.size());
        assertEquals("HEAD_ON", instructions.get(0).type);
        assertEquals("TURN_LEFT", instructions.get(1).type);   // east, then north to République
        assertEquals("TURN_RIGHT", instructions.get(2).type);  // at République, east
        assertEquals("TURN_RIGHT", instructions.get(3).type);  // then south to the Bastille
        assertEquals("REACHED_YOUR_DESTINATION", instructions.get(instructions.size() - 1).type);

        Itinerary walk = answer.itineraries.get(1);
        assertEquals("PEDESTRIAN", walk.sections.get(0).transportMode);
        // Walking uses 5 km/h, about 1.39 m/s, so 1000 m is about 720 s.
        assertEquals(walk.distances.total / (5 / 3.6), walk.duration, 2);

        // one waypoint only: the server refuses it, and the callers get the response and a throwable
        request.waypoints = request.waypoints.subList(0, 1);
        answer = awaitItineraries(client, request);
        // A refusal reaches the callback with both the HTTP response and a throwable.
        assertEquals(400, answer.response.code());
        assertNotNull(answer.throwable);
    }

    @Test
    public void accountsAnswerTheFailureCodesTheScreensBranchOn() {
        AuthenticationClientRetrofit auth = new AuthenticationClientRetrofit(context, bus, retrofit, accountManager);
        UserClientRetrofit users = new UserClientRetrofit(context, bus, retrofit, accountManager);

        // The registered user is returned and also saved in the account manager, as the next
        // assertion checks.
        User jane = await(new Answer<User>() {{ auth.registerWithNornetor("jane@mail.example", "secret", this); }}).value;
        assertEquals("jane@mail.example", jane.getEmail());
        assertEquals(jane.getId(), accountManager.getUser().getId());
        assertEquals(ClientFailure.Type.CONFLICT, await(new Answer<User>() {{ auth.registerWithNornetor("jane@mail.example", "other", this); }}).failure.getType());
        // A malformed email and, next, a wrong password are both BAD_REQUEST rather than
        // UNAUTHORIZED.
        assertEquals(ClientFailure.Type.BAD_REQUEST, await(new Answer<User>() {{ auth.registerWithNornetor("jane", "secret", this); }}).failure.getType());
        assertEquals(ClientFailure.Type.BAD_REQUEST, await(new Answer<User>() {{ auth.loginWithNornetor("jane@mail.example", "wrong", this); }}).failure.getType());
        assertEquals(jane.getId(), await(new Answer<User>() {{ auth.loginWithNornetor("jane@mail.example", "secret", this); }}).value.getId());
        assertEquals(jane.getId(), await(new Answer<User>() {{ users.getUserAccount(jane.getId(), this); }}).value.getId());

        // Facebook: an empty token is a bad request, told on the bus
        LoginFailures failures = new LoginFailures();
        // loginWithFacebook takes no callback, so its failure is awaited as an OnLoginFailedEvent
        // on the bus. The subscriber is registered before the call and unregistered afterwards,
        // because the bus comes from AppBusOtto.getInstance().
        bus.register(failures);
        auth.loginWithFacebook("");
        for (int i = 0; i < 500 && failures.events.isEmpty(); i++) idle();
        bus.unregister(failures);
        assertEquals(ClientFailure.Type.BAD_REQUEST, failures.events.get(0).getFailure().getType());

        // another user's account, an unknown one, and no session at all
        User john = await(new Answer<User>() {{ auth.registerWithNornetor("john@mail.example", "secret", this); }}).value;
        // Registering john made his session the current one, so reading jane's account is
        // forbidden.
        assertEquals(ClientFailure.Type.FORBIDDEN, await(new Answer<User>() {{ users.getUserAccount(jane.getId(), this); }}).failure.getType());
        assertEquals(ClientFailure.Type.NOT_FOUND, await(new Answer<User>() {{ users.getUserAccount("999", this); }}).failure.getType());
        // A token the server does not know is UNAUTHORIZED even for john's own account.
        accountManager.saveAuthorizationToken("Token stale");
        assertEquals(ClientFailure.Type.UNAUTHORIZED, await(new Answer<User>() {{ users.getUserAccount(john.getId(), this); }}).failure.getType());
    }

    @Test
    public void userPlacesAreAddedUpdatedAndRemovedForTheSignedInUser() {
        AuthenticationClientRetrofit auth = new AuthenticationClientRetrofit(context, bus, retrofit, accountManager);
        UserPlaceClientRetrofit places = new UserPlaceClientRetrofit(context, retrofit);
        await(new Answer<User>() {{ auth.registerWithNornetor("jane@mail.example", "secret", this); }});

        UserPlace club = UserPlace.fromGeoAddress(new GeoAddress("Bastille", 48.85321, 2.36920));
        club.title = "Club";
        UserPlace added = await(new Answer<UserPlace>() {{ places.addUserPlace(club, this); }}).value;
        assertEquals("Club", added.title);
        assertEquals(1, await(new Answer<List<UserPlace>>() {{ places.getUserPlaces(this); }}).value.size());

        added.title = "Bike club";
        assertEquals("Bike club", await(new Answer<UserPlace>() {{ places.updateUserPlace(added, this); }}).value.title);

        // A successful removal has no failure.
        assertNull(await(new Answer<UserPlace>() {{ places.removeUserPlace(added, this); }}).failure);
        assertTrue(await(new Answer<List<UserPlace>>() {{ places.getUserPlaces(this); }}).value.isEmpty());
        // Removing the same place twice gives NOT_FOUND the second time.
        assertEquals(ClientFailure.Type.NOT_FOUND, await(new Answer<UserPlace>() {{ places.removeUserPlace(added, this); }}).failure.getType());

        // without a session the places are refused
        accountManager.saveAuthorizationToken("");
        assertEquals(ClientFailure.Type.UNAUTHORIZED, await(new Answer<UserPlace>() {{ places.addUserPlace(club, this); }}).failure.getType());
    }

    @Test
    public void unreachableServerAndUnknownAddressesAreFailuresNotAnswers() {
        GeocodingClientRetrofit geocoding = new GeocodingClientRetrofit(context, bus, retrofit);
        // An address with no match is a NOT_FOUND failure, not an empty answer.
        assertEquals(ClientFailure.Type.NOT_FOUND, await(new Answer<GeoAddress>() {{ geocoding.geocode("zzz qqq", this); }}).failure.getType());
        assertEquals("1 Place de la Bastille, 75011 Paris",
                await(new Answer<GeoAddress>() {{ geocoding.reverseGeocode(48.8531, 2.3691, this); }}).value.getAddress());
        // A point away from the seeded addresses is also NOT_FOUND.
        assertEquals(ClientFailure.Type.NOT_FOUND, await(new Answer<GeoAddress>() {{ geocoding.reverseGeocode(45.76, 4.83, this); }}).failure.getType());

        // nothing listens on port 1: each kind of call fails in the way its callers expect
        Prefs.editString(context, WebServiceModule.PREF_SERVER_URL, "http://127.0.0.1:1/");
        assertEquals(ClientFailure.Type.NETWORK, await(new Answer<GeoAddress>() {{ geocoding.geocode("Bastille", this); }}).failure.getType());
        ItineraryRequest request = new ItineraryRequest();
        request.waypoints = Arrays.asList(new Waypoint("a", 48.85, 2.35), new Waypoint("b", 48.86, 2.36));
        ItineraryAnswer answer = awaitItineraries(new ItineraryClientRetrofit(context, retrofit), request);
        // Unlike a server refusal, an unreachable server leaves no response, only the throwable.
        assertNull(answer.response);
        assertNotNull(answer.throwable);
        // The report and trace clients answer synchronously: an empty list and false rather than
        // an exception.
        assertTrue(new ReportClientRetrofit(context, bus, retrofit, accountManager, null, null).inBounds(new Bounds(2.3, 2.4, 48.9, 48.8)).isEmpty());
        assertFalse(new UserTraceClientRetrofit(retrofit).send(new UserTrace()));
    }

    // --- HELPERS --------------------------------------------------------------------------------

    private static void idle() {
        // Runs tasks queued on the main looper, then sleeps 10 ms so background HTTP calls can
        // finish. 500 rounds therefore wait at least about 5 s.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A callback that keeps what it was told. */
    static class Answer<T> implements NornetorCallback<T> {
        /**
         * The tests subclass Answer anonymously and start the call in an instance initializer with
         * this as callback. Either callback sets done; value stays null on failure and failure
         * stays null on success.
         */
        T value;
        ClientFailure failure;
        boolean done;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onFailure(ClientFailure failure) {
            this.failure = failure;
            done = true;
        }
    }

    /**
     * Returns the same answer, so a test can read value or failure straight after the call.
     */
    private static <T> Answer<T> await(Answer<T> answer) {
        for (int i = 0; i < 500 && !answer.done; i++) idle();
        assertTrue("no answer", answer.done);
        return answer;
    }

    /**
     * The itinerary callback reports a raw Response and a Throwable instead of a ClientFailure, so
     * it gets its own holder.
     */
    static class ItineraryAnswer {
        List<Itinerary> itineraries;
        Response response;
        Throwable throwable;
        boolean done;
    }

    private static ItineraryAnswer awaitItineraries(ItineraryClientRetrofit client, ItineraryRequest request) {
        final ItineraryAnswer answer = new ItineraryAnswer();
        client.loadItineraries(request, new ItineraryClientCallback<List<Itinerary>>() {
            @Override
            public void success(List<Itinerary> result) {
                answer.itineraries = result;
                answer.done = true;
            }

            @Override
            public void failure(Response response, Throwable throwable) {
                answer.response = response;
                answer.throwable = throwable;
                answer.done = true;
            }
        });
        for (int i = 0; i < 500 && !answer.done; i++) idle();
        assertTrue("no answer", answer.done);
        return answer;
    }

    public static class LoginFailures {
        /**
         * Gathers every login failure posted while it is registered.
         */
        final List<OnLoginFailedEvent> events = new ArrayList<>();

        @Subscribe
        public void onLoginFailed(OnLoginFailedEvent event) {
            events.add(event);
        }
    }

    /**
     * Keeps the list order, so the assertions on ids also check the order of the reports.
     */
    private static List<Long> ids(List<Report> reports) {
        List<Long> ids = new ArrayList<>();
        for (Report report : reports) ids.add(report.id);
        return ids;
    }
}
