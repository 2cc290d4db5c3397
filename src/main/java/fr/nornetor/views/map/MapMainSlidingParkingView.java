/*
 * Shows the details of one bike parking in a sliding panel and starts actions from it: an
 * itinerary departing from it, sharing it, or a route from the current location to it. setParking
 * clears the resolved address, stores the parking and calls init, which fills the capacity text
 * and, while the address is empty, shows a loading text and starts reverseGeocode. A successful
 * geocode stores the address and calls init again, which now shows it and sends no further
 * request. goToParking builds an itinerary request, records it in history, loads it and posts the
 * results on the bus, with the loader shown while it waits.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AvailableTransportModes;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabParkingClickedEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

public class MapMainSlidingParkingView extends BaseFrameLayout {

    @Inject
    protected GeoLocationManager  geoLocationManager;
    @Inject
    protected AccountManager      accountManager;
    @Inject
    protected Analytics           analytics;

    @Inject
    protected ReverseGeocodingClient reverseGeocodingClient;
    @Inject
    protected ItineraryClient        itineraryClient;
    @Inject
    protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;

    /**
     * Parking currently shown; the reverseGeocode callbacks compare against it by identity to drop
     * answers meant for an earlier parking.
     */
    private BikeParking parking;

    /**
     * Address resolved for the current parking; null until a geocode succeeds and reset by
     * setParking. It also serves as the share text and as the route destination's address.
     */
    private String      address;

    /**
     * These widget fields must be bound before init is reached with a parking, since init writes
     * to them without null checks.
     */
    protected TextView txtAddress;
    protected TextView txtCapacity;
    protected TextView txtLoader;
    protected ViewGroup layActions;

    public MapMainSlidingParkingView(Context context) {
        super(context);
    }

    public MapMainSlidingParkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingParkingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        Logs.debug(this, "init");

        // With no parking set, init does nothing, so calling it during binding, before setParking,
        // has no effect.
        if (parking != null) {
            analytics.view("ParkingSlideUp");

            // A capacity of 0 hides the line, though its text is still set below.
            txtCapacity.setVisibility(parking.capacity == 0 ? View.GONE : View.VISIBLE);
            // Example: capacity 12 on a sheltered parking gives the capacity label, " : 12 ", the
            // spaces label, a line break and the sheltered label.
            txtCapacity.setText(appContext.getString(R.string.bss_capacity) + " : " + parking.capacity + " " + appContext.getString(R.string.common_spaces) + "\n" + (parking.isSheltered ? appContext.getString(R.string.common_sheltered) : appContext.getString(R.string.common_not_sheltered)));

            // An empty address means none has been resolved for this parking yet, so the loading
            // text is shown and a lookup starts. When the lookup succeeds it calls init again,
            // which takes the else branch, so the cycle stops after one request.
            if (Strings.isNullOrEmpty(address)) {
                txtAddress.setText(R.string.loading);
                reverseGeocode();
            } else {
                txtAddress.setText(address);
            }
        }
    }

    /**
     * Needs a non-null parking. On failure, or with no address found, the address stays unset and
     * only the unknown-address text is shown. An answer for a parking no longer shown is dropped.
     */
    public void reverseGeocode() {
        final BikeParking asked = parking;
        reverseGeocodingClient.reverseGeocode(asked.latitude, asked.longitude, new NornetorCallback<GeoAddress>() {
            @Override
            public void onFailure(ClientFailure failure) {
                if (asked != parking) return;
                displayUnknownAddress();
            }

            @Override
            public void onSuccess(GeoAddress geoAddress) {
                if (asked != parking) return;
                if (geoAddress == null || Strings.isNullOrEmpty(geoAddress.address)) {
                    displayUnknownAddress();
                    return;
                }
                MapMainSlidingParkingView.this.address = geoAddress.address;
                init();
            }

        });
    }

    public void itineraryFromHere() {
        // The click is recorded before the connectivity check, so it is counted even when no
        // fragment is shown.
        analytics.click("AddressSlideUpItineraryFromHere");
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            // The departure carries only the parking label and its point, not the resolved
            // address.
            GeoAddress departure = new GeoAddress(appContext.getString(R.string.common_parking), parking.getPoint());
            // The fragment is shown through a bus event instead of directly; whatever subscribes
            // to ShowRootPlusFragmentEvent does the navigation.
            bus.post(new ShowRootPlusFragmentEvent(ItineraryFragment_.builder().departure(departure).build()));
        }
    }

    public void share() {
        analytics.click("AddressSlideUpShare");
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            // address may still be null here if the geocode has not finished or found nothing.
            IncentiveUtils.launchShareParking(uiContext, parking, address);
        }
    }

    public void goToParking() {
        // No-argument entry for the click handler; the method body never reads the event, so null
        // is accepted.
        goToParking(null);
    }

    @Subscribe
    public void goToParking(OnFabParkingClickedEvent event) {
        try {
            analytics.click("AddressSlideUpItinerary");
            if (!Internet.isAvailable(appContext)) {
                Dialogs.notifyInternetNeeded(uiContext);
            } else {
                // Needs a known current location; without one a warning toast is shown, nothing is
                // requested and the loader is never shown.
                GeoAddress currentLocation = geoLocationManager.getCurrentLocationAsGeoAddress();

                if (currentLocation == null) {
                    Toasts.warn(uiContext, R.string.common_current_location_not_known);
                } else {
                    showLoader();

                    // The destination is labelled with the parking text; the geocoded address is
                    // attached only when one has been resolved.
                    GeoAddress destination = new GeoAddress(appContext.getString(R.string.common_parking), parking.getPoint());
                    if (!Strings.isNullOrEmpty(address)) {
                        destination.setAddress(address);
                    }

                    // Exactly two waypoints, in order: current location first, parking second.
                    // Transport modes come from the allowed-mode list.
                    ItineraryRequest.Builder builder = new ItineraryRequest.Builder().waypoints(Arrays.asList(ItineraryWaypoints.fromGeoAddress(appContext, currentLocation), ItineraryWaypoints.fromGeoAddress(appContext, destination))).transportModes(AvailableTransportModes.getAllowedTransportModes(appContext));

                    // Bike settings from the user's profile are applied only when BIKE mode is
                    // available, the account service is available, a user is connected, and both
                    // the user and its parameters are non-null; otherwise these three settings are
                    // left unset.
                    if (AvailableTransportModes.isAvailable(appContext, "BIKE") && accountManager.isAvailable() && accountManager.isUserConnected()) {
                        if (accountManager.getUser() != null) {
                            User user = accountManager.getUser();
                            if (user.getParameters() != null) {
                                builder.bikeAverageSpeed(user.getParameters().getAverageSpeed());
                                builder.bikeType(user.getParameters().getBikeType());
                                builder.bikeProfile(user.getParameters().getProfile());
                            }
                        }
                    }

                    ItineraryRequest itineraryRequest = builder.build();
                    // The request is stored in history before it is sent, so it is recorded even
                    // if loading fails.
                    itineraryRequestHistoryRepository.add(itineraryRequest);

                    itineraryClient.loadItineraries(itineraryRequest, new ItineraryClientCallback<List<Itinerary>>() {

                        @Override
                        public void success(List<Itinerary> itineraries) {

                            // Both outcomes hide the loader shown before the request.
                            hideLoader();

                            // The results are handed on through the bus in a ShowItinerariesEvent;
                            // this view does not display them itself.
                            bus.post(new ShowItinerariesEvent(itineraries));
                        }

                        @Override
                        public void failure(Response response, Throwable throwable) {
                            hideLoader();
                            displayToast(appContext.getString(R.string.error_unknown));
                        }

                    });
                }
            }

        } catch (RequestBuidlerException e) {
            // A RequestBuidlerException from any call in the try goes to the shared handler and
            // the loader is hidden, whether or not it had been shown.
            ExceptionsHandler.handle(e);
            hideLoader();
        }
    }

    public void displayUnknownAddress() {
        txtAddress.setText(R.string.unknown_address);
    }

    public void setParking(BikeParking parking) {
        // Clearing the address first makes init treat the new parking as unresolved and start a
        // fresh lookup; a late answer for the previous parking is then dropped by the identity
        // check in reverseGeocode.
        this.address = null;
        this.parking = parking;
        init();
    }
}
