/*
 * Card showing one ride set's title, its distance, its number of rides and an icon; a tap sends
 * the set to the map. Both init and setRideSet call displayInformations, which waits until the
 * views are bound and a set is given, so either order works. The icon is fetched from the server
 * when the set has one and the network is available; otherwise the default set icon is shown.
 */
package fr.nornetor.views.rides;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Card of one ride set: icon, title, distance and number of rides. A tap shows the ride set on the
 * map.
 */
@EViewGroup(R.layout.view_ride_set_card)
public class RideSetCardView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected Picasso imageLoader;

    // --- VIEWS -----------------------------------------------------------------------------------
    @ViewById(R.id.txtTitle)
    protected TextView txtTitle;

    @ViewById(R.id.txtDetails)
    protected TextView txtDetails;

    @ViewById(R.id.imgIcon)
    protected ImageView imgIcon;

    // --- FIELDS ----------------------------------------------------------------------------------
    protected RideSet rideSet;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public RideSetCardView(Context context)
    {
        super(context);
    }

    public RideSetCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RideSetCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    @AfterViews
    public void init()
    {
        // Draws a set that was given before the views were bound.
        displayInformations();
    }

    public void setRideSet(RideSet rideSet)
    {
        this.rideSet = rideSet;
        // Redraws at once when the views are already bound.
        displayInformations();
    }

    protected void displayInformations()
    {
        // A null txtTitle means the views are not bound yet; the other views are assumed to be
        // bound together with it.
        if (txtTitle == null || rideSet == null)
        {
            return;
        }

        txtTitle.setText(rideSet.title);
        // The count is the number of rides in the set, followed by the steps label. rides must not
        // be null here.
        txtDetails.setText(Distances.format(rideSet.distance) + " - " + rideSet.rides.size() + " " + appContext.getString(R.string.common_steps));

        // hasIcon decides whether a download is tried. The default icon also serves as the
        // placeholder while the download runs.
        if (rideSet.hasIcon() && Internet.isAvailable(appContext))
        {
            imageLoader.load(appContext.getString(R.string.url_server_photos) + rideSet.icon)
                    .placeholder(R.drawable.ic_ride_set)
                    .into(imgIcon);
        }
        else
        {
            imgIcon.setImageResource(R.drawable.ic_ride_set);
        }
    }

    @Click(R.id.viewRideSetCard)
    public void showRideSet()
    {
        if (rideSet == null)
        {
            return;
        }
        Logs.debug(this, "rideSet: " + rideSet.id);

        // Captured so the deferred event sends the set that was tapped, even if the card is given
        // another set before the event runs.
        final RideSet selected = rideSet;
        bus.post(new ShowRootFragmentEvent());
        // Posted as a later main-thread message, after the screen change requested just above.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                bus.post(new OnRideSetSelectedEvent(selected));
            }
        });
    }
}
