/*
 * Fills a slide-up panel for one ride and turns its taps into bus events. setRide stores the ride,
 * drops the cached POIs and calls init, which writes the title, distance, duration and description
 * once the views are bound and then calls load. load reads the themes, the POIs and the enclosing
 * ride set from the repositories and passes them to display, or shows an error toast if anything
 * throws. The tap handlers later read the ride, its POIs and its ride-set neighbours from fields.
 * goToRide requests routes from the current location to the ride and posts them for display.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiList;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.RideSetComposition;
import fr.nornetor.core.rides.RideStep;
import fr.nornetor.core.rides.RideTheme;
import fr.nornetor.core.rides.comparators.RideSetCompositionComparator;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.rides.repositories.RideThemeRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AvailableTransportModes;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.common.PhotoListFragment_;
import fr.nornetor.views.common.transformations.CircleTransform;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabRideClickedEvent;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.nornetor.views.map.events.OnRideStepSelectedEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.nornetor.views.pois.PoiListFragment_;
import fr.nornetor.views.rides.RidesMainFragment_;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Slide-up panel of one ride: title, distance, duration, description, themes, steps, photos, the
 * POIs along it by category, and its place in a ride set (previous and next rides). Views and
 * clicks are bound by MapMainSlidingRideView_.
 */
