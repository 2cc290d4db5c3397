/*
 * Adapts a list of rides to RideCardView cards, reusing a recycled card when one is offered. When
 * step numbers are on, each card shows its position plus one, so the first ride shows 1. Otherwise
 * 0 is passed, which hides the badge.
 */
package fr.nornetor.views.rides.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.nornetor.core.rides.Ride;
import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.RideCardView_;

import java.util.List;

/**
 * One RideCardView per ride; in a ride set, each card shows its step number (position + 1).
 */
public class RideCardsAdapter extends BaseAdapter
{
    // --- FIELDS ----------------------------------------------------------------------------------
    private final Context context;
    private final List<Ride> rides;
    private final boolean showStepNumbers;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public RideCardsAdapter(Context context, List<Ride> rides, boolean showStepNumbers)
    {
        this.context = context;
        this.rides = rides;
        this.showStepNumbers = showStepNumbers;
    }

    // --- METHODS ---------------------------------------------------------------------------------
    @Override
    public int getCount()
    {
        return rides.size();
    }

    @Override
    public Ride getItem(int position)
    {
        return rides.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The ride's id serves as the row id.
        return rides.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view of any other class is dropped and a new card is built.
        RideCardView card = convertView instanceof RideCardView ? (RideCardView) convertView : RideCardView_.build(context);
        // setRide redraws at once, so a reused card switches to this ride and step number. For
        // example, position 2 shows step 3.
        card.setRide(getItem(position), showStepNumbers ? position + 1 : 0);
        return card;
    }
}
