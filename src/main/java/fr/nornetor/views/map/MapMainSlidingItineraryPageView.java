/*
 * Builds one itinerary page. AndroidAnnotations binds the views of
 * view_map_sliding_itinerary_page, then init writes the total duration and distance and one text
 * line per section. The itinerary is fixed at construction, and getHeaderLayout hands the header
 * view to the caller.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.geoveloparis.R;

/**
 * One itinerary of the sliding panel: its duration and distance in the header (the panel's drag
 * handle), then one line per section (by bike, shared bike or on foot).
 */
@EViewGroup(R.layout.view_map_sliding_itinerary_page)
public class MapMainSlidingItineraryPageView extends LinearLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @ViewById protected View layHeader;
    @ViewById protected TextView txtDuration;
    @ViewById protected TextView txtDistance;
    @ViewById protected TextView txtSections;

    protected final Itinerary itinerary;

    public MapMainSlidingItineraryPageView(Context context, Itinerary itinerary) {
        super(context);
        setOrientation(VERTICAL);
        this.itinerary = itinerary;
    }

    @AfterViews
    protected void init() {
        txtDuration.setText(Durations.format(itinerary.duration));
        txtDistance.setText(Distances.format(itinerary.distances.total));
        StringBuilder sections = new StringBuilder();
        for (ItinerarySection section : itinerary.sections) {
            // A section that is not by bike is on foot; a bike section with a sharing-system name
            // is a shared bike, and any other bike section is the user's own bike.
            int lineFormat = !section.isBike() ? R.string.itinerary_section_pedestrian
                    : section.bikeSharingSystemName != null ? R.string.itinerary_section_shared_bike : R.string.itinerary_section_bike;
            sections.append(getContext().getString(lineFormat, Distances.format(section.distance), Durations.format(section.duration))).append('\n');
        }
        // trim drops the newline after the last line; an itinerary without sections gives an empty
        // text.
        txtSections.setText(sections.toString().trim());
    }

    public View getHeaderLayout() {
        return layHeader;
    }
}
