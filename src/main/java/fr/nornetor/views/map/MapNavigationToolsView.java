/*
 * Drives a fake rider along the followed itinerary to exercise navigation. start joins the
 * itinerary's sections into one line, puts the rider at the line point nearest the real position,
 * marks the navigation as simulated, and starts tick. Every TICK ms, tick moves the rider forward
 * by the current speed, interpolates its point with pointAt and posts it as a location fix from
 * the simulation provider. Recalculation and itinerary switches reload the line, while stop, reset
 * and a navigation stop end the loop. refreshButtons toggles the start/stop and pause/resume
 * buttons from the simulating flag and the manager's pause state.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.RecalculateNavigationEvent;
import fr.nornetor.injects.base.BaseFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Developer tools of the navigation: a simulated ride along the itinerary followed (start, stop,
 * faster, slower, leave the route), pause/resume and recalculation. The simulated positions are
 * posted as location fixes of the simulation provider, which a simulated navigation follows
 * instead of the real ones.
 */
public class MapNavigationToolsView extends BaseFrameLayout {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static final double DEFAULT_SPEED = 20;
    /**
     * The change in speed for each faster or slower tap, and the lowest speed that slower allows
     * (km/h).
     */
    public static final double SPEED_STEP = 5;
    /** A simulated position is given every... (ms) */
    public static final long TICK = 1000;
    /** Going off track moves the simulated positions this far to the north (metres) */
    public static final double OFF_TRACK_SHIFT = 150;

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected NavigationManager navigationManager;
    @Inject protected GeoLocationManager geoLocationManager;

    protected View fabNavigationToolsStart;
    protected View fabNavigationToolsResume;
    protected View fabNavigationToolsPause;
    protected View fabNavigationToolsStop;
    protected View fabNavigationToolsGoOffTrack;
    protected View fabNavigationToolsRecalculate;

