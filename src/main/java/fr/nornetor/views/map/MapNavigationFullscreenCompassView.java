/*
 * Shows turn-by-turn navigation full screen around a compass, driven by bus events for navigation
 * start, progress and stop. A start event starts the compass and aims it at the arrival and the
 * first instruction's point. Each progress event re-aims it and refreshes the distance, road name,
 * destination and instruction icon; a stop event, or detaching the view, stops the compass.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.StringsUtils;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.compass.CompassView;
import fr.geoveloparis.R;

public class MapNavigationFullscreenCompassView extends BaseFrameLayout {

    protected TextView txtDistance;

    protected TextView txtDistanceUnit;

    protected TextView txtInstruction;

    protected TextView txtDestination;

    protected ImageView imgInstructionType;

    protected CompassView viewCompass;

    public MapNavigationFullscreenCompassView(Context context) {
        super(context);
    }

    public MapNavigationFullscreenCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void init() {
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {

        if (event.state != null && event.state.currentInstruction != null) {

            // On definit l'instruction a afficher en fonction de la distance avant l'instruction
            ItineraryInstruction instruction = event.state.currentInstruction;
            double distanceToNextInstruction = event.state.distanceToNextInstruction;
            // Within 15 of the current instruction, the next one is shown early with its full leg
            // length: at distance 10 with a next instruction 250 beyond it, the view shows the
            // next instruction and 250.
            if (event.state.distanceToNextInstruction < 15 && event.state.nextInstruction != null) {
                instruction = event.state.nextInstruction;
                distanceToNextInstruction = instruction.distanceFromPreviousInstruction;
            }

            // MAJ des infos de compass
            viewCompass.setArrival(event.state.currentItinerary.getArrival().toGeoPoint());
            // The compass target is the geometry point where the instruction happens, looked up by
            // its index in its section's geometry.
            viewCompass.setMainTarget(instruction.section.geometry.get(instruction.indexInGeometry));

            // Update de la distance vers l'instruction
            String distanceStr = Distances.format(distanceToNextInstruction);
            // The formatted distance is split so the value and the unit go to separate text views;
            // both parts are parsed as HTML.
            String[] distanceSplitted = StringsUtils.splitDistanceValueAndLastUnit(distanceStr);
            txtDistance.setText(Html.fromHtml(distanceSplitted[0]));
            txtDistanceUnit.setText(Html.fromHtml(distanceSplitted[1]));

            // Update de l'instruction
            String roadName = ItineraryInstructionUtils.getRoadName(appContext, instruction);
            // A null or empty road name clears the text instead of leaving the previous
            // instruction's name shown.
            txtInstruction.setText(Strings.isNullOrEmpty(roadName) ? "" : Html.fromHtml(roadName));

            // Destination
            String destination = event.state.currentSection.waypoints.get(event.state.currentSection.waypoints.size() - 1).title;
            // The destination is the title of the current section's last waypoint; an empty
            // waypoint list would throw here.
            txtDestination.setText(appContext.getString(R.string.navigation_to) + " " + destination);

            // Type d'instruction
            if (instruction.type.equals("REACHED_YOUR_DESTINATION")) {
                // Arrival instructions get a fixed arrival icon; every other type is mapped to its
                // drawable by the type utility.
                imgInstructionType.setImageResource(R.drawable.gv_ic_itinerary_arrival);
            } else {
                imgInstructionType.setImageResource(ItineraryInstructionTypeUtils.getResourceDrawable(instruction.type));
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isInEditMode is true in layout previews, where stopping the compass is skipped; on a
        // device the compass stops before the view leaves the window.
        if (!isInEditMode()) viewCompass.stop();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        viewCompass.stop();
    }

    @Subscribe
    public void onNavigationStarted(OnNavigationStartedEvent event) {
        viewCompass.start();
        viewCompass.setArrival(event.itinerary.getArrival().toGeoPoint());
        // Assumes the section has at least one instruction; get(0) throws on an empty list.
        ItineraryInstruction firstInstruction = event.section.getInstructions().get(0);
        viewCompass.setMainTarget(firstInstruction.section.geometry.get(firstInstruction.indexInGeometry));
    }
}
