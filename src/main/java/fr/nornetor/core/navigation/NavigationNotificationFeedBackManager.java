/*
 * Turns navigation bus events into Android notifications. Each progress update rebuilds the
 * instruction notification from the progress. It hands over the builder kept from the last update,
 * so the notification already shown is updated. Recalculation, stop and muting drop that builder,
 * so the next instruction notification is built from scratch. The manager registers itself on the
 * bus in its constructor and is then driven by those events and by setMute. Its
 * InstructionAnnouncer is its own instance, so resetting it here does not touch the announcers of
 * the vibration and voice managers.
 */
package fr.nornetor.core.navigation;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryQuestionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculFailedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.utils.Notifications;
import fr.nornetor.injects.bus.AppBus;
import fr.geoveloparis.R;

/**
 * The navigation's notifications: the coming instruction (updated in place, with a sound when a
 * new instruction is announced if the notification sounds preference is on), the recalculation in
 * progress, and the questions to go on with the next section or itinerary (with their answers as
 * actions). Muted, it shows no instruction (the one shown is removed); the questions still show.
 */
public class NavigationNotificationFeedBackManager {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    /**
     * Asked on each progress update whether to announce. It is reset when a recalculation is
     * asked, when the next section or itinerary is accepted, and when the navigation stops.
     */
    private final InstructionAnnouncer announcer = new InstructionAnnouncer();

    private boolean mute = false;
    /** The builder of the instruction notification shown, reused to update it */
    private NotificationCompat.Builder instructionBuilder;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public NavigationNotificationFeedBackManager(Context context, AppBus bus) {
        this.context = context;
        // Created here, before the bus registration below, so the channel exists before any event
        // can lead to a notification.
        Notifications.createNavigationNotificationChannelIfNeeded(context);
        bus.register(this);
    }

    // --- STATE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void setMute(boolean mute) {
        this.mute = mute;
        // Unmuting shows nothing at once: the instruction notification comes back with the next
        // progress update.
        if (mute) {
            // The builder is dropped with the notification, so the first instruction after
            // unmuting is built from scratch instead of updating the cancelled one.
            Notifications.cancelDirection(context);
            instructionBuilder = null;
        }
    }

    public boolean isMute() {
        return mute;
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationProgressUpdated(OnNavigationProgressUpdatedEvent event) {
        // Asked before the early return, so the announcer is consulted on every progress,
        // including those that arrive while muted or with no instruction.
        boolean announce = announcer.mustAnnounce(event.state);
        if (mute || event.state == null || event.state.currentInstruction == null) {
            return;
        }
        Notifications.NavigationInstructionBuilder builder = new Notifications.NavigationInstructionBuilder(context, event.state);
        // Handing over the previous builder makes this update act on the notification already
        // shown instead of producing a separate one.
        if (instructionBuilder != null) {
            builder.reuseBuilder(instructionBuilder);
        }
        // Sound needs both a new announcement and the preference, which is read on every update,
        // so a change applies at once. With the preference off, an announced instruction still
        // updates the notification silently.
        if (announce && Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_notifications_sounds_value))) {
            builder.enableSound();
        }
        // The builder returned is kept so the next update can reuse it.
        instructionBuilder = builder.build();
    }

    @Subscribe
    public void onNavigationRecalcul(OnNavigationRecalculEvent event) {
        // Reset whether muted or not; only the builder and the recalculating notification depend
        // on mute.
        announcer.reset();
        if (!mute) {
            // It replaces the instruction notification (same id): the next one is built anew.
            instructionBuilder = null;
            Notifications.displayRecalculating(context);
        }
    }

    @Subscribe
    public void onNavigationRecalculSuccess(OnNavigationRecalculSuccessEvent event) {
        // Done on success and on failure alike. Dropping the builder makes the next progress build
        // a fresh instruction notification.
        Notifications.cancelRecalculating(context);
        instructionBuilder = null;
    }

    @Subscribe
    public void onNavigationRecalculFailed(OnNavigationRecalculFailedEvent event) {
        Notifications.cancelRecalculating(context);
        instructionBuilder = null;
    }

    @Subscribe
    public void onContinueNavigationUsingNextSectionQuestion(ContinueNavigationUsingNextSectionQuestionEvent event) {
        // No announcer reset when a question is asked; it is reset when the answer arrives, in the
        // two handlers below.
        Notifications.displayContinueNavigationUsingNextSection(context, event.currentSection, event.nextSection);
    }

    @Subscribe
    public void onContinueNavigationUsingNextItineraryQuestion(ContinueNavigationUsingNextItineraryQuestionEvent event) {
        Notifications.displayContinueNavigationUsingNextItinerary(context, event.currentItinerary, event.nextItinerary);
    }

    @Subscribe
    public void onContinueNavigationUsingNextSection(ContinueNavigationUsingNextSectionEvent event) {
        // The accepted answer removes its question notification, and the announcer is reset
        // because the instructions now come from the next section.
        announcer.reset();
        Notifications.cancelContinueNavigationUsingNextSection(context);
    }

    @Subscribe
    public void onContinueNavigationUsingNextItinerary(ContinueNavigationUsingNextItineraryEvent event) {
        announcer.reset();
        Notifications.cancelContinueNavigationUsingNextItinerary(context);
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        // Stopping clears the announcer, the builder, and the instruction notification along with
        // both question notifications.
        announcer.reset();
        instructionBuilder = null;
        Notifications.cancelDirection(context);
        Notifications.cancelContinueNavigationUsingNextSection(context);
        Notifications.cancelContinueNavigationUsingNextItinerary(context);
    }
}
