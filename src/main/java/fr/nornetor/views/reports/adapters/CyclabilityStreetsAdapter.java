/*
 * Shows each cyclability street as a single line holding its name, using the platform's one-line
 * list item.
 */
package fr.nornetor.views.reports.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.nornetor.core.cyclability.CyclabilityStreet;

import java.util.List;

/**
 * The names of the streets around the map centre, for the cyclability wheel.
 */
public class CyclabilityStreetsAdapter extends ArrayAdapter<CyclabilityStreet> {

    public CyclabilityStreetsAdapter(Context context, List<CyclabilityStreet> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The one-line item's root is a TextView, so the cast holds. The text set by the
        // superclass is replaced by the street name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
