/*
 * Simulates a ride for testing: start takes the user's current location, then a main-thread
 * Handler runs the tick every TICK ms. Each tick moves the position north-east by the distance
 * covered at the current speed and posts the new point as a LocationUpdatedEvent on the bus. The
 * simulating and paused flags gate the tick, and start, stop, pause and resume remove any queued
 * tick before posting, so one chain runs at a time. refreshButtons shows the buttons that match
 * those flags, and speed is kept in km/h and converted to m/s for the step and the fix.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.injects.base.BaseFrameLayout;

import javax.inject.Inject;

/**
 * Developer tools of the live tracker: a simulated ride from where the user stands, heading
 * north-east (start, pause, resume, faster, slower, stop), given as location fixes on the bus.
 */
public class MapLiveTrackerToolsView extends BaseFrameLayout {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static final String PROVIDER = "livetracker_tools";
    /**
     * In km/h, like speed; stop and init reset speed to it.
     */
    public static final double DEFAULT_SPEED = 20;
    /**
     * Change in km/h for each faster or slower call; slower never goes below it.
     */
    public static final double SPEED_STEP = 5;
    /** A simulated position is given every... (ms) */
    public static final long TICK = 1000;
    /** Metres of a degree of latitude */
    static final double METERS_PER_DEGREE = 111195.0;

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected GeoLocationManager geoLocationManager;

    protected View fabLiveTrackerToolsStart;
    protected View fabLiveTrackerToolsResume;
    protected View fabLiveTrackerToolsPause;
    protected View fabLiveTrackerToolsStop;

    /**
     * Bound to the main looper, so ticks run on the UI thread, which also sets button visibility
     * and posts on the bus.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean simulating = false;
    private boolean paused = false;
    /** km/h */
    private double speed = DEFAULT_SPEED;
    /**
     * The last simulated point: start sets it from the current location and each tick advances it.
     */
    private GeoPoint position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop or pause returns here without rescheduling, which ends
            // the chain.
            if (!simulating || paused) {
                return;
            }
            // north-east: half the way to the north, half to the east
            double step = speed / 3.6 * TICK / 1000 / Math.sqrt(2) / METERS_PER_DEGREE;
            // At 20 km/h: 20 / 3.6 = 5.56 m per 1000 ms tick, divided by √2 gives 3.93 m per axis,
            // divided by 111195 gives about 3.5e-5 degrees added to the latitude.
            double latitude = position.getLatitude() + step;
            // A degree of longitude shrinks with cos(latitude), so the east step is divided by it
            // to cover the same metres; at 45° it is about 1.41 times the latitude step.
            double longitude = position.getLongitude() + step / Math.cos(Math.toRadians(latitude));
            position = new GeoPoint(latitude, longitude);
            setFakePosition(latitude, longitude);
            // Reschedules itself, so the chain keeps going until removeCallbacks drops it or the
            // guard above stops it.
            handler.postDelayed(this, TICK);
        }
    };

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public MapLiveTrackerToolsView(Context context) {
        super(context);
    }

    public MapLiveTrackerToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapLiveTrackerToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the view in its idle state: no simulation, default speed, and only the start button
     * once the buttons are bound.
     */
    public void init() {
        stop();
    }

    // --- ACTIONS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    public void start() {
        // Without a known location nothing starts, and the flags and buttons stay as they were.
        position = geoLocationManager.getCurrentLocationAsGeoPoint();
        if (position == null) {
            return;
        }
        simulating = true;
        paused = false;
        // Removing the queued tick first keeps a second start from running two chains, which would
        // double the distance covered per second.
        handler.removeCallbacks(tick);
        handler.post(tick);
        refreshButtons();
    }

    /** Ends the simulated ride, back to the default speed */
    public void stop() {
        simulating = false;
        paused = false;
        speed = DEFAULT_SPEED;
        handler.removeCallbacks(tick);
        refreshButtons();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
        refreshButtons();
    }

    /**
     * Called while not simulating, the posted tick returns at once because simulating is false.
     */
    public void resume() {
        paused = false;
        handler.removeCallbacks(tick);
        handler.post(tick);
        refreshButtons();
    }

    public void faster() {
        // Takes effect on the next tick, for both the step and the speed of the fix; there is no
        // upper bound.
        speed += SPEED_STEP;
    }

    public void slower() {
        // Floored at SPEED_STEP: from 5 km/h, slower stays at 5 instead of reaching 0.
        speed = Math.max(SPEED_STEP, speed - SPEED_STEP);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Gives a simulated location fix */
    public void setFakePosition(double latitude, double longitude) {
        Location location = new Location(PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Location speed is in m/s, hence the division by 3.6: 20 km/h gives about 5.56.
        location.setSpeed((float) (speed / 3.6));
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        bus.post(new LocationUpdatedEvent(location));
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void refreshButtons() {
        // The buttons are null until bound, so calls made before that change only the flags.
        if (fabLiveTrackerToolsStart == null) {
            return;
        }
        fabLiveTrackerToolsStart.setVisibility(simulating ? View.GONE : View.VISIBLE);
        fabLiveTrackerToolsStop.setVisibility(simulating ? View.VISIBLE : View.GONE);
        fabLiveTrackerToolsPause.setVisibility(simulating && !paused ? View.VISIBLE : View.GONE);
        fabLiveTrackerToolsResume.setVisibility(simulating && paused ? View.VISIBLE : View.GONE);
    }
}