    /**
     * On the main looper, so tick runs on the UI thread, as do the button handlers and the bus
     * handlers that change these fields.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean simulating = false;
    /** km/h */
    private double speed = DEFAULT_SPEED;
    /** Metres to the north added to the simulated positions */
    private double shift = 0;
    /** The line ridden and how far along it the simulated rider is (metres) */
    private List<GeoPoint> line = new ArrayList<>();
    private double along = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!simulating) {
                return;
            }
            // Converts km/h to metres per tick. At 20 km/h with a 1000 ms tick, the rider moves 20
            // / 3.6, about 5.56 m, each tick.
            along += speed / 3.6 * TICK / 1000;
            GeoPoint point = pointAt(along);
            if (point != null) {
                // The shift in metres is turned into degrees of latitude by dividing by
                // METERS_PER_DEGREE; the longitude is left as it is.
                setFakePosition(point.getLatitude() + shift / MapLiveTrackerToolsView.METERS_PER_DEGREE, point.getLongitude());
            }
            // Reschedules itself. The loop ends only when simulating is false or the pending
            // callback is removed.
            handler.postDelayed(this, TICK);
        }
    };

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public MapNavigationToolsView(Context context) {
        super(context);
    }

    public MapNavigationToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapNavigationToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        reset();
    }

    // --- ACTIONS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** Starts a simulated ride along the itinerary from where the user stands */
    public void start() {
        Itinerary itinerary = navigationManager.getCurrentItinerary();
        if (itinerary == null) {
            return;
        }
        loadLine(itinerary);
        navigationManager.setSimulated(true);
        simulating = true;
        // Removing pending ticks first keeps a second start from running two loops at once.
        handler.removeCallbacks(tick);
        handler.post(tick);
        refreshButtons();
    }

    /** Ends the simulation: the navigation follows the real positions again */
    public void stop() {
        simulating = false;
        handler.removeCallbacks(tick);
        if (navigationManager.isSimulated()) {
            navigationManager.setSimulated(false);
        }
        refreshButtons();
    }

    public void pause() {
        navigationManager.pauseNavigation();
        refreshButtons();
    }

    public void resume() {
        navigationManager.resumeNavigation();
        refreshButtons();
    }

    public void recalculate() {
        bus.post(new RecalculateNavigationEvent());
    }

    public void goOffTrack() {
        // Toggles: the first tap moves the positions 150 m north, and the second brings them back
        // onto the route.
        shift = shift == 0 ? OFF_TRACK_SHIFT : 0;
    }

    public void faster() {
        speed += SPEED_STEP;
    }

    public void slower() {
        // Never below SPEED_STEP: from 10 km/h, slower gives 5, and further taps keep it at 5.
        speed = Math.max(SPEED_STEP, speed - SPEED_STEP);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Back to the start: no simulation, default speed, on the route */
    public void reset() {
        // stop also hands the navigation back to real positions before the values are reset.
        stop();
        speed = DEFAULT_SPEED;
        shift = 0;
        along = 0;
    }

    /** Gives a simulated location fix */
    public void setFakePosition(double latitude, double longitude) {
        Location location = new Location(NavigationManager.SIMULATION_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Location takes its speed in m/s, so the km/h speed is divided by 3.6.
        location.setSpeed((float) (speed / 3.6));
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        bus.post(new LocationUpdatedEvent(location));
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationRecalculated(OnNavigationRecalculSuccessEvent event) {
        // The new itinerary starts where the rider is.
        if (simulating) {
            // The off-track shift is dropped, and loadLine restarts the rider on the new line at
            // the point nearest the real position.
            shift = 0;
            loadLine(navigationManager.getCurrentItinerary());
        }
    }

    @Subscribe
    public void onNavigationContinueOnNextItinerary(OnNavigationContinuedUsingNextItineraryEvent event) {
        if (simulating) {
            loadLine(event.currentItinerary);
        }
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        reset();
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void refreshButtons() {
        // Before binding there are no buttons to update.
        if (fabNavigationToolsStart == null) {
            return;
        }
        boolean paused = navigationManager.isNavigationPaused();
        fabNavigationToolsStart.setVisibility(simulating ? View.GONE : View.VISIBLE);
        fabNavigationToolsStop.setVisibility(simulating ? View.VISIBLE : View.GONE);
        fabNavigationToolsPause.setVisibility(paused ? View.GONE : View.VISIBLE);
        fabNavigationToolsResume.setVisibility(paused ? View.VISIBLE : View.GONE);
    }

    /** The itinerary's line, the simulated rider put on its point closest to the user */
    private void loadLine(Itinerary itinerary) {
        line = new ArrayList<>();
        for (ItinerarySection section : itinerary.sections) {
            line.addAll(section.geometry);
        }
        // With no known position or an empty line, the rider starts at the line's beginning.
        along = 0;
        GeoPoint position = geoLocationManager.getCurrentLocationAsGeoPoint();
        if (position != null && !line.isEmpty()) {
            double best = Double.MAX_VALUE;
            // distance sums the segment lengths up to point i, so along ends as the distance along
            // the line to the nearest point. Example: points at 0, 50 and 120 m along, with the
            // user nearest the third, give along 120.
            double distance = 0;
            for (int i = 0; i < line.size(); i++) {
                if (i > 0) {
                    distance += line.get(i - 1).distanceTo(line.get(i));
                }
                double d = position.distanceTo(line.get(i));
                if (d < best) {
                    best = d;
                    along = distance;
                }
            }
        }
    }

    /** The point of the line at that distance along it (its end beyond) */
    private GeoPoint pointAt(double distance) {
        if (line.isEmpty()) {
            return null;
        }
        double start = 0;
        for (int i = 1; i < line.size(); i++) {
            GeoPoint a = line.get(i - 1);
            GeoPoint b = line.get(i);
            double length = a.distanceTo(b);
            // The first segment whose end reaches the distance is chosen. Zero-length segments are
            // skipped so the division below never divides by zero.
            if (start + length >= distance && length > 0) {
                // The fraction along the segment: 30 m into a 100 m segment gives t = 0.3, applied
                // linearly to latitude and longitude.
                double t = (distance - start) / length;
                return new GeoPoint(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
            }
            start += length;
        }
        // Beyond the end of the line, the rider stays on the last point.
        return line.get(line.size() - 1);
    }
}
