/*
 * Turns navigation events into spoken phrases through a Speecher. Progress updates are filtered by
 * the manager's own InstructionAnnouncer, then turned into text by toSpeech, which strips the HTML
 * from the instruction and the distance. Off-track and question events reset the announcer before
 * speaking. Every phrase goes through speak(), which checks isEnabled() and the Speecher's
 * availability at that moment and otherwise drops the text. Muting, switching the voice guide off
 * and stopping the navigation each interrupt the current speech.
 */
package fr.nornetor.core.navigation;

import android.content.Context;
import android.text.Html;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextItineraryQuestionEvent;
import fr.nornetor.core.navigation.events.ContinueNavigationUsingNextSectionQuestionEvent;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.events.EnableVoiceGuideEvent;
import fr.nornetor.views.map.events.NavigationSettingsUpdatedEvent;
import fr.geoveloparis.R;

/**
 * The voice guide: speaks the coming instruction when it comes and again when it is close, and
 * tells when the route is left, the arrival reached or a question asked. It speaks only when the
 * voice guide preference is on and it is not muted. It keeps the preference up to date when the
 * voice guide is switched on or off (EnableVoiceGuideEvent).
 */
public class NavigationVoiceFeedBackManager {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    /**
     * Kept to post NavigationSettingsUpdatedEvent after the voice guide preference changes.
     */
    private final AppBus bus;
    private final Speecher speecher;
    private final InstructionAnnouncer announcer = new InstructionAnnouncer();

    private boolean mute = false;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public NavigationVoiceFeedBackManager(Context context, AppBus bus, Speecher speecher) {
        this.context = context;
        this.bus = bus;
        this.speecher = speecher;
        bus.register(this);
    }

    // --- STATE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void setMute(boolean mute) {
        this.mute = mute;
        // Muting cuts off the phrase being spoken; unmuting replays nothing, and speech resumes
        // with the next event.
        if (mute) {
            speecher.stop();
        }
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isEnabled() {
        // Reads the preference on each call, so the value written by onEnableVoiceGuide applies to
        // the next phrase.
        return !mute && Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_voice_guide_value));
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onEnableVoiceGuide(EnableVoiceGuideEvent event) {
        // The preference is written before the settings event is posted, so listeners that read it
        // get the new value.
        Prefs.editBoolean(context, context.getString(R.string.prefs_navigation_voice_guide_value), event.enabled);
        // Switching off also interrupts a phrase already started, which the isEnabled() check in
        // speak() alone would not do.
        if (!event.enabled) {
            speecher.stop();
        }
        bus.post(new NavigationSettingsUpdatedEvent());
    }

    @Subscribe
    public void onNavigationProgressUpdated(OnNavigationProgressUpdatedEvent event) {
        // Asked on every update, even when speech is disabled; toSpeech runs only when the answer
        // is true.
        if (announcer.mustAnnounce(event.state)) {
            speak(toSpeech(event.state));
        }
    }

    @Subscribe
    public void onNavigationOffTrack(OnNavigationOffTrackEvent event) {
        // Reset before the too-far phrase is spoken.
        announcer.reset();
        speak(context.getString(R.string.navigation_state_too_far));
    }

    @Subscribe
    public void onNavigationRecalculSuccess(OnNavigationRecalculSuccessEvent event) {
        announcer.reset();
    }

    @Subscribe
    public void onNavigationReachedArrival(OnNavigationReachedArrivalEvent event) {
        speak(context.getString(R.string.navigation_reached_arrival));
    }

    @Subscribe
    public void onContinueNavigationUsingNextSectionQuestion(ContinueNavigationUsingNextSectionQuestionEvent event) {
        // Unlike the notification manager, this one resets the announcer when the question is
        // asked rather than when it is answered.
        announcer.reset();
        speak(context.getString(R.string.navigation_continue_using_next_section_title));
    }

    @Subscribe
    public void onContinueNavigationUsingNextItineraryQuestion(ContinueNavigationUsingNextItineraryQuestionEvent event) {
        announcer.reset();
        speak(context.getString(R.string.navigation_continue_using_next_itinerary_title));
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        announcer.reset();
        // Interrupts any phrase in progress, whether or not the guide is enabled.
        speecher.stop();
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void speak(String text) {
        // A phrase that cannot be spoken now is dropped, not queued.
        if (isEnabled() && speecher.isAvailable()) {
            speecher.speak(text);
        }
    }

    /** "In 150 m, turn left on ..." or, once close, just the instruction */
    private String toSpeech(NavigationProgress progress) {
        ItineraryInstruction instruction = progress.currentInstruction;
        // The instruction at index 0 is phrased with a cardinal direction; every other one uses
        // the readable wording.
        String html = instruction.index == 0
                ? ItineraryInstructionUtils.toReadableCardinalDirectionHtmlString(context, instruction)
                : ItineraryInstructionUtils.toReadableHtmlString(context, instruction);
        // Html.fromHtml(...).toString() drops the markup, so the speech engine gets plain text.
        String text = Html.fromHtml(html).toString();
        // Once the instruction is close, the distance is left out.
        if (InstructionAnnouncer.isClose(progress)) {
            return text;
        }
        // For example, with 150 m to the next instruction, Distances.format gives an HTML string.
        // It is stripped like the instruction, then passed with the instruction text as the two
        // arguments of navigation_voice_instruction_in.
        String distance = Html.fromHtml(Distances.format(progress.distanceToNextInstruction)).toString();
        return context.getString(R.string.navigation_voice_instruction_in, distance, text);
    }
}
