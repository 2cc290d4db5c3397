/*
 * Shows one page of the step-by-step navigation pager: the departure, the arrival or a single
 * itinerary instruction with its distance, road name, turn icon and optional facility icon. Each
 * setter stores its value and redraws through init(), which picks what to show. A bus handler
 * refreshes the distance text while this page's instruction is the current one. The side arrows
 * can be hidden per page, and showFacilityExplanations opens a dialog when the facility icon is
 * tapped, a listener attached by the subclass.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionRoadTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.geoveloparis.R;

public class MapNavigationInstructionsPageView extends BaseFrameLayout {

    // ----------------------------------
    // Data
    // ----------------------------------

    private GeoAddress departure;
    /**
     * Only one of departure, arrival and instruction is displayed; init checks them in that order.
     */
    private GeoAddress arrival;
    private ItineraryInstruction instruction;

    // ----------------------------------
    // Views
    // ----------------------------------

    protected ImageView imgArrowLeft;
    /**
     * Views are bound after layout inflation and stay null until then.
     */
    protected ImageView imgArrowRight;
    protected TextView txtDistance;
    protected TextView txtDirection;
    protected ImageView imgDirection;
    protected ImageView imgFacility;

    public MapNavigationInstructionsPageView(Context context) {
        super(context);
    }

    // ----------------------------------
    // Initialization
    // ----------------------------------

    public void init() {
        // Departure wins over arrival, which wins over instruction, because no setter clears the
        // other fields; e.g. after setDeparture(a) then setInstruction(i) the page still shows the
        // departure. With all three null nothing changes.
        Logs.debug(this, "init");
        if (departure != null) {
            txtDistance.setVisibility(GONE);
            // Falls back to the localized departure label when the address is null or empty.
            txtDirection.setText(!Strings.isNullOrEmpty(departure.getAddress()) ? departure.getAddress() : appContext.getString(R.string.common_departure));
            imgDirection.setImageResource(R.drawable.ic_itinerary_departure);
            imgFacility.setVisibility(GONE);
        } else if (arrival != null) {
            txtDistance.setVisibility(GONE);
            txtDirection.setText(!Strings.isNullOrEmpty(arrival.getAddress()) ? arrival.getAddress() : appContext.getString(R.string.common_arrival));
            imgDirection.setImageResource(R.drawable.gv_ic_itinerary_arrival);
            imgFacility.setVisibility(GONE);
        } else if (instruction != null) {
            // HEAD_ON hides the distance; every other type first shows the distance from the
            // previous instruction, which onNavigationStateUpdated later replaces with the live
            // distance to the next instruction.
            if (instruction.type.equals("HEAD_ON")) {
                txtDistance.setVisibility(GONE);
            } else {
                txtDistance.setVisibility(VISIBLE);
                txtDistance.setText(Html.fromHtml(Distances.format(instruction.distanceFromPreviousInstruction)));
            }
            String roadName = ItineraryInstructionUtils.getRoadName(appContext, instruction);
            // An empty or null road name sets empty text instead of keeping an earlier value.
            txtDirection.setText(Strings.isNullOrEmpty(roadName) ? "" : Html.fromHtml(roadName));
            // The destination instruction is drawn with the straight-ahead arrow instead of the
            // drawable for its type.
            if (instruction.type.equals("REACHED_YOUR_DESTINATION")) {
                imgDirection.setImageResource(R.drawable.gv_ic_instruction_type_arrow_go_straight);
            } else {
                imgDirection.setImageResource(ItineraryInstructionTypeUtils.getResourceDrawable(instruction.type));
            }
            // A result of -1 means there is no drawable for this road type, so the facility icon
            // is hidden; otherwise the same lookup supplies the image.
            if (ItineraryInstructionRoadTypeUtils.getResourceDrawable(instruction.roadType) != -1) {
                imgFacility.setVisibility(VISIBLE);
                imgFacility.setImageResource(ItineraryInstructionRoadTypeUtils.getResourceDrawable(instruction.roadType));
            } else {
                imgFacility.setVisibility(GONE);
            }
        }
    }


    // ----------------------------------
    // Events
    // ----------------------------------

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        // Only the page whose instruction equals the state's current instruction is updated; a
        // null anywhere in the chain, or a different instruction, leaves the text unchanged.
        if (instruction != null && event.state != null && event.state.currentInstruction != null && event.state.currentInstruction.equals(instruction)) {
            txtDistance.setText(Html.fromHtml(Distances.format(event.state.distanceToNextInstruction)));
        }
    }

    // ----------------------------------
    // Actions
    // ----------------------------------

    public void showFacilityExplanations() {
        Dialogs.showFacilitiesExplanation(uiContext);
    }

    public void setInstruction(ItineraryInstruction instruction) {
        Logs.debug(this, "instruction: " + instruction);
        this.instruction = instruction;
        init();
    }

    public void hideLeftArrow() {
        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the rest of the
        // page does not shift.
        imgArrowLeft.setVisibility(INVISIBLE);
    }

    public void hideRightArrow() {
        imgArrowRight.setVisibility(INVISIBLE);
    }

    public void setDeparture(GeoAddress departure) {
        // Redraws at once, so the views must already be bound before a non-null value is set.
        this.departure = departure;
        init();
    }

    public void setArrival(GeoAddress arrival) {
        this.arrival = arrival;
        init();
    }

}
