/*
 * Search rows for the rides, read in full from the repository when the adapter is built: each row
 * shows the title over the formatted ride distance, so typed words also match that distance text.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;

import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

/**
 * The rides, filtered by title.
 */
public class RidesSearchAdapter extends SearchRowsAdapter<Ride> {

    public RidesSearchAdapter(Context context) {
        super(context, R.drawable.ic_rides, DependencyInjector.from(context).rideRepository().all());
    }

    @Override
    protected String getTitle(Ride ride) {
        return ride.title;
    }

    @Override
    protected String getSubtitle(Ride ride) {
        return Distances.format(ride.distance);
    }
}
