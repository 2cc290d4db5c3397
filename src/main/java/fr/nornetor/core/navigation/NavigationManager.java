package fr.nornetor.core.navigation;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryQuestionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationPausedEvent;
import fr.nornetor.core.navigation.events.OnNavigationPreparationEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculFailedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.RecalculateNavigationEvent;
import fr.nornetor.core.navigation.events.ResumeNavigationEvent;
import fr.nornetor.core.navigation.events.StopNavigationEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

/**
 * The turn-by-turn guidance. From each location fix along the current itinerary it computes the
 * progress (distances to the coming instruction and to the arrival, time and estimated arrival),
 * detects leaving the route, the end of a section and the arrival, asks the backend for a new
 * itinerary when off track, and posts the core.navigation.events the screens subscribe to.
 * Everything runs on the bus' (main) thread.
 */
public class NavigationManager {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    /** A fix farther than this from the section's line is off track (metres) */
    public static final double OFF_TRACK_DISTANCE = 50;
    /** An instruction is passed once the position is this far beyond its point along the line (metres) */
    public static final double INSTRUCTION_PASSED_DISTANCE = 10;
    /** The end of a section (or the arrival) is reached closer than this to it, along the line (metres) */
    public static final double END_OF_SECTION_DISTANCE = 25;
    /** Delay before a new automatic recalculation while still off track (ms) */
    public static final long RECALCULATION_RETRY_DELAY = 20000;
    /** Speed used to estimate the time left when the itinerary gives none (km/h) */
    public static final double DEFAULT_SPEED = 15;
    /** Provider of the locations the developer simulation feeds */
    public static final String SIMULATION_PROVIDER = "simulation";

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    private final AppBus bus;
    private final ItineraryClient itineraryClient;
    private final GeoLocationManager geoLocationManager;
    private final LocationEventRepository locationEventRepository;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean started = false;
    private boolean paused = false;
    private boolean simulated = false;
    private boolean offTrack = false;
    private boolean recalculating = false;
    private long lastRecalculationTime = 0;
    private boolean endOfSectionReached = false;
    private boolean arrivalReached = false;

    private List<Itinerary> mainItineraries = new ArrayList<>();
    private List<Itinerary> optionalItineraries = new ArrayList<>();
    private List<Itinerary> variantItineraries = new ArrayList<>();
    private Itinerary currentItinerary;
    private int currentSectionIndex;
    private SectionTrack currentTrack;
    /** First segment searched on the next fix: the position only goes forward along the line */
    private int currentSegment;
    /** Distance along the current section's line of the last position on it (metres) */
    private double currentAlong;

    private NavigationProgress currentProgress;
    private GeoPoint lastPosition;
    private double lastSpeed;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public NavigationManager(Context context, AppBus bus, ItineraryClient itineraryClient, GeoLocationManager geoLocationManager,
                             LocationEventRepository locationEventRepository) {
        this.context = context;
        this.bus = bus;
        this.itineraryClient = itineraryClient;
        this.geoLocationManager = geoLocationManager;
        this.locationEventRepository = locationEventRepository;
        this.bus.register(this);
    }

