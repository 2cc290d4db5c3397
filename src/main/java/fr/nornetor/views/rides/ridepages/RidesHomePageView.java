/*
 * Fills the rides home page. All rides are sorted by distance from the user; the first one with
 * photos becomes the highlight and the next two fill the nearby cards. The two nearest ride sets
 * fill their own cards. Sections with nothing to show are hidden, and the toolbar image shows the
 * highlight's first photo only when the network is available. byDistance and rideSetsByDistance
 * sort copies, so the repository lists keep their order.
 */
package fr.nornetor.views.rides.ridepages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowNearbyRidesOnMapEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.RideSetCardView;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * Home page of the rides screen: a highlighted ride (the nearest one with a photo, its photo in
 * the toolbar image), the two nearest other rides and the two nearest ride sets. Views and init()
 * are bound by RidesHomePageView_.
 */
public class RidesHomePageView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected RideRepository rideRepository;
    @Inject
    protected RideSetRepository rideSetRepository;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected Picasso imageLoader;

    // --- VIEWS -----------------------------------------------------------------------------------
    protected ViewGroup layImgToolbar;
    protected ImageView imgToolbar;
    protected RideCardView viewNearbyRide1;
    protected RideCardView viewNearbyRide2;
    protected RideSetCardView viewNearbyRideSet1;
    protected RideSetCardView viewNearbyRideSet2;
    protected RideCardView viewHighlight;
    protected TextView layHighlightTitle;
    protected ViewGroup layHighlight;
    protected ViewGroup layNearbyRideSetsTitle;
    protected ViewGroup layNearbyRideSets;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public RidesHomePageView(Context context)
    {
        super(context);
    }

    public RidesHomePageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RidesHomePageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    public void init()
    {
        Logs.method(this);

        GeoPoint location = geoLocationManager.getCurrentLocationAsGeoPoint();
        // Without a location both sorts keep the repository order, so the nearby cards then show
        // the first stored items.
        List<Ride> rides = byDistance(rideRepository.all(), location);

        // Highlight
        Ride highlight = null;
        // Scans in distance order, so the highlight is the nearest ride that has at least one
        // photo.
        for (Ride ride : rides)
        {
            if (ride.photos != null && !ride.photos.isEmpty())
            {
                highlight = ride;
                break;
            }
        }
        layHighlight.setVisibility(highlight != null ? View.VISIBLE : View.GONE);
        // Hidden first, so it stays hidden when there is no highlight or no network.
        layImgToolbar.setVisibility(View.GONE);
        if (highlight != null)
        {
            // Taken out of the list so the nearby cards below do not repeat it. Example: sorted
            // rides A (no photo), B (photo) and C give B as the highlight, and A and C as the
            // nearby rides.
            rides.remove(highlight);
            viewHighlight.setRide(highlight);
            // The highlight card is filled either way; only the toolbar photo depends on the
            // network here.
            if (Internet.isAvailable(appContext))
            {
                layImgToolbar.setVisibility(View.VISIBLE);
                imageLoader.load(appContext.getString(R.string.url_server_photos) + highlight.photos.get(0).url).into(imgToolbar);
            }
        }

        // Nearby rides
        showRide(viewNearbyRide1, rides.size() > 0 ? rides.get(0) : null);
        // Each card without a ride is hidden. With one ride left only the second card goes, and
        // with none both go.
        showRide(viewNearbyRide2, rides.size() > 1 ? rides.get(1) : null);

        // Nearby ride sets
        List<RideSet> rideSets = rideSetsByDistance(rideSetRepository.all(), location);
        // The title and the row hide together when there is no ride set. With a single set, only
        // the first card shows.
        layNearbyRideSetsTitle.setVisibility(rideSets.isEmpty() ? View.GONE : View.VISIBLE);
        layNearbyRideSets.setVisibility(rideSets.isEmpty() ? View.GONE : View.VISIBLE);
        showRideSet(viewNearbyRideSet1, rideSets.size() > 0 ? rideSets.get(0) : null);
        showRideSet(viewNearbyRideSet2, rideSets.size() > 1 ? rideSets.get(1) : null);
    }

    /**
     * Back to the map (its screen listens only while shown), which then shows the rides near the user.
     */
    public void showNearbyRidesOnMap()
    {
        bus.post(new ShowRootFragmentEvent());
        bus.post(new ShowNearbyRidesOnMapEvent());
    }

    /**
     * Hiding on null means that a refill with fewer rides leaves no stale card visible.
     */
    private static void showRide(RideCardView card, Ride ride)
    {
        card.setVisibility(ride != null ? View.VISIBLE : View.GONE);
        if (ride != null)
        {
            card.setRide(ride);
        }
    }

    private static void showRideSet(RideSetCardView card, RideSet rideSet)
    {
        card.setVisibility(rideSet != null ? View.VISIBLE : View.GONE);
        if (rideSet != null)
        {
            card.setRideSet(rideSet);
        }
    }

    /**
     * The rides, nearest start first when the location is known (else in stored order).
     */
    static List<Ride> byDistance(List<Ride> rides, final GeoPoint location)
    {
        // Sorts a copy; the caller's list keeps its order.
        List<Ride> sorted = new ArrayList<>(rides);
        if (location != null)
        {
            Collections.sort(sorted, new Comparator<Ride>()
            {
                @Override
                public int compare(Ride first, Ride second)
                {
                    // Compares the distances from the user to each ride's address point.
                    return Float.compare(location.distanceTo(first.toGeoAddress().toGeoPoint()), location.distanceTo(second.toGeoAddress().toGeoPoint()));
                }
            });
        }
        return sorted;
    }

    /**
     * The ride sets, nearest centre first when the location is known (else in stored order).
     */
    private static List<RideSet> rideSetsByDistance(List<RideSet> rideSets, final GeoPoint location)
    {
        List<RideSet> sorted = new ArrayList<>(rideSets);
        if (location != null)
        {
            Collections.sort(sorted, new Comparator<RideSet>()
            {
                @Override
                public int compare(RideSet first, RideSet second)
                {
                    return Float.compare(distance(location, first), distance(location, second));
                }
            });
        }
        return sorted;
    }

    /**
     * Measured to the centre of the bounds of the set's condensed geometry. Collections.sort is
     * stable, so several sets without geometry keep their stored order at the end.
     */
    private static float distance(GeoPoint location, RideSet rideSet)
    {
        // A ride set without geometry goes last.
        return rideSet.geometryCondensed == null ? Float.MAX_VALUE : location.distanceTo(rideSet.geometryCondensed.getBounds().getCenter());
    }
}
