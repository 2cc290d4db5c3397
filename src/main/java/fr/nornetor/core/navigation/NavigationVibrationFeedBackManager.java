/*
 * Turns navigation events into phone vibrations through the Vibrator service. Progress updates go
 * through the manager's own InstructionAnnouncer. Off-track, recalculation success and stop events
 * reset that announcer; arrival does not. Every vibration goes through vibrate(), which checks
 * isEnabled() at that moment. Mute and preference changes therefore apply to the next vibration
 * without stopping one already playing.
 */
package fr.nornetor.core.navigation;

import android.content.Context;
import android.os.Vibrator;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.injects.bus.AppBus;
import fr.geoveloparis.R;

/**
 * Vibrates when the coming instruction is close, when the route is left and at the arrival, each
 * with its own pattern. It vibrates only when the vibrations preference is on and it is not muted.
 */
public class NavigationVibrationFeedBackManager {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    /** Off, on, off, on... (ms) */
    public static final long[] PATTERN_INSTRUCTION = {0, 200, 150, 200};
    /**
     * Each array starts with a zero delay, then alternates on and off times. Off track gives a
     * single 800 ms pulse; arrival gives three 200 ms pulses 150 ms apart.
     */
    public static final long[] PATTERN_OFF_TRACK = {0, 800};
    public static final long[] PATTERN_ARRIVAL = {0, 200, 150, 200, 150, 200};

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    private final InstructionAnnouncer announcer = new InstructionAnnouncer();

    /**
     * Only gates future vibrations; setMute does not cancel one already under way.
     */
    private boolean mute = false;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public NavigationVibrationFeedBackManager(Context context, AppBus bus) {
        this.context = context;
        bus.register(this);
    }

    // --- STATE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isEnabled() {
        // The preference is read on each call, so nothing has to be refreshed when it changes.
        return !mute && Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_vibrations_value));
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationProgressUpdated(OnNavigationProgressUpdatedEvent event) {
        // Only the announcement of a close instruction vibrates.
        if (announcer.mustAnnounce(event.state) && InstructionAnnouncer.isClose(event.state)) {
            // The announcer is asked on every update even when vibrations are disabled, since that
            // check is inside vibrate(). isClose is evaluated only when the announcer answers
            // true.
            vibrate(PATTERN_INSTRUCTION);
        }
    }

    @Subscribe
    public void onNavigationOffTrack(OnNavigationOffTrackEvent event) {
        // Reset before vibrating, on every off-track event.
        announcer.reset();
        vibrate(PATTERN_OFF_TRACK);
    }

    @Subscribe
    public void onNavigationRecalculSuccess(OnNavigationRecalculSuccessEvent event) {
        announcer.reset();
    }

    @Subscribe
    public void onNavigationReachedArrival(OnNavigationReachedArrivalEvent event) {
        vibrate(PATTERN_ARRIVAL);
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        announcer.reset();
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void vibrate(long[] pattern) {
        if (!isEnabled()) {
            return;
        }
        // getSystemService may return null and some devices have no vibrator; in either case
        // nothing happens. The -1 repeat index plays the pattern once.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, -1);
        }
    }
}
