/*
 * Shows every ride as a vertical list of cards. init() orders the repository's rides with
 * RidesHomePageView.byDistance from the current location and wraps them in a RideCardsAdapter. An
 * anonymous RecyclerView.Adapter then bridges that list-style adapter to gdvRides, so the injected
 * fields and gdvRides must be set before init() runs.
 */
package fr.nornetor.views.rides.ridepages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.adapters.RideCardsAdapter;

import java.util.List;

import javax.inject.Inject;

/**
 * Rides page of the rides screen: every ride, nearest to the user first, as cards. The
 * RecyclerView and init() are bound by RidesListPageView_.
 */
public class RidesListPageView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected RideRepository rideRepository;
    @Inject
    protected GeoLocationManager geoLocationManager;

    // --- VIEWS -----------------------------------------------------------------------------------
    protected RecyclerView gdvRides;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public RidesListPageView(Context context)
    {
        super(context);
    }

    public RidesListPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RidesListPageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    public void init()
    {
        Logs.method(this);

        List<Ride> rides = RidesHomePageView.byDistance(rideRepository.all(), geoLocationManager.getCurrentLocationAsGeoPoint());
        final RideCardsAdapter cardsAdapter = new RideCardsAdapter(uiContext, rides, false);

        // A LinearLayoutManager stacks the cards vertically, one per row, in the order of the
        // rides list.
        gdvRides.setLayoutManager(new LinearLayoutManager(uiContext));
        gdvRides.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // A new card is made by asking the card adapter for position 0 with no view to
                // reuse; that content is only a placeholder, because onBindViewHolder refills the
                // card for its real position before RecyclerView shows it.
                RideCardView card = (RideCardView) cardsAdapter.getView(0, null, parent);
                // Full width and the height of its content, given as RecyclerView's own layout
                // params so the list can lay the card out.
                card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(card)
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // Passes the holder's card as the view to reuse, so the card adapter fills it in
                // place; the view it returns is dropped, and binding depends on that adapter
                // writing into the given card.
                cardsAdapter.getView(position, holder.itemView, gdvRides);
            }

            @Override
            public int getItemCount()
            {
                // The row count comes straight from the card adapter, so both adapters agree on
                // the number of rows.
                return cardsAdapter.getCount();
            }
        });
    }
}
