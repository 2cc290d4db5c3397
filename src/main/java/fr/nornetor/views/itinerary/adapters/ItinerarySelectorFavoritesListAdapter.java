/*
 * Lists saved favourite itineraries in a BaseAdapter. getView inflates a row or recycles one and
 * caches its views in a ViewHolder. It then fills the row with the description, the start and end
 * titles cut to a set length, and the formatted distance and duration. Every delete icon shares
 * one click listener. That listener reads the itinerary id stored in the icon's tag and posts a
 * DeleteSavedItineraryEvent on the injected bus, and the adapter itself never removes the row from
 * its list.
 */
package fr.nornetor.views.itinerary.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.itinerary.SavedItinerary;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.events.DeleteSavedItineraryEvent;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ItinerarySelectorFavoritesListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list with its argument and keeps that list as given,
     * without copying it.
     */
    private List<SavedItinerary> savedItineraries = new ArrayList<SavedItinerary>();
    private Context context;
    @Inject protected AppBus bus;

    public ItinerarySelectorFavoritesListAdapter(final Context context, List<SavedItinerary> savedItineraries) {
        DependencyInjector.from(context).inject(this);
        this.context = context;
        this.savedItineraries = savedItineraries;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return savedItineraries != null ? savedItineraries.size() : 0;
    }

    @Override
    public SavedItinerary getItem(int position) {
        return savedItineraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_itinerary_selector_favorite_item, null);

            holder = new ViewHolder();

            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtStart = convertView.findViewById(R.id.txtStart);
            holder.txtEnd = convertView.findViewById(R.id.txtEnd);
            holder.txtDistance = convertView.findViewById(R.id.txtDistance);
            holder.txtDuration = convertView.findViewById(R.id.txtDuration);
            holder.imgDelete = convertView.findViewById(R.id.imgDelete);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // start and end must be non-null, because only their titles are null-checked below.
        SavedItinerary savedItinerary = savedItineraries.get(position);

        String title = Strings.isNullOrEmpty(savedItinerary.description) ? "" : savedItinerary.description;

        String startTitle = "";
        if (!Strings.isNullOrEmpty(savedItinerary.start.title)) {
            // A 26-character title becomes its first 20 characters plus "...", 23 characters in
            // all, while a title of exactly 20 characters is kept whole.
            startTitle = (savedItinerary.start.title.length() > 20) ? savedItinerary.start.title.substring(0, 20) + "..." : savedItinerary.start.title; // Display only the 20 first characters
        }
        String endTitle = "";
        if (!Strings.isNullOrEmpty(savedItinerary.end.title)) {
            endTitle = (savedItinerary.end.title.length() > 20) ? savedItinerary.end.title.substring(0, 20) + "..." : savedItinerary.end.title; // Display only the 20 first characters
        }

        // Html.fromHtml renders markup in these texts rather than showing it literally.
        holder.txtTitle.setText(Html.fromHtml(title));
        holder.txtStart.setText(Html.fromHtml(startTitle));
        holder.txtEnd.setText(Html.fromHtml(endTitle));
        holder.txtDistance.setText(Distances.format(savedItinerary.distance));
        holder.txtDuration.setText(Durations.format(savedItinerary.duration));
        // The tag is reset on every bind because a recycled row still carries the id of the item
        // it showed before, and the listener casts the tag back to String.
        holder.imgDelete.setTag(savedItinerary.id);
        holder.imgDelete.setOnClickListener(deleteFavoriteListener);

        return convertView;
    }

    /**
     * One instance serves all rows and depends only on the tag that getView sets.
     */
    View.OnClickListener deleteFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String savedItineraryId = (String) v.getTag();
            bus.post(new DeleteSavedItineraryEvent(savedItineraryId));
        }
    };

    /**
     * Caching the row's views lets a recycled row skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView txtTitle;
        TextView txtStart;
        TextView txtEnd;
        TextView txtDistance;
        TextView txtDuration;
        ImageView imgDelete;
    }
}