public class MapMainSlidingRideView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
    /**
     * Loads the ride's first photo, cut to a circle, into the icon.
     */
    @Inject
    protected Picasso imageLoader;
    /**
     * Used only by goToRide, to compute routes to the ride.
     */
    @Inject
    protected ItineraryClient itineraryClient;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected RideRepository rideRepository;
    @Inject
    protected RideThemeRepository rideThemeRepository;
    @Inject
    protected PoiManager poiManager;
    @Inject
    protected PoiCategoryRepository poiCategoryRepository;
    @Inject
    protected PoiRepository poiRepository;
    /**
     * Supplies the signed-in user's bike settings for goToRide's request.
     */
    @Inject
    protected AccountManager accountManager;
    @Inject
    protected RideSetRepository rideSetRepository;
    @Inject
    protected SavedItineraryRepository savedItineraryRepository;
    @Inject
    protected Analytics analytics;
    @Inject
    protected NavigationManager navigationManager;

    // --- VIEWS -----------------------------------------------------------------------------------
    protected ImageView imgIcon;
    /**
     * These views stay null until binding; init checks txtTitle to learn whether binding has
     * happened.
     */
    protected TextView txtDescription;
    protected TextView txtDistance;
    protected TextView txtDuration;
    protected TextView txtTitle;
    protected TextView txtThemes;
    protected ViewGroup layThemes;
    protected ViewGroup laySteps;
    protected ViewGroup layStepsList;
    protected ViewGroup layPhotos;
    protected ViewGroup layDescription;
    protected PhotoCardView viewPhoto1;
    protected PhotoCardView viewPhoto2;
    protected TextView btnSeeMorePhoto;
    protected ViewGroup layPois;
    protected ViewGroup layMainCategories;
    protected TextView btnSeeMorePoi;
    protected ViewGroup layRideSets;
    protected TextView txtRideSets;
    protected ImageView imgRideSetsPreviousStep;
    protected TextView txtRideSetsPreviousStep;
    protected ImageView imgRideSetsNextStep;
    protected TextView txtRideSetsNextStep;

    // --- FIELDS ----------------------------------------------------------------------------------
    private Ride ride;

    /** The POIs along the ride, as loaded by load() */
    private PoiList pois;

    /** The ride set holding the ride (null if none), and the rides before and after it there */
    private RideSet rideSet;
    /**
     * These are the neighbours in the ride set once sorted by RideSetCompositionComparator. Each
     * is null at that end of the set, and both are null when no set holds the ride.
     */
    private Ride previousRide;
    private Ride nextRide;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public MapMainSlidingRideView(Context context)
    {
        super(context);
    }

    public MapMainSlidingRideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapMainSlidingRideView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    /**
     * Runs after binding and on each setRide; loads once both a bound view and a ride are there.
     */
    public void init()
    {
        // txtTitle stands for every bound view. Once it is set, the other views used below and in
        // display are read without further checks.
        if (txtTitle == null || ride == null)
        {
            return;
        }
        Logs.debug(this, "ride: " + ride.id);

        // Logged each time a ride is filled in, including each setRide after binding.
        analytics.view("RideSlideUp");

        txtTitle.setText(ride.title);
        txtDistance.setText(Distances.format(ride.distance));
        txtDuration.setText(Durations.format(ride.duration));

        // A null or empty description hides its whole block instead of leaving an empty row.
        layDescription.setVisibility(Strings.isNullOrEmpty(ride.description) ? GONE : VISIBLE);
        txtDescription.setText(ride.description);

        load();
    }

    /**
     * Reads the ride's themes, its POIs grouped by their first category, and its ride set, then
     * displays them (run in background by the generated class).
     */
    public void load()
    {
        try
        {
            // Stays empty when the ride has no theme ids, so display hides the themes row.
            List<RideTheme> rideThemes = new ArrayList<>();
            if (ride.themes != null)
            {
                rideThemes = rideThemeRepository.getFromIds(ride.themes);
            }

            PoiList ridePois = new PoiList();
            if (ride.pois != null)
            {
                ridePois.addAll(poiRepository.getFromIds(ride.pois));
            }
            // LinkedHashMap keeps the categories in the order their first POI appears in the ride,
            // and display lists them in that order.
            Map<PoiCategory, List<Poi>> poisByCategory = new LinkedHashMap<>();
            // Caches each category lookup, misses included (stored as null), so each
            // first-category id reaches the repository once. Example: POIs whose first categories
            // are 3, 3 and 7 make two lookups, one for 3 and one for 7.
            Map<Long, PoiCategory> categoriesById = new LinkedHashMap<>();
            for (Poi poi : ridePois)
            {
                // Only a POI's first category counts. A POI with no category stays in pois for the
                // list screen but is counted on no line.
                if (poi.categories == null || poi.categories.isEmpty())
                {
                    continue;
                }
                Long categoryId = poi.categories.get(0);
                if (!categoriesById.containsKey(categoryId))
                {
                    IdList categoryIds = new IdList();
                    categoryIds.add(categoryId);
                    List<PoiCategory> found = poiCategoryRepository.getFromIds(categoryIds);
                    categoriesById.put(categoryId, found.isEmpty() ? null : found.get(0));
                }
                PoiCategory category = categoriesById.get(categoryId);
                // A category id that the repository does not know maps to null, and its POIs are
                // left out of the counts.
                if (category != null)
                {
                    if (!poisByCategory.containsKey(category))
                    {
                        poisByCategory.put(category, new ArrayList<Poi>());
                    }
                    poisByCategory.get(category).add(poi);
                }
            }
            // Set only when every lookup above succeeded. After an error, pois keeps the null that
            // setRide gave it.
            pois = ridePois;

            // Must run before display, which reads rideSet, previousRide and nextRide.
            findRideSet();

            display(rideThemes, poisByCategory);
        }
        catch (Exception e)
        {
            // A failure in any repository replaces display with an error toast.
            ExceptionsHandler.handle(e);
            displayError();
        }
    }

    /**
     * Finds the first ride set holding the ride, and the rides before and after it in that set.
     */
    private void findRideSet()
    {
        // Cleared first so that a ride outside every set keeps no neighbours from the ride shown
        // before.
        rideSet = null;
        previousRide = null;
        nextRide = null;
        for (RideSet candidate : rideSetRepository.all())
        {
            if (candidate.rides == null)
            {
                continue;
            }
            // Sorted on a copy so the set's own list keeps its order.
            List<RideSetComposition> compositions = new ArrayList<>(candidate.rides);
            Collections.sort(compositions, new RideSetCompositionComparator());
            // Example: sorted ride ids 11, 12, 13 with this ride 12 give previous 11 and next 13.
            // With this ride 11, previous is null.
            for (int index = 0; index < compositions.size(); index++)
            {
                if (compositions.get(index).rideId == ride.id)
                {
                    rideSet = candidate;
                    previousRide = index > 0 ? rideRepository.get(compositions.get(index - 1).rideId) : null;
                    nextRide = index < compositions.size() - 1 ? rideRepository.get(compositions.get(index + 1).rideId) : null;
                    // Stops at the first matching set; any later set holding the same ride is
                    // ignored.
                    return;
                }
            }
        }
    }

    public void display(List<RideTheme> rideThemes, Map<PoiCategory, List<Poi>> poisByCategory)
    {
        // Icon: the ride's first photo, when online
        if (hasPhotos() && Internet.isAvailable(appContext))
        {
            // The photo URL is the server photo base from resources followed by the first photo's
            // relative url.
            imageLoader.load(appContext.getString(R.string.url_server_photos) + ride.photos.get(0).url)
                    .transform(new CircleTransform())
                    .into(imgIcon);
        }
        else
        {
            // Offline or without photos, the default ride icon replaces any image left by a
            // previous ride.
            imgIcon.setImageResource(R.drawable.ic_rides);
        }

        // Themes
        StringBuilder themes = new StringBuilder();
        for (RideTheme rideTheme : rideThemes)
        {
            // A separator goes before every title except the first, so themes A, B and C read "A,
            // B, C".
            themes.append((themes.length() != 0) ? ", " : "");
            themes.append(rideTheme.title);
        }
        txtThemes.setText(themes);
        layThemes.setVisibility(themes.length() == 0 ? GONE : VISIBLE);

        // Steps
        layStepsList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(uiContext);
        if (ride.steps != null)
        {
            // Steps are numbered from 1 in list order, and each row posts its own step when
            // tapped.
            int number = 1;
            for (final RideStep rideStep : ride.steps)
            {
                TextView txtStep = (TextView) inflater.inflate(R.layout.view_ride_step_item, layStepsList, false);
                txtStep.setText(number + ". " + rideStep.title);
                txtStep.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        bus.post(new OnRideStepSelectedEvent(rideStep));
                    }
                });
                layStepsList.addView(txtStep);
                number++;
            }
        }
        laySteps.setVisibility(layStepsList.getChildCount() == 0 ? GONE : VISIBLE);

        // Photos: two cards, and a button to the whole list when there are more
        btnSeeMorePhoto.setVisibility(GONE);
        // Everything is reset first because the view is reused across rides. INVISIBLE keeps a
        // card's space, while GONE removes the whole block.
        viewPhoto1.setVisibility(INVISIBLE);
        viewPhoto2.setVisibility(INVISIBLE);
        layPhotos.setVisibility(GONE);
        if (hasPhotos())
        {
            layPhotos.setVisibility(VISIBLE);
            viewPhoto1.setPhoto(ride.photos.get(0));
            viewPhoto1.setVisibility(VISIBLE);
            // Example: one photo shows card 1, two photos show both cards, and three or more also
            // show the see-more button leading to showRidePhoto.
            if (ride.photos.size() > 1)
            {
                viewPhoto2.setPhoto(ride.photos.get(1));
                viewPhoto2.setVisibility(VISIBLE);
                if (ride.photos.size() > 2)
                {
                    btnSeeMorePhoto.setVisibility(VISIBLE);
                }
            }
        }

        // POIs: one line per category with its count
        layMainCategories.removeAllViews();
        for (Map.Entry<PoiCategory, List<Poi>> entry : poisByCategory.entrySet())
        {
            // Category rows reuse the step row layout. A category with 4 POIs reads as its title
            // followed by " (4)".
            TextView txtCategory = (TextView) inflater.inflate(R.layout.view_ride_step_item, layMainCategories, false);
            txtCategory.setText(entry.getKey().getTitle(appContext) + " (" + entry.getValue().size() + ")");
            layMainCategories.addView(txtCategory);
        }
        layPois.setVisibility(poisByCategory.isEmpty() ? GONE : VISIBLE);

        // Ride set
        layRideSets.setVisibility(rideSet == null ? GONE : VISIBLE);
        if (rideSet != null)
        {
            txtRideSets.setText(rideSet.title);
            // INVISIBLE rather than GONE keeps the arrow and title in place, so a missing
            // neighbour leaves a gap instead of shifting the other side.
            int previousVisibility = previousRide == null ? INVISIBLE : VISIBLE;
            imgRideSetsPreviousStep.setVisibility(previousVisibility);
            txtRideSetsPreviousStep.setVisibility(previousVisibility);
            txtRideSetsPreviousStep.setText(previousRide == null ? "" : previousRide.title);
            int nextVisibility = nextRide == null ? INVISIBLE : VISIBLE;
            imgRideSetsNextStep.setVisibility(nextVisibility);
            txtRideSetsNextStep.setVisibility(nextVisibility);
            txtRideSetsNextStep.setText(nextRide == null ? "" : nextRide.title);
        }
    }

    private boolean hasPhotos()
    {
        return ride.photos != null && !ride.photos.isEmpty();
    }

    public void showRideSet()
    {
        // The tap is logged even when the ride belongs to no set.
        analytics.click("RideSlideUpRideSet");
        if (rideSet != null)
        {
            bus.post(new OnRideSetSelectedEvent(rideSet));
        }
    }

    public void showPreviousRideSetStep()
    {
        if (previousRide != null)
        {
            bus.post(new OnRideSelectedEvent(previousRide));
        }
    }

    public void showNextRideSetStep()
    {
        if (nextRide != null)
        {
            bus.post(new OnRideSelectedEvent(nextRide));
        }
    }

    public void showRideList()
    {
        analytics.click("RideSlideUpRidesList");
        bus.post(new ShowRootPlusFragmentEvent(RidesMainFragment_.builder().build()));
    }

    public void showRidePhoto()
    {
        bus.post(new ShowFragmentEvent(PhotoListFragment_.builder().photos(ride.photos).build()));
    }

    public void showRidePois()
    {
        // pois is null until load succeeds, and it is cleared on each setRide. A tap while loading
        // or after an error therefore does nothing.
        if (pois != null && !pois.isEmpty())
        {
            bus.post(new ShowFragmentEvent(PoiListFragment_.builder().pois(pois).title(ride.title).build()));
        }
    }

    /**
     * Itinerary from the user's location to the start of the ride.
     */
    public void goToRide()
    {
        // Passes a null event; the event is never read.
        goToRide(null);
    }

    /**
     * Also runs on the floating button's ride event.
     */
    @Subscribe
    public void goToRide(OnFabRideClickedEvent event)
    {
        analytics.click("RideSlideUpItinerary");

        GeoAddress currentLocation = geoLocationManager.getCurrentLocationAsGeoAddress();
        // Without a known position, no request is made and the loader is never shown.
        if (currentLocation == null)
        {
            Toasts.warn(uiContext, R.string.common_current_location_not_known);
            return;
        }

        displayLoader();

        // Two waypoints are used: the current position first, then the ride's own address as the
        // destination.
        ItineraryRequest.Builder builder = new ItineraryRequest.Builder()
                .waypoints(Arrays.asList(ItineraryWaypoints.fromGeoAddress(appContext, currentLocation), ItineraryWaypoints.fromGeoAddress(appContext, ride.toGeoAddress())))
                .transportModes(AvailableTransportModes.getAllowedTransportModes(appContext));

        // Bike settings are added only when bike mode is allowed and a signed-in user with
        // parameters exists. Otherwise the builder keeps its defaults.
        if (AvailableTransportModes.isAvailable(appContext, "BIKE") && accountManager.isAvailable() && accountManager.isUserConnected() && accountManager.getUser() != null)
        {
            User user = accountManager.getUser();
            if (user.getParameters() != null)
            {
                builder.bikeAverageSpeed(user.getParameters().getAverageSpeed());
                builder.bikeType(user.getParameters().getBikeType());
                builder.bikeProfile(user.getParameters().getProfile());
            }
        }

        ItineraryRequest itineraryRequest;
        try
        {
            // A build failure hides the loader and returns before anything is recorded in the
            // history.
            itineraryRequest = builder.build();
        }
        catch (RequestBuidlerException e)
        {
            ExceptionsHandler.handle(e);
            hideLoader();
            return;
        }

        // Recorded before sending, so the request stays in the history even when the call fails.
        itineraryRequestHistoryRepository.add(itineraryRequest);

        itineraryClient.loadItineraries(itineraryRequest, new ItineraryClientCallback<List<Itinerary>>()
        {
            @Override
            public void success(List<Itinerary> result)
            {
                // Both outcomes hide the loader shown above.
                hideLoader();
                bus.post(new ShowItinerariesEvent(result));
            }

            @Override
            public void failure(Response response, Throwable t)
            {
                hideLoader();
                Toasts.error(uiContext, R.string.itinerary_calculate_error);
            }
        });
    }

    public void displayLoader()
    {
        showLoader();
    }

    public void displayError()
    {
        displayToast(appContext.getString(R.string.ride_load_error));
    }

    public void setRide(Ride ride)
    {
        // pois is cleared so the POI button cannot open the previous ride's list before load
        // finishes.
        this.ride = ride;
        this.pois = null;
        init();
    }
}
