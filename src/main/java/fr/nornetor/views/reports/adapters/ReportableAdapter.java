/*
 * Two-line rows for a mixed list of reports and cyclability ratings. The first line holds a
 * report's description or, for a rating, a friendly or unfriendly label joined to the street name.
 * The second line holds the formatted creation date.
 */
package fr.nornetor.views.reports.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.Reportable;
import fr.geoveloparis.R;

import java.util.List;

/**
 * My reports and cyclability ratings: what it is (description, or the rated street and the vote) and its date.
 */
public class ReportableAdapter extends ArrayAdapter<Reportable> {

    public ReportableAdapter(Context context, List<Reportable> reportables) {
        // text1 is named so the superclass can find its TextView inside the two-line layout.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, reportables);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Reportable reportable = getItem(position);
        String title;
        if (reportable instanceof Report) {
            title = ((Report) reportable).description;
        } else {
            // Any Reportable that is not a Report must be a CyclabilityRating, or this cast
            // throws.
            CyclabilityRating rating = (CyclabilityRating) reportable;
            // The label and the name are joined by " : ", so the result is the friendly or
            // unfriendly text, then " : ", then osmName.
            title = getContext().getString(rating.isFriendly() ? R.string.reports_friendly : R.string.reports_unfriendly) + " : " + rating.osmName;
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(reportable.getFormattedCreated());
        return view;
    }
}
