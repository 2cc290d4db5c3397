/*
 * Shows one ride set in the map's sliding panel: title, description, formatted distance, step
 * count, an optional icon and one card per ride. setRideSet sorts the set's compositions and
 * resolves them into rides through the repository, then calls init to render. The widget fields
 * are bound by a subclass after inflation and must be set before any render.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.RideSetComposition;
import fr.nornetor.core.rides.comparators.RideSetCompositionComparator;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.rides.adapters.RideCardsAdapter;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class MapMainSlidingRideSetView extends BaseFrameLayout
{
	@Inject
	protected Analytics analytics;
	@Inject
	protected Picasso imageLoader;
	@Inject
	protected RideRepository rideRepository;

	protected ImageView imgIcon;
	protected TextView txtTitle;
	protected TextView txtDescription;
	protected TextView txtNbSteps;
	protected TextView txtDistance;
	protected ViewGroup layRidesList;

	/**
	 * rides keeps only the compositions whose ride the repository returned, in sorted order, so it
	 * can be shorter than rideSet.rides.
	 */
	private RideSet	rideSet;
	private List<Ride>	rides;

	// //////////////
	// //// INIT //
	// ////////////

	public MapMainSlidingRideSetView(Context context)
	{
		super(context);
	}

	public MapMainSlidingRideSetView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapMainSlidingRideSetView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Does nothing while rideSet is null, as on the first call right after binding. The step count
	 * uses the composition list: with five compositions and one ride missing, it shows 5 while
	 * four cards are built.
	 */
	public void init()
	{
		Logs.method(this);

		if (rideSet != null)
		{
			txtTitle.setText(rideSet.title);
			txtDescription.setText(rideSet.description);
			txtDistance.setText(Distances.format(rideSet.distance));
			txtNbSteps.setText(rideSet.rides.size() + " " + appContext.getString(R.string.common_steps));

			if (Internet.isAvailable(appContext) && rideSet.hasIcon())
			{
				imgIcon.setVisibility(View.VISIBLE);
				// The image URL is the server photo base string followed by the set's icon value.
				imageLoader.with(uiContext).load(appContext.getString(R.string.url_server_photos) + rideSet.icon)
					.into(imgIcon);
			}
			else
			{
				imgIcon.setVisibility(View.GONE);
			}

			// Cleared first so a repeated render replaces the cards instead of appending to them.
			layRidesList.removeAllViews();
			if(rides != null && rides.size() > 0)
			{
				RideCardsAdapter rideAdapter = new RideCardsAdapter(uiContext, rides, true);
				for (int numStep = 0 ; numStep < rides.size() ; numStep++)
				{
					// Passing null as the recycled view makes the adapter build a fresh card for
					// each index, added in the order of rides.
					layRidesList.addView(rideAdapter.getView(numStep, null, layRidesList));
				}
			}
		}
	}

	public void showFullScreenPhoto()
	{
		// Same conditions as the icon display, so the photo opens only when the icon could have
		// been shown.
		if (Internet.isAvailable(appContext) && rideSet.hasIcon())
		{
			Dialogs.showFullScreenPhoto(uiContext, imageLoader, rideSet.title, rideSet.getPhoto());
		}
	}

	// ////////////////
	// //// SETTER //
	// //////////////

	public void setRideSet(RideSet rideSet)
	{
		if (this.rideSet == null || rideSet.id != this.rideSet.id)
		{
			this.rideSet = null;
			this.rides = null;
		}
		this.rideSet = rideSet;

		// Get rides
		this.rides = new ArrayList<Ride>();
		// rideSet must be non-null. Sorting is in place, so the caller's RideSet list is reordered
		// too.
		Collections.sort(rideSet.rides, new RideSetCompositionComparator());
		for(RideSetComposition rideComposition : rideSet.rides)
		{
			// Rides the repository does not return are skipped.
			Ride retrievedRide = rideRepository.get(rideComposition.rideId);
			if(retrievedRide != null)
				this.rides.add(retrievedRide);
		}

		init();
	}
}
