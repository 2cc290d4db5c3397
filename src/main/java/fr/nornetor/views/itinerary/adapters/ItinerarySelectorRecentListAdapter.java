/*
 * Lists recent itinerary requests as rows that show the title of each request's first waypoint as
 * the start and of its last waypoint as the end. Rows are recycled through a ViewHolder, and a
 * null title is replaced by the localized unknown-address string.
 */
package fr.nornetor.views.itinerary.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ItinerarySelectorRecentListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with its argument, and getCount treats a null list as empty.
     */
    private List<ItineraryRequest> recentItineraries = new ArrayList<ItineraryRequest>();
    private Context context;
    @Inject protected AppBus bus;

    public ItinerarySelectorRecentListAdapter(final Context context, List<ItineraryRequest> recentItineraries) {
        DependencyInjector.from(context).inject(this);
        this.context = context;
        this.recentItineraries = recentItineraries;
    }

    @Override
    public int getCount() {
        return recentItineraries != null ? recentItineraries.size() : 0;
    }

    @Override
    public ItineraryRequest getItem(int position) {
        return recentItineraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_itinerary_selector_recent_item, null);

            holder = new ViewHolder();

            holder.txtStart = convertView.findViewById(R.id.txtStart);
            holder.txtEnd = convertView.findViewById(R.id.txtEnd);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each request must have at least one waypoint or get(0) throws, and with exactly one
        // waypoint the start and end show the same title.
        ItineraryRequest recentItinerary = recentItineraries.get(position);

        // Display only the 20 first characters
        String startTitle = recentItinerary.waypoints.get(0).title;
        startTitle = startTitle == null ? context.getString(R.string.unknown_address) : startTitle;
        // A 30-character start title becomes its first 20 characters plus "...".
        startTitle = (startTitle.length() > 20) ? startTitle.substring(0, 20) + "..." : startTitle;

        String endTitle = recentItinerary.waypoints.get(recentItinerary.waypoints.size() - 1).title;
        endTitle = endTitle == null ? context.getString(R.string.unknown_address) : endTitle;

        // Both titles are parsed as HTML, and this includes the fallback string.
        holder.txtStart.setText(Html.fromHtml(startTitle));
        holder.txtEnd.setText(Html.fromHtml(endTitle));

        return convertView;
    }

    static class ViewHolder {
        TextView txtStart;
        TextView txtEnd;
    }
}
