/*
 * Shows one shared-bike station in the map's slide-up panel and offers its actions. setStation
 * stores the station, fills the views through init, then asks for its availabilities. The answer
 * comes back on the bus in onAvailabilitiesUpdated, which copies the matching station's figures
 * into the held station and calls init again. From the panel the user can ask for an itinerary
 * from the current location to the station (also triggered by the bike-station button event), open
 * an itinerary screen leaving from it, list stations, read the bonus explanation, or add and
 * remove it as a favourite through the web service. The local favourites repository is updated
 * only when that call succeeds.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.bikestations.webservices.UserBikeStationClient;
import fr.nornetor.core.bikestations.webservices.events.GetBikeStationAvailabilitySuccessEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AvailableTransportModes;
import fr.nornetor.core.utils.DateTimes;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.bikestations.BikeStationsListFragment_;
import fr.nornetor.views.bikestations.utils.BikeStationAvailabilities;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabBssClickedEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Slide-up panel of one shared-bike station: name, address, provider, capacity, free bikes and
 * slots with their chart icon and the time of the last refresh. The availabilities are asked again
 * when a station is set and on refresh. Views and clicks are bound by
 * MapMainSlidingBikeStationView_.
 */
public class MapMainSlidingBikeStationView extends BaseFrameLayout
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
    @Inject
    protected AccountManager accountManager;
    @Inject
    protected ItineraryClient itineraryClient;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected BikeStationManager bssManager;
    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected UserBikeStationRepository userBikeStationRepository;
    @Inject
    protected UserBikeStationClient userBikeStationClient;
    @Inject
    protected BikeStationProviderRepository bssProviderRepository;
    @Inject
    protected BikeStationClient bikeStationClient;
    @Inject
    protected Analytics analytics;

    // --- VIEWS -----------------------------------------------------------------------------------
    protected ViewGroup layAddress;
    /**
     * Chart icon picked by BikeStationAvailabilities from the station's figures.
     */
    protected ImageView viewVlsChart;
    protected TextView txtCapacityTitle;
    protected TextView txtCapacity;
    protected TextView txtFreeBikes;
    protected TextView txtFreeSlots;
    protected TextView txtName;
    protected TextView txtAddress;
    protected TextView txtProvider;
    protected ImageView imgFavorite;
    protected ImageView imgRefresh;
    protected ImageView imgBonus;
    /**
     * Shows either the time of the last update or the refreshing text while a load runs.
     */
    protected TextView txtAvailabilitiesLastRefresh;

    /** Turns imgRefresh while the availabilities load (loaded by MapMainSlidingBikeStationView_) */
    protected Animation animRotation;

    // --- FIELDS ----------------------------------------------------------------------------------
    private BikeStation station;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------
    public MapMainSlidingBikeStationView(Context context)
    {
        super(context);
    }

    public MapMainSlidingBikeStationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapMainSlidingBikeStationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // --- METHODS ---------------------------------------------------------------------------------
    /**
     * Shows the station; runs after binding and on each setStation, and does nothing until both
     * happened.
     */
    public void init()
    {
        // txtName stays null until the views are bound and station until setStation, so whichever
        // call comes second does the work.
        if (txtName == null || station == null)
        {
            return;
        }
        Logs.debug(this, "station: " + station.id);

        txtName.setText(station.name);

        // An empty or null address hides the line, though its text is still set.
        layAddress.setVisibility(Strings.isNullOrEmpty(station.address) ? GONE : VISIBLE);
        txtAddress.setText(station.address);

        // The provider is looked up by id in the local repository; an unknown id hides the
        // provider line.
        BikeStationProvider provider = bssProviderRepository.get(station.providerId);
        txtProvider.setVisibility(provider == null ? GONE : VISIBLE);
        txtProvider.setText(provider == null ? "" : provider.name);

        // A capacity of 0 or less counts as unknown, so both the title and the value are hidden.
        txtCapacityTitle.setVisibility(station.capacity > 0 ? VISIBLE : GONE);
        txtCapacity.setVisibility(station.capacity > 0 ? VISIBLE : GONE);
        txtCapacity.setText(String.valueOf(station.capacity));

        imgBonus.setVisibility(station.bonus ? VISIBLE : GONE);

        displayAvailabilities();
        displayFavorite();
    }

    private void displayAvailabilities()
    {
        // The chart image depends on the whole station, so it is redrawn on every call.
        viewVlsChart.setImageResource(BikeStationAvailabilities.getImageResource(appContext, station));
        // A closed station shows only the closed text and leaves the slots line empty.
        if (station.status == BikeStation.Status.CLOSED)
        {
            txtFreeBikes.setText(R.string.bss_closed);
            txtFreeSlots.setText("");
        }
        else
        {
            txtFreeBikes.setText(appContext.getString(R.string.bss_free_bikes, station.availableBikes));
            txtFreeSlots.setText(appContext.getString(R.string.bss_free_slots, station.availablePlaces));
        }
        // A null lastUpdate gives an empty text; otherwise the time is shown as hours and minutes.
        txtAvailabilitiesLastRefresh.setText(station.lastUpdate == null ? "" : appContext.getString(R.string.bss_last_refresh, DateTimes.toHoursAndMinutes(station.lastUpdate)));
    }

    /**
     * The user's favourite entry of the station, null when it is not a favourite.
     */
    private UserBikeStation findFavorite()
    {
        // Linear search over every stored favourite, matched on station id; with duplicates, the
        // first entry wins.
        for (UserBikeStation userBikeStation : userBikeStationRepository.all())
        {
            if (station.id == userBikeStation.idBikeStation)
            {
                return userBikeStation;
            }
        }
        return null;
    }

    private void displayFavorite()
    {
        // Called from init and after each favourite change, so the icon follows the repository.
        imgFavorite.setImageResource(findFavorite() != null ? R.drawable.ic_bss_favorite_on : R.drawable.ic_bss_favorite_off);
    }

    /**
     * Asks the backend for the station's availabilities; the answer comes back as a
     * GetBikeStationAvailabilitySuccessEvent.
     */
    public void loadAvailabilities()
    {
        if (station == null)
        {
            return;
        }
        // Offline, the stored figures are shown again, which also replaces a refreshing text, and
        // no request is made.
        if (!Internet.isAvailable(appContext))
        {
            displayAvailabilities();
            return;
        }
        // Only a matching answer in onAvailabilitiesUpdated stops this animation.
        displayLoading();
        // No callback: the answer is posted on the bus.
        bikeStationClient.getAvailabilities(Collections.singletonList(station.id), null);
    }

    public void displayLoading()
    {
        txtAvailabilitiesLastRefresh.setText(R.string.bss_refreshing);
        imgRefresh.startAnimation(animRotation);
    }

    @Subscribe
    public void onAvailabilitiesUpdated(GetBikeStationAvailabilitySuccessEvent event)
    {
        if (station == null || event.bikeStations == null)
        {
            return;
        }
        // The event may carry several stations; only the one with the shown station's id is
        // applied, so an answer for a station shown earlier is ignored.
        for (BikeStation availability : event.bikeStations)
        {
            if (availability.id == station.id)
            {
                imgRefresh.clearAnimation();
                station.status = availability.status;
                station.availableBikes = availability.availableBikes;
                station.availablePlaces = availability.availablePlaces;
                station.lastUpdate = availability.lastUpdate;
                // An answer without a capacity (0 or less) keeps the known capacity instead of
                // hiding it.
                if (availability.capacity > 0)
                {
                    station.capacity = availability.capacity;
                }
                // Redraws every field, availabilities included, from the updated station.
                init();
                return;
            }
        }
    }

    public void refresh()
    {
        analytics.click("BssSlideUpRefresh");
        loadAvailabilities();
    }

    public void showBonus()
    {
        Dialogs.notify(uiContext, appContext.getString(R.string.bss_bonus), appContext.getString(R.string.bss_bonus_explanation), null);
    }

    public void listStations()
    {
        analytics.click("BssSlideUpStationsList");
        bus.post(new ShowRootPlusFragmentEvent(BikeStationsListFragment_.builder().build()));
    }

    /**
     * A new itinerary screen leaving from the station.
     */
    public void itineraryFromHere()
    {
        analytics.click("BssSlideUpItineraryFromHere");
        if (!Internet.isAvailable(appContext))
        {
            Dialogs.notifyInternetNeeded(uiContext);
        }
        else
        {
            // The station becomes the departure of a new itinerary fragment shown over the root.
            bus.post(new ShowRootPlusFragmentEvent(ItineraryFragment_.builder().departure(station.toGeoAddress()).build()));
        }
    }

    public void goToStation()
    {
        // Same path as the button event, with a null event.
        goToStation(null);
    }

    /**
     * Itinerary from the user's location to the station.
     */
    @Subscribe
    public void goToStation(OnFabBssClickedEvent event)
    {
        analytics.click("BssSlideUpItinerary");
        if (!Internet.isAvailable(appContext))
        {
            Dialogs.notifyInternetNeeded(uiContext);
            return;
        }
        // The user's location is the first waypoint; without one, a toast is shown and no request
        // is made.
        GeoAddress currentLocation = geoLocationManager.getCurrentLocationAsGeoAddress();
        if (currentLocation == null)
        {
            Toasts.warn(uiContext, R.string.common_current_location_not_known);
            return;
        }

        // The loader is hidden on every later exit: on success, on failure, and when the builder
        // throws.
        displayLoader();
        try
        {
            // Two waypoints, the current location then the station, with the transport modes the
            // app allows.
            ItineraryRequest.Builder builder = new ItineraryRequest.Builder()
                    .waypoints(Arrays.asList(ItineraryWaypoints.fromGeoAddress(appContext, currentLocation), ItineraryWaypoints.fromGeoAddress(appContext, station.toGeoAddress())))
                    .transportModes(AvailableTransportModes.getAllowedTransportModes(appContext));

            // The user's bike parameters are added only for a signed-in user with the BIKE mode
            // available; otherwise they are left unset.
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

            ItineraryRequest itineraryRequest = builder.build();
            // Stored in the history before sending, so it is kept even if the load fails.
            itineraryRequestHistoryRepository.add(itineraryRequest);

            itineraryClient.loadItineraries(itineraryRequest, new ItineraryClientCallback<List<Itinerary>>()
            {
                @Override
                public void success(List<Itinerary> itineraries)
                {
                    hideLoader();
                    // The result goes out on the bus; this panel does not show the itineraries
                    // itself.
                    bus.post(new ShowItinerariesEvent(itineraries));
                }

                @Override
                public void failure(Response response, Throwable throwable)
                {
                    hideLoader();
                    displayToast(appContext.getString(R.string.error_unknown));
                }
            });
        }
        catch (RequestBuidlerException e)
        {
            hideLoader();
            // A request the builder rejects goes to ExceptionsHandler, and nothing is sent.
            ExceptionsHandler.handle(e);
        }
    }

    /**
     * Adds the station to the user's favourites, or removes it (an account is needed: after
     * signing in, it is tried again).
     */
    public void updateFavorite()
    {
        analytics.click("BssSlideUpFavorite");
        if (!Internet.isAvailable(appContext))
        {
            Dialogs.notifyInternetNeeded(uiContext);
            return;
        }
        // After the user signs in, the listener calls updateFavorite again, so the Internet and
        // account checks run a second time.
        if (!accountManager.isUserConnected())
        {
            Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener()
            {
                @Override
                public void onUserAuthenticated()
                {
                    MapMainSlidingBikeStationView.this.updateFavorite();
                }
            });
            return;
        }

        // Read once before the call: when it is null, addUserBikeStation runs and the entry
        // returned on success is stored; otherwise the entry is removed, so the repository changes
        // only on success.
        final UserBikeStation favorite = findFavorite();
        displayLoader();
        NornetorCallback<UserBikeStation> callback = new NornetorCallback<UserBikeStation>()
        {
            @Override
            public void onSuccess(UserBikeStation result)
            {
                hideLoader();
                if (favorite != null)
                {
                    // Removed by the entry's own id, not by the station id.
                    userBikeStationRepository.remove(favorite.id);
                }
                else
                {
                    // Storing the entry the server returned gives findFavorite a match the next
                    // time.
                    userBikeStationRepository.add(result);
                }
                displayFavorite();
                displayToast(appContext.getString(favorite != null ? R.string.bss_favorite_removed : R.string.bss_favorite_added));
            }

            @Override
            public void onFailure(ClientFailure failure)
            {
                hideLoader();
                displayToast(appContext.getString(R.string.error_unknown));
            }
        };
        if (favorite != null)
        {
            userBikeStationClient.removeUserBikeStation(station.id, callback);
        }
        else
        {
            userBikeStationClient.addUserBikeStation(station.id, callback);
        }
    }

    /**
     * Public name for showLoader.
     */
    public void displayLoader()
    {
        showLoader();
    }

    public void setStation(BikeStation station)
    {
        // init first shows the stored figures, then loadAvailabilities refreshes them from the
        // server.
        this.station = station;
        init();
        loadAvailabilities();
    }
}
