/*
 * Shows the icon of the instruction after the coming one, but only while it lies less than
 * CLOSE_NEXT_INSTRUCTION_DISTANCE beyond the coming one. Progress updates, preview updates and
 * resume all go through updateNextInstruction, which decides visibility from the progress it is
 * given. Pausing hides the badge until the next of those calls.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.navigation.events.OnNavigationPausedEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.injects.base.BaseFrameLayout;

import javax.inject.Inject;

/**
 * "Then" badge under the coming instruction: the instruction after it, shown only when it comes
 * close after the coming one. Hidden while the navigation is paused.
 */
public class MapNavigationNextInstructionView extends BaseFrameLayout {

    // --- CONSTANTS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The instruction after the coming one is shown when it follows it closer than this (metres) */
    public static final double CLOSE_NEXT_INSTRUCTION_DISTANCE = 100;

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected NavigationManager navigationManager;

    protected ViewGroup layNavigationInstructionNext;
    protected ImageView imgNextInstruction;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public MapNavigationNextInstructionView(Context context) {
        super(context);
    }

    public MapNavigationNextInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapNavigationNextInstructionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        // Starts hidden until the first progress arrives.
        layNavigationInstructionNext.setVisibility(View.GONE);
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationResumed(OnNavigationResumedEvent event) {
        // Reads the manager's current progress; the event itself is not read.
        updateNextInstruction(navigationManager.getCurrentProgress());
    }

    @Subscribe
    public void onNavigationPaused(OnNavigationPausedEvent event) {
        layNavigationInstructionNext.setVisibility(View.GONE);
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        updateNextInstruction(event.state);
    }

    @Subscribe
    public void onNavigationStateForceUpdated(OnNavigationProgressPreviewEvent event) {
        updateNextInstruction(event.state);
    }

    // --- DISPLAY ------------------------------------------------------------------------------------------------------------------------------------------------ //

    public void updateNextInstruction(NavigationProgress state) {
        // Example: a next instruction 60 m after the coming one shows the badge. At 100 m or more,
        // or with no next instruction or no progress, the badge is hidden.
        boolean show = state != null && state.nextInstruction != null
                && state.nextInstruction.distanceFromPreviousInstruction < CLOSE_NEXT_INSTRUCTION_DISTANCE;
        if (show) {
            // The icon is set only when shown, so a hidden badge keeps its last icon.
            imgNextInstruction.setImageResource(ItineraryInstructionTypeUtils.getResourceDrawable(state.nextInstruction.type));
        }
        layNavigationInstructionNext.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