    // --- STATE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public boolean isNavigationStarted() {
        return started;
    }

    /** Started and not paused */
    public boolean isNavigationRunning() {
        return started && !paused;
    }

    public boolean isNavigationPaused() {
        return started && paused;
    }

    public boolean isSimulated() {
        return simulated;
    }

    public boolean isOffTrack() {
        return offTrack;
    }

    public NavigationProgress getCurrentProgress() {
        return currentProgress;
    }

    public Itinerary getCurrentItinerary() {
        return currentItinerary;
    }

    public ItinerarySection getCurrentSection() {
        return currentTrack != null ? currentTrack.section : null;
    }

    public List<Itinerary> getMainItineraries() {
        return mainItineraries;
    }

    public List<Itinerary> getOptionalItineraries() {
        return optionalItineraries;
    }

    public List<Itinerary> getVariantItineraries() {
        return variantItineraries;
    }

    // --- LIFECYCLE ---------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * Starts guiding along the itinerary (its first section); a running navigation goes on with
     * this itinerary instead. A simulated navigation takes only the locations of the simulation
     * provider.
     */
    public void startNavigation(Itinerary itinerary, boolean simulated) {
        Logs.method(this);
        recalculating = false;
        offTrack = false;
        currentProgress = null;
        post(new OnNavigationPreparationEvent());

        this.simulated = simulated;
        mainItineraries = new ArrayList<>(Collections.singletonList(itinerary));
        optionalItineraries = new ArrayList<>();
        variantItineraries = new ArrayList<>();
        setItinerary(itinerary);
        started = true;
        paused = false;

        if (!geoLocationManager.isTracking()) {
            geoLocationManager.startTracking();
        }
        geoLocationManager.enableHighAccuracy();

        // The progress from the last known position is ready before the screens read it.
        if (!simulated && geoLocationManager.hasGeoLocation()) {
            lastPosition = geoLocationManager.getCurrentLocationAsGeoPoint();
        }
        if (lastPosition != null) {
            currentProgress = computeProgress(lastPosition, lastSpeed);
        }
        post(new OnNavigationStartedEvent(currentItinerary, currentTrack.section));
    }

    public void stopNavigation() {
        Logs.method(this);
        if (!started) {
            return;
        }
        NavigationProgress lastProgress = currentProgress;
        started = false;
        paused = false;
        simulated = false;
        recalculating = false;
        offTrack = false;
        // A ride being recorded (its fixes stored) keeps the frequent fixes.
        if (!locationEventRepository.isEnabled()) {
            geoLocationManager.disableHighAccuracy();
        }
        currentProgress = null;
        post(new OnNavigationStoppedEvent(lastProgress));
        lastPosition = null;
    }

    /** Stops following the position: later fixes are only previewed until resumed */
    public void pauseNavigation() {
        if (started && !paused) {
            paused = true;
            post(new OnNavigationPausedEvent());
        }
    }

    public void resumeNavigation() {
        if (started && paused) {
            paused = false;
            post(new OnNavigationResumedEvent());
        }
    }

    /** Developer simulation: only the simulation provider's locations are taken while set */
    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onLocationUpdated(LocationUpdatedEvent event) {
        if (!started || event.geoPoint == null) {
            return;
        }
        Location location = event.location;
        boolean fromSimulation = location != null && SIMULATION_PROVIDER.equals(location.getProvider());
        if (simulated != fromSimulation) {
            return;
        }
        double speed = location != null && location.hasSpeed() ? location.getSpeed() * 3.6 : 0;
        onPosition(event.geoPoint, speed);
    }

    @Subscribe
    public void onStopNavigation(StopNavigationEvent event) {
        stopNavigation();
    }

    @Subscribe
    public void onResumeNavigation(ResumeNavigationEvent event) {
        resumeNavigation();
    }

    @Subscribe
    public void onRecalculateNavigation(RecalculateNavigationEvent event) {
        recalculate();
    }

    @Subscribe
    public void onContinueNavigationUsingNextSection(ContinueNavigationUsingNextSectionEvent event) {
        continueUsingNextSection();
    }

    @Subscribe
    public void onContinueNavigationUsingNextItinerary(ContinueNavigationUsingNextItineraryEvent event) {
        continueUsingNextItinerary();
    }

    // --- GUIDANCE ----------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * Takes a position (speed in km/h) into account: off-track detection, progress, end of section
     * and arrival.
     */
    public void onPosition(GeoPoint position, double speed) {
        if (!started) {
            return;
        }
        lastPosition = position;
        lastSpeed = speed;

        SectionTrack.Projection projection = currentTrack.project(position, currentSegment);
        if (projection.distance > OFF_TRACK_DISTANCE) {
            if (!offTrack) {
                offTrack = true;
                post(new OnNavigationOffTrackEvent());
            }
            if (Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_recalculate_value))
                    && System.currentTimeMillis() - lastRecalculationTime > RECALCULATION_RETRY_DELAY) {
                recalculate();
            }
            return;
        }
        offTrack = false;
        currentSegment = projection.segment;
        currentAlong = projection.along;

        NavigationProgress progress = computeProgress(projection, speed);
        postProgress(progress);

        double leftInSection = currentTrack.length - projection.along;
        if (leftInSection <= END_OF_SECTION_DISTANCE) {
            onEndOfSection();
        }
    }

    /** Asks the backend for an itinerary from the last position to the waypoints not reached yet */
    public void recalculate() {
        if (!started || recalculating) {
            return;
        }
        GeoPoint from = lastPosition != null ? lastPosition : geoLocationManager.getCurrentLocationAsGeoPoint();
        if (from == null) {
            post(new OnNavigationRecalculFailedEvent(context.getString(R.string.common_current_location_not_known)));
            return;
        }
        recalculating = true;
        lastRecalculationTime = System.currentTimeMillis();
        post(new OnNavigationRecalculEvent());

        List<Waypoint> waypoints = new ArrayList<>();
        waypoints.add(new Waypoint(context.getString(R.string.geoaddress_current_location), from.getLatitude(), from.getLongitude()));
        waypoints.addAll(remainingWaypoints());

        // The same ways and bike settings as the itinerary followed
        List<String> transportModes = ItineraryUtils.getTransportModes(currentItinerary);
        ItineraryRequest.Builder builder = new ItineraryRequest.Builder()
                .waypoints(waypoints)
                .transportModes(transportModes);
        if (transportModes.contains("BIKE")) {
            builder.bikeAverageSpeed(ItineraryUtils.getBikeAverageSpeed(currentItinerary))
                    .bikeType(ItineraryUtils.getBikeType(currentItinerary))
                    .bikeProfile(ItineraryUtils.getBikeProfile(currentItinerary));
        }
        ItineraryRequest request;
        try {
            request = builder.build();
        } catch (RequestBuidlerException e) {
            onRecalculationFailed(e.getMessage());
            return;
        }

        final Itinerary recalculatedItinerary = currentItinerary;
        itineraryClient.loadItineraries(request, new ItineraryClientCallback<List<Itinerary>>() {
            @Override
            public void success(List<Itinerary> itineraries) {
                // A stop or another itinerary meanwhile makes the answer useless.
                if (!started || currentItinerary != recalculatedItinerary) {
                    recalculating = false;
                    return;
                }
                if (itineraries == null || itineraries.isEmpty()) {
                    onRecalculationFailed(context.getString(R.string.navigation_recalculate_failed));
                    return;
                }
                Itinerary itinerary = itineraries.get(0);
                int index = mainItineraries.indexOf(recalculatedItinerary);
                if (index >= 0) {
                    mainItineraries.set(index, itinerary);
                } else {
                    mainItineraries = new ArrayList<>(Collections.singletonList(itinerary));
                }
                setItinerary(itinerary);
                recalculating = false;
                offTrack = false;
                post(new OnNavigationRecalculSuccessEvent());
                if (lastPosition != null) {
                    onPosition(lastPosition, lastSpeed);
                }
            }

            @Override
            public void failure(Response response, Throwable error) {
                onRecalculationFailed(error != null && error.getMessage() != null
                        ? error.getMessage() : context.getString(R.string.navigation_recalculate_failed));
            }
        });
    }

    /** Goes on with the section after the current one, if any */
    public void continueUsingNextSection() {
        if (!started || currentSectionIndex + 1 >= currentItinerary.sections.size()) {
            return;
        }
        setSection(currentSectionIndex + 1);
        if (lastPosition != null) {
            onPosition(lastPosition, lastSpeed);
        }
    }

    /** Goes on with the main itinerary after the current one, if any */
    public void continueUsingNextItinerary() {
        Itinerary next = getNextItinerary();
        if (!started || next == null) {
            return;
        }
        setItinerary(next);
        post(new OnNavigationContinuedUsingNextItineraryEvent(mainItineraries, currentItinerary));
        if (lastPosition != null) {
            onPosition(lastPosition, lastSpeed);
        }
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void setItinerary(Itinerary itinerary) {
        currentItinerary = itinerary;
        arrivalReached = false;
        setSection(0);
    }

    private void setSection(int index) {
        currentSectionIndex = index;
        currentTrack = new SectionTrack(currentItinerary.sections.get(index));
        currentSegment = 0;
        currentAlong = 0;
        endOfSectionReached = false;
    }

    private void onRecalculationFailed(String message) {
        recalculating = false;
        post(new OnNavigationRecalculFailedEvent(message));
    }

    /**
     * The progress is posted before it becomes the current one, so that the screens can compare
     * it with the previous one (getCurrentProgress) while handling it. While paused it is only a
     * preview.
     */
    private void postProgress(final NavigationProgress progress) {
        final Object event = paused ? new OnNavigationProgressPreviewEvent(progress) : new OnNavigationProgressUpdatedEvent(progress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
                if (started) {
                    currentProgress = progress;
                }
            }
        });
    }

    /**
     * Events are posted from the main looper's queue, in order: a post made while the bus is
     * delivering another event (a location fix) would otherwise be delivered only after that
     * handler has changed the state the screens compare with.
     */
    private void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }

    private void onEndOfSection() {
        if (currentSectionIndex + 1 < currentItinerary.sections.size()) {
            if (!endOfSectionReached) {
                endOfSectionReached = true;
                ItinerarySection currentSection = currentTrack.section;
                ItinerarySection nextSection = currentItinerary.sections.get(currentSectionIndex + 1);
                if (Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_autonext_section_value))) {
                    continueUsingNextSection();
                } else {
                    post(new ContinueNavigationUsingNextSectionQuestionEvent(currentSection, nextSection));
                }
            }
        } else if (!arrivalReached) {
            arrivalReached = true;
            post(new OnNavigationReachedArrivalEvent());
            Itinerary next = getNextItinerary();
            if (next != null) {
                post(new ContinueNavigationUsingNextItineraryQuestionEvent(currentItinerary, next));
            }
        }
    }

    private Itinerary getNextItinerary() {
        int index = mainItineraries.indexOf(currentItinerary);
        return index >= 0 && index + 1 < mainItineraries.size() ? mainItineraries.get(index + 1) : null;
    }

    /** The itinerary's steps still ahead of the position, then its arrival */
    private List<Waypoint> remainingWaypoints() {
        List<Waypoint> remaining = new ArrayList<>();
        List<Waypoint> waypoints = currentItinerary.waypoints;
        double travelled = travelledDistance();
        double along;
        List<SectionTrack> tracks = new ArrayList<>();
        for (ItinerarySection section : currentItinerary.sections) {
            tracks.add(new SectionTrack(section));
        }
        for (int i = 1; i < waypoints.size() - 1; i++) {
            // A step lies where the itinerary's line passes closest to it.
            GeoPoint step = waypoints.get(i).toGeoPoint();
            double best = Double.MAX_VALUE;
            double stepAlong = 0;
            along = 0;
            for (SectionTrack track : tracks) {
                SectionTrack.Projection projection = track.project(step, 0);
                if (projection.distance < best) {
                    best = projection.distance;
                    stepAlong = along + projection.along;
                }
                along += track.length;
            }
            if (stepAlong > travelled) {
                remaining.add(waypoints.get(i));
            }
        }
        remaining.add(waypoints.get(waypoints.size() - 1));
        return remaining;
    }

    /** Distance from the itinerary's start to the last position on the line */
    private double travelledDistance() {
        double travelled = currentAlong;
        for (int i = 0; i < currentSectionIndex; i++) {
            travelled += new SectionTrack(currentItinerary.sections.get(i)).length;
        }
        return travelled;
    }

    private double distanceOfSectionsAfterCurrent() {
        double distance = 0;
        for (int i = currentSectionIndex + 1; i < currentItinerary.sections.size(); i++) {
            distance += new SectionTrack(currentItinerary.sections.get(i)).length;
        }
        return distance;
    }

    private NavigationProgress computeProgress(GeoPoint position, double speed) {
        return computeProgress(currentTrack.project(position, currentSegment), speed);
    }

    private NavigationProgress computeProgress(SectionTrack.Projection projection, double speed) {
        ItinerarySection section = currentTrack.section;
        List<ItineraryInstruction> instructions = section.getInstructions();

        NavigationProgress progress = new NavigationProgress();
        progress.currentItinerary = currentItinerary;
        progress.currentSection = section;
        progress.speed = speed;

        // The coming instruction is the first one whose point is not passed yet; past the last
        // one, the last one stays.
        int current = instructions.size() - 1;
        for (int i = 0; i < instructions.size(); i++) {
            if (currentTrack.alongOf(instructions.get(i)) + INSTRUCTION_PASSED_DISTANCE > projection.along) {
                current = i;
                break;
            }
        }
        if (current >= 0) {
            ItineraryInstruction instruction = instructions.get(current);
            progress.currentInstruction = instruction;
            progress.nextInstruction = current + 1 < instructions.size() ? instructions.get(current + 1) : null;
            progress.distanceToNextInstruction = Math.max(0, currentTrack.alongOf(instruction) - projection.along);
        }

        progress.distanceToArrival = Math.max(0, currentTrack.length - projection.along) + distanceOfSectionsAfterCurrent();
        double metresPerSecond = averageSpeed() / 3.6;
        progress.timeToArrival = (long) (progress.distanceToArrival / metresPerSecond);
        progress.estimatedDateOfArrival = new Date(System.currentTimeMillis() + progress.timeToArrival * 1000);
        return progress;
    }

    /** The itinerary's own average speed (km/h), or DEFAULT_SPEED */
    private double averageSpeed() {
        if (currentItinerary.distances != null && currentItinerary.distances.total > 0 && currentItinerary.duration > 0) {
            return (double) currentItinerary.distances.total / currentItinerary.duration * 3.6;
        }
        return DEFAULT_SPEED;
    }
}
