/*
 * Drives the app under Robolectric the way a user and the device would, one script step at a time.
 * start() prepares the device: it sets the server URL preference, grants location, turns on GPS
 * and registers a camera that answers image capture. It then launches the launcher activity and
 * feeds each script line to play(). play() performs the step through a helper, then settle()
 * advances time in 50 ms slices and turns the app's activity and service start requests into
 * Robolectric controllers held in activities and services. show() then prints what is visible and
 * saves a PNG. The activities list is the back stack and its last entry is top(); roots() puts
 * dialog and pop-up windows above it by leaving out the decor views recorded in screens.
 */
package fr.nornetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the device. It starts the backend stand-in, points the app at it, launches the
 * manifest's launcher activity and plays a script (see README), printing what the screen shows and
 * writing a PNG after each step. Left out of the default tests:
 * {@code mvn -B -o test -Dtest=Launcher -Dscript=src/test/start/demo.txt}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * The Robolectric application. Every system service, shadow and start request below goes
     * through this one instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack, oldest first. settle() appends newly started activities and removes
     * finishing ones, and top() reads the last entry, so most steps need at least one entry.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services keyed by class name. A second start of the same class reuses its
     * controller, and insertion order fixes the order of the stopped-by-self check in settle().
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The directory comes from the screenshot.dir system property (default target/screenshots),
     * with a start subfolder for this run.
     */
    private final File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start");
    /** Every activity's window: only the top one's is shown */
    private final List<View> screens = new ArrayList<>();
    /** The intents to other apps (and the taps on disabled views) since the last step */
    private final List<String> outside = new ArrayList<>();
    /**
     * Steps played so far. show() increments it before printing, so the first step is numbered 01
     * in both the console and the PNG names.
     */
    private int step;
    /** The device's network, while it is on */
    private android.net.NetworkInfo network;
    /**
     * The start id passed to each startCommand. It is pre-incremented, so the first service start
     * gets 1 and every later start gets a larger id.
     */
    private int startId;
    /**
     * Toasts already reported. A step that shows several toasts prints only the latest one,
     * because show() compares counts and reads just the latest.
     */
    private int toasts;
    /** The app's quick-settings tile and home-screen widget, once the user added them */
    private TileService tile;
    /**
     * -1 means no widget is placed yet. show() prints the widget only once createWidget has
     * returned an id of 0 or more.
     */
    private int widgetId = -1;

    /**
     * The whole script runs as one test. The script path comes from the script system property,
     * and any exception from a step ends the run.
     */
    @Test
    public void start() throws Exception {
        // The server URL preference is written before launch, so the first activity already sees
        // the BackendServer's shared URL.
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, BackendServer.shared().url());
        // Both location permissions are granted up front, so no permission dialog interrupts the
        // script.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the app's resolve query find a
        // camera. photo() then plays that camera's part by answering the request.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Capture";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The initial active network is kept so that "online" can restore it after "offline" has
        // replaced it with null.
        network = connectivityManager().getActiveNetworkInfo();
        launch();
        // launch() only queues the start intent. This first wait lets settle() create the
        // activity, so that top() has something to return when the first script step runs.
        play("wait 1000");
        File script = new File(System.getProperty("script", "src/test/start/demo.txt"));
        // Lines are trimmed, and blank lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(script.toPath())) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) play(line.trim());
        }
    }

    /** The app's icon: the manifest's launcher activity */
    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The first resolved launcher activity is set as an explicit class. Without a component,
        // settle() would treat the intent as one for another app and never create the activity.
        launcher.setClassName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        app.startActivity(launcher);
    }

    // --- STEPS ------------------------------------------------------------------------------------------------------------------------------------------------------ //

    private void play(String line) throws Exception {
        // At most three words: w[2] keeps the rest of the line. For "type search Rue X", w[1] is
        // "search" and w[2] is "Rue X". arg is everything after the first space.
        String[] w = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        // Every step lets 1500 ms pass afterwards unless it is a wait step, which sets its own
        // duration and does nothing else.
        int ms = 1500;
        switch (w[0]) {
            // "tap btnAction 2" taps the second shown view with that id. "tap btnAction" taps the
            // first one found, searching the top window first.
            case "tap": tap(w.length > 2 ? nth(w[1], Integer.parseInt(w[2])) : find(w[1], false)); break;
            case "longtap": find(w[1], false).performLongClick(); break;
            // touch and hold take two numbers (a tap at x y) or four numbers (a drag to x2 y2).
            case "touch": case "hold": touch(w[0].equals("hold"), line.substring(line.indexOf(' ') + 1).trim().split("\\s+")); break;
            case "taptext": tap(find(arg, true)); break;
            // "type name" with no text clears the field.
            case "type": ((EditText) find(w[1], false)).setText(w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            // Without an id, the step scrolls the first view that can scroll down in the topmost
            // window.
            case "scroll": scroll(w.length > 1 ? find(w[1], false) : scrollable(roots().get(0))); break;
            // The drawer is the first DrawerLayout found depth-first in the top activity's own
            // window.
            case "drawer": drawer(top().getWindow().getDecorView()).openDrawer(GravityCompat.START); break;
            case "menu": shadowOf(top()).clickMenuItem(id(w[1])); break;
            case "location": location(w[1], w[2]); break;
            case "broadcast": app.sendBroadcast(new Intent(w[1])); break;
            case "action": action(arg); break;
            case "photo": photo(); break;
            case "tapmap": tapMap(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            case "rotate": rotate(Float.parseFloat(w[1])); break;
            case "recognize": recognize(w[1], w[2]); break;
            case "tile": tile(); break;
            case "widget": widget(w.length > 1 ? w[1] : null); break;
            case "wait": ms = Integer.parseInt(w[1]); break;
            // Each activity is only marked finishing here. settle() then destroys the finished
            // activities and creates the launcher activity queued by launch().
            case "restart": for (ActivityController<? extends Activity> a : activities) a.get().finish(); launch(); break;
            case "offline": shadowOf(connectivityManager()).setActiveNetworkInfo(null); break;
            case "online": shadowOf(connectivityManager()).setActiveNetworkInfo(network); break;
            case "pref": Prefs.editBoolean(app, w[1], Boolean.parseBoolean(w[2])); break;
            // Only a line ending in " right" goes back one page. Any other line advances one page.
            case "swipe": swipe((ViewPager) find(w[1], false), line.endsWith(" right") ? -1 : 1); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        // Time passes before show(), so the printed texts and the PNG reflect what the step
        // caused.
        settle(ms);
        show(line);
    }

    private void back() {
        // roots() lists the topmost window first. When a dialog or pop-up covers the activity, the
        // back key goes to that window as key down then key up. Otherwise the activity handles
        // back itself.
        View top = roots().get(0);
        if (top != top().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            top().onBackPressed();
        }
    }

    /** A finger on the screen at x y (pixels): lifted at once, after a second (hold), or at x2 y2 after moving there. */
    private void touch(boolean hold, String[] p) throws Exception {
        View screen = top().getWindow().getDecorView();
        float x = Float.parseFloat(p[0]), y = Float.parseFloat(p[1]);
        // One down time is shared by every event of the gesture, so the views treat the events as
        // a single touch.
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding keeps the finger down for a second of looper time before moving or lifting, so
        // long-press timers can fire.
        if (hold) settle(1000);
        // With four numbers there are ten moves, 20 ms apart, on the straight line to the end
        // point. From 100 200 to 300 200, move 5 is at 200 200.
        for (int i = 1; p.length > 3 && i <= 10; i++) {
            settle(20);
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (Float.parseFloat(p[2]) - x) * i / 10, y + (Float.parseFloat(p[3]) - y) * i / 10, 0));
        }
        // The finger lifts at the end point of a drag, or where it went down otherwise.
        float upX = p.length > 3 ? Float.parseFloat(p[2]) : x, upY = p.length > 3 ? Float.parseFloat(p[3]) : y;
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, upX, upY, 0));
    }

    /** A finger swiping a pager left (its next page) or right (the previous one). */
    private static void swipe(ViewPager pager, int pages) {
        // pages is +1 (next page) or -1 (previous page), relative to the pager's current item.
        pager.setCurrentItem(pager.getCurrentItem() + pages);
    }

    private void location(String lat, String lng) {
        // The longitude word may carry a speed after it. "location 48.85 2.35 4" gives lng "2.35
        // 4", so l[0] is 2.35 and the speed is 4 m/s.
        String[] l = lng.split("\\s+");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(lat));
        fix.setLongitude(Double.parseDouble(l[0]));
        fix.setAccuracy(5);
        if (l.length > 1) fix.setSpeed(Float.parseFloat(l[1]));
        // Both the wall-clock time and the elapsed realtime are set to now, so an age computed
        // from either clock is close to zero.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The reading goes to the app's listeners as coming from the GPS provider, which start()
        // enabled.
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** Taps the action of a shown notification whose title is given. */
    private void action(String title) throws Exception {
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // Notifications without actions are skipped. The first action found whose title
            // matches is sent, and the search stops there.
            if (n.actions == null) continue;
            for (Notification.Action a : n.actions) {
                if (title.contentEquals(a.title)) {
                    // Sending the action's PendingIntent does what tapping that button would do.
                    a.actionIntent.send();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no notification action " + title);
    }

    /** The camera app: writes a picture where the app asked for it and hands it back (RESULT_OK). */
    private void photo() throws Exception {
        // This reads the request the top activity made for a result, which is expected to be the
        // capture intent the app just started.
        ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
        // A 640x480 picture filled with one opaque colour, enough for the app to find a valid
        // JPEG.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3c7b4a);
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a file of the app's pictures (its file provider)
        // The picture is written to the app's external pictures directory under the output URI's
        // last path segment, so that segment must be the file name the app expects.
        try (OutputStream stream = new FileOutputStream(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The result carries RESULT_OK and no data intent, so the app has to read the file it
        // named itself.
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /** A finger on the shown map at this place: a tap on what the map shows there (a marker). */
    private void tapMap(double lat, double lng) {
        org.oscim.android.MapView map = shownMap();
        org.oscim.core.Point at = new org.oscim.core.Point();
        // The map's viewport turns the latitude and longitude into screen pixels, written into at.
        map.map().viewport().toScreenPoint(new org.oscim.core.GeoPoint(lat, lng), false, at);
        long now = SystemClock.uptimeMillis();
        // A down and an up 80 ms apart at the same point, which forms a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) at.x, (float) at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, (float) at.x, (float) at.y, 0));
    }

    /** Two fingers on the shown map, on either side of its centre, turning about it by these degrees (clockwise). */
    private void rotate(float degrees) throws Exception {
        org.oscim.android.MapView map = shownMap();
        // The fingers sit on a circle centred on the map. On a 1080x1920 map, cx is 540, cy is 960
        // and r is 270.
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f, r = Math.min(cx, cy) / 2;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets pointer id 1; the first keeps the default id 0.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long down = SystemClock.uptimeMillis();
        int steps = 20;
        // There are steps+2 rounds: round 0 puts the second finger down, rounds 1 to 20 move both
        // fingers, and round 21 lifts the second finger. The angle is capped at the full turn, so
        // the lift happens at the final position. For 90 degrees, round 10 is at 45 degrees.
        for (int i = 0; i <= steps + 1; i++) {
            double angle = Math.toRadians(degrees * Math.min(i, steps) / steps);
            for (int f = 0; f < 2; f++) {
                // The two fingers stay diametrically opposite, which makes the gesture a pure
                // rotation about the centre.
                at[f].x = cx + (float) (Math.cos(angle) * r) * (f == 0 ? -1 : 1);
                at[f].y = cy + (float) (Math.sin(angle) * r) * (f == 0 ? -1 : 1);
            }
            // The pointer index 1 is shifted into the action, so the second finger is the one that
            // goes down or up.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i > steps ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // The first finger goes down alone, with a pointer count of 1, before the two-finger
            // event that adds the second finger.
            if (i == 0) map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            settle(20);
        }
        // The final up carries only one pointer, after the second finger has already been lifted.
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Play Services' activity recognition result (DetectedActivity's type name, confidence %), handed to the app's service as an intent. */
    private void recognize(String type, String confidence) throws Exception {
        // type names a public static int field of DetectedActivity, read by reflection. confidence
        // is a percentage.
        DetectedActivity activity = new DetectedActivity(DetectedActivity.class.getField(type).getInt(null), Integer.parseInt(confidence));
        Intent intent = new Intent().setClassName(app, "fr.nornetor.services.ActivityRecognitionService");
        // The result is attached under this extra key with its wall-clock time and elapsed time,
        // as the receiving service reads it from its intent.
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(activity, System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // startService only records the intent. settle() creates the service and runs
        // startCommand.
        app.startService(intent);
    }

    /** A tap on the app's quick-settings tile (added to the panel, then listened to, at the first tap). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tile() throws Exception {
        // On the first tap, the first service in the app declaring ACTION_QS_TILE is built and
        // given onTileAdded then onStartListening, in that order. Later taps reuse it, and show()
        // reports its state.
        if (tile == null) {
            String name = app.getPackageManager().queryIntentServices(new Intent(TileService.ACTION_QS_TILE).setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
            tile = (TileService) Robolectric.buildService((Class) Class.forName(name)).create().get();
            tile.onTileAdded();
            tile.onStartListening();
        }
        tile.onClick();
    }

    /** Places the app's home-screen widget (its initial layout), or taps the view of it with this id name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void widget(String id) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Tapping by id needs a widget already placed. Otherwise widgetId is still -1.
        if (id != null) {
            tap(widgets.getViewFor(widgetId).findViewById(id(id)));
            return;
        }
        // The first receiver handling APPWIDGET_UPDATE is the provider. Its meta-data names the
        // XML resource describing the widget.
        ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
        XmlResourceParser info = app.getResources().getXml(provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (info.getEventType() != XmlResourceParser.START_TAG) info.next();
        // The first start tag's initialLayout attribute is the layout the widget first shows. It
        // is 0 when the attribute is absent.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        // The id of the placed widget is kept for later taps and for show().
        widgetId = widgets.createWidget((Class<? extends AppWidgetProvider>) Class.forName(provider.name), layout);
    }

    // --- THE DEVICE ------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** Lets the time pass on the main looper and in real time; starts and stops what the app asked for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void settle(int ms) throws Exception {
        // Time passes in 50 ms slices: 1500 ms gives 30 slices. Any positive value below 50 still
        // runs one slice, and 0 runs none.
        for (int t = 0; t < ms; t += 50) {
            // The main looper advances 50 ms of simulated time, running posted messages and timers
            // that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent;
            // All activity starts made during the slice are handled in order before moving on.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents with no component, or with a component in another package, are not run.
                // They are noted for show() together with their data URI.
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    outside.add("  another app: " + intent + (intent.getData() == null ? "" : " " + intent.getData()));
                    continue;
                }
                // CLEAR_TASK finishes every earlier activity, and the loop below then destroys
                // them.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) activities.forEach(a -> a.get().finish());
                // The current top is paused and stopped before the new activity covers it, unless
                // it is already finishing.
                if (!activities.isEmpty() && !top().isFinishing()) activities.get(activities.size() - 1).pause().stop();
                Class<? extends Activity> type = (Class) Class.forName(intent.getComponent().getClassName());
                // setup() takes the new activity through create, start and resume, and makes it
                // visible.
                activities.add(Robolectric.buildActivity(type, intent).setup());
                // The decor view is recorded so that roots() does not mistake it for a dialog
                // window.
                screens.add(top().getWindow().getDecorView());
            }
            // The scan runs from the top down, so removing an entry does not shift the indexes
            // still to be checked.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    activities.remove(i).pause().stop().destroy();
                    // When the removed activity was the top and another activity is left beneath
                    // it, that one is restarted and resumed.
                    if (i == activities.size() && i > 0) activities.get(i - 1).restart().resume();
                }
            }
            // The first start of a class creates its controller. Each start then delivers the
            // intent with flags 0 and the next start id.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) services.put(name, service = Robolectric.buildService((Class) Class.forName(name), intent).create());
                service.withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                // A stop request destroys the service and forgets it. Stop requests for services
                // never started are ignored.
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
            }
            // The keys are copied because services that stopped themselves are removed during the
            // loop.
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
            }
            // A frame is drawn on every slice so that views animating on draw, such as scrolls,
            // keep moving.
            if (!activities.isEmpty()) frame();
            // Real time passes as well, so work the app runs on other threads can progress between
            // slices.
            Thread.sleep(50);
        }
    }

    // --- WHAT THE SCREEN SHOWS -------------------------------------------------------------------------------------------------------------------------------------- //

    private void show(String line) throws Exception {
        // Each step prints its two-digit number, the script line and the top activity's class
        // name.
        System.out.println(String.format("[%02d] %s  (%s)", ++step, line, top().getClass().getSimpleName()));
        List<View> roots = roots();
        for (View root : roots) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            // The top activity's window is labelled screen, and any dialog or pop-up above it is
            // labelled window.
            System.out.println("  " + (root == top().getWindow().getDecorView() ? "screen" : "window") + ": " + String.join(" | ", texts));
        }
        outside.forEach(System.out::println);
        // The entries are printed once and cleared, so each step reports only what happened since
        // the previous one.
        outside.clear();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) texts(toast.getView(), texts);
            // A toast's plain text is preferred. A toast with a custom view falls back to the
            // texts found in that view.
            System.out.println("  toast: " + (ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : String.join(" | ", texts)));
        }
        if (tile != null) {
            System.out.println("  tile: " + tile.getQsTile().getLabel() + (tile.getQsTile().getState() == Tile.STATE_ACTIVE ? " (on)" : " (off)"));
        }
        if (widgetId >= 0) {
            List<String> texts = new ArrayList<>();
            // The widget's texts are read from the view the widget manager holds for widgetId.
            widgetTexts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), texts);
            System.out.println("  widget: " + String.join(" | ", texts));
        }
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
        }
        Bitmap bitmap = frame();
        out.mkdirs();
        // The PNG name is the step number plus the line with runs of other characters turned into
        // underscores. Step 3, "tap btnGo", gives 03-tap_btnGo.png.
        File png = new File(out, String.format("%02d-%s.png", step, line.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** Draws the windows as the display would (the views' scroll animations step on each frame). */
    private Bitmap frame() {
        List<View> roots = roots();
        View screen = top().getWindow().getDecorView();
        // The bitmap has the size of the top activity's window, so dialogs are drawn within the
        // screen's bounds.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // roots() lists the top window first, so iterating from the end draws the bottom window
        // first and lets upper windows draw over it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // Before each dialog or pop-up, everything already drawn is dimmed with
            // half-transparent black.
            if (root != screen) canvas.drawColor(0x80000000);
            canvas.save();
            // Other windows are centred on the screen. The activity's window is drawn at the
            // top-left.
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, root == screen ? 0 : (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void texts(View view, List<String> texts) {
        // Hidden views and views with no visible area are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field with a hint prints the hint in parentheses, for example (Search).
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) text = "(" + ((EditText) view).getHint() + ")";
            // Newlines become spaces, so each window prints on one line.
            if (text.length() > 0) texts.add(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The texts of the home screen's widget (not in a window of the app) */
    private static void widgetTexts(View view, List<String> texts) {
        // Only visibility is checked here, because isShown() walks up to a window that the
        // widget's view is not attached to.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) widgetTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    // --- VIEWS ------------------------------------------------------------------------------------------------------------------------------------------------------ //

    private Activity top() {
        // The last controller in the back stack. This throws if no activity has been created yet.
        return activities.get(activities.size() - 1).get();
    }

    /** The shown windows, the top one first: dialogs and pop-ups above the current activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Each shown root that is not an activity's decor view is put at the front, so the last
        // one registered comes first. The top activity's window is added last.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown() && !screens.contains(root)) roots.add(0, root);
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private int id(String name) {
        // App ids are tried first, then platform ids, so "list" finds android.R.id.list. The
        // result is 0 when neither package has the name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The first shown view, top window first, with this id name (or, byText, this text). */
    private View find(String key, boolean byText) {
        for (View root : roots()) {
            // If the name is no id, id() returns 0 and the search matches views whose text equals
            // the key instead.
            View view = find(root, key, byText ? 0 : id(key));
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view shown: " + key);
    }

    /** The nth (from 1) shown view with this id name, top window first (a list's rows: tap btnAction 2). */
    private View nth(String key, int n) {
        List<View> found = new ArrayList<>();
        // Views are collected window by window in roots() order, each window depth-first with
        // parents before children. n counts from 1.
        for (View root : roots()) all(root, id(key), found);
        return found.get(n - 1);
    }

    private static void all(View view, int id, List<View> found) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), id, found);
    }

    private static View find(View view, String text, int id) {
        if (!view.isShown()) return null;
        // A non-zero id compares ids. An id of 0 compares the whole text of TextViews with the
        // key. The first match, depth-first, wins.
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A swipe up on this view: its content moves by two thirds of its height */
    private static void scroll(View view) {
        if (view == null) throw new IllegalArgumentException("nothing to scroll");
        // Lists scroll through scrollListBy and other views through scrollBy. A view 900 pixels
        // high moves its content 600 pixels.
        if (view instanceof android.widget.AbsListView) ((android.widget.AbsListView) view).scrollListBy(view.getHeight() * 2 / 3);
        else view.scrollBy(0, view.getHeight() * 2 / 3);
    }

    /** The first shown view that can scroll down */
    private static View scrollable(View view) {
        // A view is tested before its children, so an outer scrollable view wins over one nested
        // inside it.
        if (view.isShown() && view.canScrollVertically(1)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrollable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger on this view taps it or its nearest clickable parent (in a list: its row); a disabled one takes the tap and does nothing. */
    private void tap(View view) {
        // The walk climbs the parents from the view and stops at the first row of a list or the
        // first clickable view. If neither is found, the tap does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A view directly inside an AdapterView is a row. It is clicked with its position and
            // the adapter's id for that position, as a list tap would.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // The first clickable ancestor takes the tap. A disabled one is reported in the step's
            // output instead of being clicked.
            if (v.isClickable()) {
                if (v.isEnabled()) v.performClick();
                else outside.add("  disabled: the tap does nothing");
                return;
            }
        }
    }

    private static DrawerLayout drawer(View view) {
        // Returns the first DrawerLayout found depth-first, or null when the tree has none.
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout drawer = drawer(((ViewGroup) view).getChildAt(i));
            if (drawer != null) return drawer;
        }
        return null;
    }

    /** The map on top of the shown windows */
    private org.oscim.android.MapView shownMap() {
        org.oscim.android.MapView map = null;
        // Windows are searched top first, and the first map found is kept.
        for (View root : roots()) if (map == null) map = mapView(root);
        return map;
    }

    private static org.oscim.android.MapView mapView(View view) {
        if (view instanceof org.oscim.android.MapView && view.isShown()) return (org.oscim.android.MapView) view;
        // the last child is drawn on top (a screen shown over the map with its own map)
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            // Children are searched from the last one down, and the first shown map found is
            // returned.
            org.oscim.android.MapView map = mapView(((ViewGroup) view).getChildAt(i));
            if (map != null) return map;
        }
        return null;
    }

    private android.net.ConnectivityManager connectivityManager() {
        return (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
