/*
 * Card showing one ride's title, its formatted distance and duration, a photo and an optional step
 * number; a tap sends the ride to the map. Both init and setRide call displayInformations, which
 * does nothing until the views are bound and a ride is set, so the ride may be given before or
 * after binding. The photo is loaded from the server only when the ride has photos and the network
 * is available; otherwise the default ride icon is shown.
 */
package fr.nornetor.views.rides;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Card of one ride: photo, title, distance and duration, and its step number inside a ride set. A
 * tap shows the ride on the map.
 */
@EViewGroup(R.layout.view_ride_card)
public class RideCardView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected Picasso imageLoader;

    // --- VIEWS -----------------------------------------------------------------------------------
    @ViewById(R.id.txtTitle)
    protected TextView txtTitle;

    @ViewById(R.id.txtDetails)
    protected TextView txtDetails;

    @ViewById(R.id.txtStepNumber)
    protected TextView txtStepNumber;

    @ViewById(R.id.imgPhoto)
    protected ImageView imgPhoto;

    // --- FIELDS ----------------------------------------------------------------------------------
    protected Ride ride;

    /** Position of the ride in its ride set, 0 when not shown */
    protected int stepNumber;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public RideCardView(Context context)
    {
        super(context);
    }

    public RideCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RideCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    @AfterViews
    public void init()
    {
        // Draws a ride that was set before the views were bound.
        displayInformations();
    }

    public void setRide(Ride ride)
    {
        // Step 0 hides the step badge.
        setRide(ride, 0);
    }

    public void setRide(Ride ride, int stepNumber)
    {
        this.ride = ride;
        this.stepNumber = stepNumber;
        // Redraws at once, so a reused card switches to the new ride.
        displayInformations();
    }

    public Ride getRide()
    {
        return ride;
    }

    protected void displayInformations()
    {
        // Runs once both the views are bound and a ride is set.
        if (txtTitle == null || ride == null)
        {
            return;
        }

        txtTitle.setText(ride.title);
        // Distance and duration are joined by " - ".
        txtDetails.setText(Distances.format(ride.distance) + " - " + Durations.format(ride.duration));

        // A step of 1 or more is shown. A step of 0 or below hides the badge.
        txtStepNumber.setVisibility(stepNumber > 0 ? View.VISIBLE : View.GONE);
        txtStepNumber.setText(String.valueOf(stepNumber));

        if (ride.photos != null && !ride.photos.isEmpty() && Internet.isAvailable(appContext))
        {
            // Only the first photo is used. The ride icon serves as the placeholder while it
            // loads.
            imageLoader.load(appContext.getString(R.string.url_server_photos) + ride.photos.get(0).url)
                    .placeholder(R.drawable.ic_rides)
                    .into(imgPhoto);
        }
        else
        {
            imgPhoto.setImageResource(R.drawable.ic_rides);
        }
    }

    /**
     * Back to the map, where the ride is then selected (once the map screen is resumed).
     */
    @Click(R.id.viewRideCard)
    public void showRide()
    {
        if (ride == null)
        {
            return;
        }
        Logs.debug(this, "ride: " + ride.id);

        // The ride is captured now, so the deferred event carries the ride that was tapped even if
        // the card gets another ride before the event runs.
        final Ride selected = ride;
        bus.post(new ShowRootFragmentEvent());
        // The selection event is posted as a later main-thread message, after the screen change
        // requested just above.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                bus.post(new OnRideSelectedEvent(selected));
            }
        });
    }
}
