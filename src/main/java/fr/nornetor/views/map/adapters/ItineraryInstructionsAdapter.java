/*
 * Fills the rows of a list with itinerary instructions, reusing convertView when one is given. For
 * each row, getView sets the arrow, the text and the distance, then applies the navigation
 * highlight. That highlight needs both enableNavigationMode and setCurrentState. Neither call
 * redraws anything, so rows pick up the change only the next time getView runs.
 */
package fr.nornetor.views.map.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.utils.Distances;
import fr.geoveloparis.R;

import java.util.List;

/**
 * The instructions of an itinerary, one row each (arrow, text, distance from the previous one).
 * In navigation mode the coming instruction is highlighted and the passed ones are dimmed.
 */
public class ItineraryInstructionsAdapter extends BaseAdapter {

    /** Told when a row is tapped */
    public interface OnInstructionClickListener {
        void onInstructionClick(ItineraryInstruction instruction);
    }

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    /**
     * The itinerary is read only for its arrival title on the last instruction.
     */
    private final Itinerary itinerary;
    private final List<ItineraryInstruction> instructions;
    private final OnInstructionClickListener listener;

    private boolean navigationMode = false;
    /**
     * This holds the last progress given; its currentInstruction decides which row is highlighted.
     */
    private NavigationProgress currentState;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public ItineraryInstructionsAdapter(Context context, Itinerary itinerary, List<ItineraryInstruction> instructions, OnInstructionClickListener listener) {
        this.context = context;
        this.itinerary = itinerary;
        this.instructions = instructions;
        this.listener = listener;
    }

    // --- NAVIGATION --------------------------------------------------------------------------------------------------------------------------------------------- //

    public void enableNavigationMode() {
        navigationMode = true;
    }

    public void setCurrentState(NavigationProgress state) {
        this.currentState = state;
    }

    // --- ADAPTER ------------------------------------------------------------------------------------------------------------------------------------------------ //

    @Override
    public int getCount() {
        return instructions.size();
    }

    @Override
    public ItineraryInstruction getItem(int position) {
        return instructions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated against the parent but not attached to it (false), because the list
        // adds the returned view itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_itinerary_instruction, parent, false);
        final ItineraryInstruction instruction = instructions.get(position);

        ImageView imgDirection = view.findViewById(R.id.imgInstructionDirection);
        TextView txtText = view.findViewById(R.id.txtInstructionText);
        TextView txtDistance = view.findViewById(R.id.txtInstructionDistance);

        imgDirection.setImageResource(ItineraryInstructionTypeUtils.getResourceDrawable(instruction.type));
        // On the arrival instruction, the arrival title replaces the generated text, but only when
        // both the arrival and its title are non-null. Otherwise the row falls back to the
        // generated HTML text.
        if ("REACHED_YOUR_DESTINATION".equals(instruction.type) && itinerary.getArrival() != null && itinerary.getArrival().title != null) {
            txtText.setText(itinerary.getArrival().title);
        } else {
            // Index 0 gets the cardinal-direction wording and the others the regular wording. Both
            // come back as HTML strings that Html.fromHtml turns into styled text.
            txtText.setText(Html.fromHtml(instruction.index == 0
                    ? ItineraryInstructionUtils.toReadableCardinalDirectionHtmlString(context, instruction)
                    : ItineraryInstructionUtils.toReadableHtmlString(context, instruction)));
        }
        // Index 0 has no previous instruction, so its distance cell is set to empty.
        txtDistance.setText(instruction.index == 0 ? "" : Html.fromHtml(Distances.format(instruction.distanceFromPreviousInstruction)));

        // The value is -1 outside navigation mode, when there is no state yet, or when the current
        // instruction is not in this list, since indexOf then returns -1.
        int current = navigationMode && currentState != null ? instructions.indexOf(currentState.currentInstruction) : -1;
        // Background and alpha are set on every call because rows are reused: a recycled row would
        // otherwise keep the highlight or dimming of its former position. A color of 0 is
        // transparent.
        view.setBackgroundColor(position == current ? ContextCompat.getColor(context, R.color.navigation_current_instruction) : 0);
        // For example, with current = 3, rows 0 to 2 are dimmed to 0.4, row 3 is highlighted, and
        // rows 4 onward stay fully opaque. When current is -1, no row is dimmed.
        view.setAlpha(current >= 0 && position < current ? 0.4f : 1f);

        // When there is no listener, passing null clears any click listener left on a recycled
        // row. The captured instruction is the one shown in this row.
        view.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInstructionClick(instruction);
            }
        });
        return view;
    }
}
