/*
 * Drives the report screens through Robolectric against the shared BackendServer: creating a
 * report with its photo and its upload, cyclability votes, the user's own reports and votes on
 * them, a map error, and reaching the report screen from the main activity. setUp resets the
 * backend, writes its URL into the server preference and signs in before any test, so the clients
 * the fragments build talk to that backend with a connected account. Screens come up through
 * show(), each in a fresh FragmentActivity. waitUntil polls a condition while running the main
 * looper between checks, so answers that arrive while the test sleeps reach the screens.
 * assertDialog checks the newest dialog and dismisses it.
 */
package fr.nornetor.views.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.cyclability.webservices.CyclabilityClient;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.repositories.JsonFileReportTypeRepository;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.services.ReportUploaderService_;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.MainActivity_;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment_;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.map.MapMainSlidingReportView_;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * One area handed both to the creation fragments and to the inBounds query, so a report
     * created in it is found again by that query.
     */
    private static final Bounds BOUNDS = new Bounds(2.34, 2.37, 48.86, 48.85);

    /**
     * A single backend shared across tests, which is why setUp resets it before each one.
     */
    private final BackendServer backend = BackendServer.shared();
    private Application app;
    private SharedPrefsAccountManager accounts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        // Written before WebServiceModule builds its Retrofit, so every client built afterwards
        // points at the backend.
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        accounts = new SharedPrefsAccountManager(app);
        WebServiceModule module = new WebServiceModule(app);
        // The authentication client is built from the same module parts the app uses and the same
        // account manager, so the login token lands in the preferences the fragments read.
        module.provideAuthenticationClientRetrofit(AppBusOtto.getInstance(),
                module.provideRetrofit(module.provideOkHttpClient(accounts), module.provideGson()), accounts)
                .loginWithFacebook("reports-token");
        // The login answers asynchronously, hence the wait before any screen is shown.
        waitUntil(() -> accounts.isUserConnected());
    }

    @Test
    public void createdReportIsStoredUnsentThenUploadedWithItsPhoto() throws Exception {
        ReportType pothole = new ReportType();
        pothole.id = 4;
        pothole.code = "POTHOLE";
        pothole.title = "Pothole";
        // With needPhoto set, Send refuses to go on until a picture exists.
        pothole.needPhoto = true;
        ReportCreationFragment fragment = show(ReportCreationFragment_.builder().reportType(pothole).bounds(BOUNDS).build());

        // a photo is needed first, then a description
        fragment.getView().findViewById(R.id.btnSend).performClick();
        // Neither a photo nor a description yet: the photo check comes first.
        assertDialog(R.string.common_need_a_photo);
        // A capture activity registered on the shadow package manager, so the ACTION_IMAGE_CAPTURE
        // intent the photo tap sends resolves to something that can be started.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fragment.getView().findViewById(R.id.layPhoto).performClick();
        // The fragment starts the camera for a result, and its output is a content URI from the
        // app's file provider rather than a plain file path.
        Intent capture = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://fr.geoveloparis.fileprovider/"));
        // The fragment has already created its target file in the pictures directory; the test
        // writes a small 40 by 30 JPEG into the first file found there, standing in for the
        // camera's picture.
        File photo = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()[0].getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.RGB_565)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The intent is null because the picture sits in the file, not in the result; 1023 is
        // passed as the request code.
        fragment.onActivityResult(1023, Activity.RESULT_OK, null);
        fragment.getView().findViewById(R.id.btnSend).performClick();
        // The photo now exists, so the description is what is missing.
        assertDialog(R.string.common_need_a_description);

        // sent: stored unsent, then the uploader posts it with its photo
        ((EditText) fragment.getView().findViewById(R.id.edtDescription)).setText("Hole in the lane");
        fragment.getView().findViewById(R.id.btnSend).performClick();
        // Saving happens off the main thread, so the test waits until the repository holds an
        // unsent report.
        waitUntil(() -> !fragment.reportRepository.allNotSynced().isEmpty());
        Report stored = fragment.reportRepository.allNotSynced().get(0);
        // created stays null until the backend has accepted the report.
        assertNull(stored.created);
        // Robolectric records the service start without running it; the test then runs the
        // uploader itself through handleIntent, synchronously.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(ReportUploaderService_.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(ReportUploaderService_.class, upload).create().handleIntent();
        assertTrue(fragment.reportRepository.allNotSynced().isEmpty());

        // The newest report posted to the backend is the last one in its collection.
        JsonObject sent = backend.collection("reports").get(backend.collection("reports").size() - 1);
        assertEquals("Hole in the lane", sent.get("description").getAsString());
        assertTrue(sent.get("photo").getAsString().startsWith("reports/"));
        boolean listed = false;
        // Every report the backend returns for the area is checked, and listed stays true once any
        // one of them matches.
        for (Report report : fragment.reportClient.inBounds(BOUNDS)) listed |= "Hole in the lane".equals(report.description);
        assertTrue(listed);

        // a type needing no photo, the camera left with no picture: the report has no photo
        ReportType roadwork = new ReportType();
        // needPhoto is left unset here, so a cancelled capture does not block sending.
        roadwork.id = 2;
        roadwork.code = "ROADWORK";
        ReportCreationFragment other = show(ReportCreationFragment_.builder().reportType(roadwork).bounds(BOUNDS).build());
        other.getView().findViewById(R.id.layPhoto).performClick();
        // RESULT_CANCELED with no file written: the report is saved with a null photo.
        other.onActivityResult(1023, Activity.RESULT_CANCELED, null);
        ((EditText) other.getView().findViewById(R.id.edtDescription)).setText("Works");
        other.getView().findViewById(R.id.btnSend).performClick();
        waitUntil(() -> !other.reportRepository.allNotSynced().isEmpty());
        assertNull(other.reportRepository.allNotSynced().get(0).photo);
    }

    @Test
    public void cyclabilityVoteIsSent() {
        MyReportsCreationCyclabilityFragment fragment = show(MyReportsCreationCyclabilityFragment_.builder().bounds(BOUNDS).build());
        // The wheel only gets children once the streets around the bounds have loaded.
        waitUntil(() -> fragment.whlSpinner.getChildCount() > 0);
        // The count before the vote, so the checks below stay relative to whatever the backend
        // already holds.
        int before = backend.collection("cyclability_ratings").size();
        fragment.getView().findViewById(R.id.imgVoteUp).performClick();
        fragment.getView().findViewById(R.id.btnSend).performClick();
        waitUntil(() -> backend.collection("cyclability_ratings").size() == before + 1);
        // A vote up is sent as a rating of 5.
        assertEquals(5, backend.collection("cyclability_ratings").get(before).get("rating").getAsInt());

        // the intersections cannot be loaded: the wheel is emptied and nothing is rated
        CyclabilityClient client = fragment.cyclabilityClient;
        // Wraps the real client and delegates every call except getIntersections, which fails at
        // once with a network failure.
        fragment.cyclabilityClient = new CyclabilityClient() {
            @Override public void getStreets(GeoPoint point, NornetorCallback<List<CyclabilityStreet>> callback) { client.getStreets(point, callback); }
            @Override public void getIntersections(GeoPoint point, NornetorCallback<List<CyclabilityIntersection>> callback) { callback.onFailure(new ClientFailure(ClientFailure.Type.NETWORK, 0, "down")); }
            @Override public void createCyclabilityRating(CyclabilityRating rating, NornetorCallback<CyclabilityRating> callback) { client.createCyclabilityRating(rating, callback); }
            @Override public void getUserCyclabilityRating(NornetorCallback<List<CyclabilityRating>> callback) { client.getUserCyclabilityRating(callback); }
        };
        // Switching to intersections loads them through the wrapped client.
        fragment.getView().findViewById(R.id.btnSwitchStreetsAndIntersections).performClick();
        waitUntil(() -> fragment.intersections != null && !fragment.isLoading);
        // This send must post nothing; the count check below covers it.
        fragment.getView().findViewById(R.id.btnSend).performClick();
        // where no street is known, nothing is rated either
        MyReportsCreationCyclabilityFragment nowhere = show(MyReportsCreationCyclabilityFragment_.builder().bounds(new Bounds(5.36, 5.38, 43.30, 43.29)).build());
        waitUntil(() -> !nowhere.isLoading && nowhere.streets != null);
        assertTrue(nowhere.streets.isEmpty());
        nowhere.getView().findViewById(R.id.imgVoteUp).performClick();
        nowhere.getView().findViewById(R.id.btnSend).performClick();
        // A single idle is enough here, since no answer is expected.
        idle();
        // Still exactly one rating: neither the failed intersections nor the empty area produced
        // one.
        assertEquals(before + 1, backend.collection("cyclability_ratings").size());

        // opened without bounds: the streets around the zone's centre
        MyReportsCreationCyclabilityFragment zone = show(MyReportsCreationCyclabilityFragment_.builder().build());
        // With no bounds given, the wheel still fills.
        waitUntil(() -> zone.whlSpinner.getChildCount() > 0);
    }

    @Test
    public void myReportsListsTheUsersReportsAndAReviewIsAdded() {
        JsonObject mine = backend.collection("reports").get(0);
        // The backend's first report becomes the signed-in user's by taking the user's id as
        // creatorId.
        mine.addProperty("creatorId", Long.parseLong(accounts.getUser().getId()));
        // one of a type the app does not know: not listed
        JsonObject unknownType = backend.collection("reports").get(1);
        unknownType.addProperty("creatorId", Long.parseLong(accounts.getUser().getId()));
        // A type id the app does not know, so this report of the user's is filtered out of the
        // list.
        unknownType.addProperty("reportTypeId", 99);
        MyReportsFragment fragment = show(MyReportsFragment_.builder().build());
        ListView list = fragment.getView().findViewById(R.id.lstReports);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        Report report = (Report) list.getAdapter().getItem(0);
        assertEquals(mine.get("description").getAsString(), report.description);

        // a vote up on it, from the map's report panel
        MapMainSlidingReportView_ panel = new MapMainSlidingReportView_(fragment.getActivity());
        panel.onFinishInflate();
        fragment.getActivity().addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setReport(report);
        TextView votesUp = panel.findViewById(R.id.txtVoteUpNumber);
        // The backend's report starts with one vote up, which the panel shows once it has loaded.
        waitUntil(() -> "1".equals(votesUp.getText().toString()));
        panel.findViewById(R.id.imgVoteUp).performClick();
        waitUntil(() -> "2".equals(votesUp.getText().toString()));
        List<JsonObject> reviews = backend.collection("reviews");
        // The review posted for a vote up carries a vote of 1.
        assertEquals(1, reviews.get(reviews.size() - 1).get("vote").getAsInt());

        // a rating of the user's with no point opens on the zone
        CyclabilityRating rating = new CyclabilityRating();
        rating.rating = 5;
        rating.osmName = "Rue de Rivoli";
        MyReportsViewCyclabilityFragment detail = show(MyReportsViewCyclabilityFragment_.builder().cyclabilityRating(rating).build());
        // A rating of 5 shows the thumbs-up drawable, even with no point set.
        assertEquals(R.drawable.ic_thumbs_up, shadowOf(detail.imgFriendly.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMapErrorIsAskedWhereItIsBeforeItIsSent() {
        // The fragment is built directly, without its builder.
        MyReportsCreationCartographyFragment fragment = show(new MyReportsCreationCartographyFragment_());
        ((EditText) fragment.getView().findViewById(R.id.edtDescription)).setText("The street is one-way");
        fragment.getView().findViewById(R.id.btnSend).performClick();
        // A description alone is not enough: the screen asks where the error is before sending.
        assertDialog(R.string.reports_cartographic_issue_explanation);
    }

    @Test
    public void signedInFromTheAccountNeededDialogTheReportScreenOpensOverTheMap() {
        // The full main activity, so its bus subscribers are live and handle the posted events.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        try {
            idle();
            AppBusOtto bus = AppBusOtto.getInstance();
            bus.post(new ShowFragmentEvent(MyAccountAuthenticationFragment_.builder().build()));
            // the sign-in pops its screens back to the map, whose listener goes on at once to the report screen
            PopFragmentEvent signedIn = new PopFragmentEvent(1);
            signedIn.listener = () -> bus.post(new ShowFragmentEvent(ReportCreationFragment_.builder().bounds(BOUNDS).build()));
            bus.post(signedIn);
            idle();
            assertTrue(controller.get().currentFragment() instanceof ReportCreationFragment);
        } finally {
            // Torn down even on failure, so this activity does not keep receiving bus events in
            // later tests.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aReportTypeChosenOfflineOpensItsScreenOnTheOfflineMap() {
        ReportType roadwork = new ReportType();
        roadwork.id = 2;
        roadwork.code = "ROADWORK";
        roadwork.title = "Roadwork";
        // Saved before the activity is built, so this is the only report type the app knows when
        // it starts.
        new JsonFileReportTypeRepository(app).save(Collections.singletonList(roadwork));
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        try {
            idle();
            // No active network from here on, so the type is chosen offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // the only type: the report button opens its screen at once
            controller.get().findViewById(R.id.fabContribution).performClick();
            idle();
            assertTrue(controller.get().currentFragment() instanceof ReportCreationFragment);
            // the offline map, copied out of the app's assets, opens
            MapFileTileSource offlineMap = new MapFileTileSource();
            // The map file the app copied into its cache directory must open as a valid map
            // source.
            offlineMap.setMapFile(new File(app.getCacheDir(), "zone.map").getPath());
            assertTrue(offlineMap.open().isSuccess());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A new host activity for each call, so screens shown in one test never share an activity;
     * commitNow adds the fragment synchronously and idle then runs the work its start-up posted.
     */
    private <T extends Fragment> T show(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /**
     * Compares the dialog's content text with the string resource, then dismisses it so the next
     * call reads a dialog shown later.
     */
    private static void assertDialog(int message) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), dialog.getContentView().getText().toString());
        dialog.dismiss();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds: each round runs the looper, checks the condition, fails with
     * "timed out" once the deadline has passed, and otherwise sleeps 20 ms so other threads can
     * deliver. An interrupt is rethrown as IllegalStateException.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
