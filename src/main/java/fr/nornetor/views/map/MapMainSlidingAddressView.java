/*
 * Fills a map bottom panel with one GeoAddress: it shows the street and city, asks for reverse
 * geocoding when the point has no readable address, and matches the address against saved user
 * places to show the favorite icon and the place title. setAddress or a reverse-geocoding bus
 * event sets the address and calls init, which redraws everything from the address and userPlace
 * fields. Every action that changes the saved place (add, remove, rename) ends by calling init
 * again and posting ForceRefreshUserPlacesEvent. The button actions start routes from or to the
 * address, share it, or manage the favorite, and each first checks that the network is available.
 * displayLoader opens the dialog kept in loader and hideLoader closes it, around the itinerary
 * request.
 */
package fr.nornetor.views.map;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.geolocation.webservices.events.OnReverseGeocodingSuccessEvent;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.userplaces.webservices.UserPlaceClient;
import fr.nornetor.core.userplaces.webservices.events.AddUserPlaceFailedException;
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
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabAddressClickedEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.ForceRefreshUserPlacesEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

public class MapMainSlidingAddressView extends BaseFrameLayout {

    protected TextView txtAddress;

    protected TextView txtCity;

    protected TextView txtLoader;

    protected ViewGroup layActions;

    protected ImageView imgFavorite;

    protected View btnEdit, btnSave;

    @Inject
    protected AccountManager accountManager;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected UserPlaceManager userPlaceManager;
    @Inject
    protected UserPlaceRepository userPlaceRepository;
    @Inject
    protected UserPlaceClient userPlaceClient;
    @Inject
    protected ItineraryClient itineraryClient;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
    @Inject
    protected ReverseGeocodingClient reverseGeocodingClient;

    /**
     * Address shown by the panel. It is null until setAddress or a reverse-geocoding event
     * supplies one, and init draws none of the address while it is null.
     */
    private GeoAddress address;
    /**
     * Saved place matched to address, or null when there is none. setAddress clears it so init
     * recognizes the new address, and the favorite actions set or clear it only after the server
     * answers.
     */
    private UserPlace userPlace;
    /**
     * Blocking dialog from Dialogs.loader for the itinerary request. It stays null if creating the
     * dialog failed, and hideLoader accepts that.
     */
    private Dialog loader;

    public MapMainSlidingAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingAddressView(Context context) {
        super(context);
    }

    public MapMainSlidingAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redraws the panel from address and userPlace and may run many times. The bound views must
     * exist before it runs, because it sets btnSave and btnEdit first.
     */
    public void init() {
        Logs.debug(this, "init");
        // Handle edit buttons
        btnSave.setVisibility(userPlaceManager.isAvailable() ? VISIBLE : GONE);
        // Edit needs a place that is already matched. This visibility is set again below once
        // recognition has run.
        btnEdit.setVisibility((userPlaceManager.isAvailable() && userPlace != null) ? VISIBLE : GONE);

        if (address != null) {
            // Analytics
            analytics.view("AddressSlideUp");

            // Displays address informations
            if (address.hasAddress()) {
                // Splits on commas. For "12 Rue Example, Paris", parts[0] is "12 Rue Example" (14
                // characters) and txtCity gets " Paris" with its leading space, because split does
                // not trim.
                String[] parts = address.getAddress().split(",");
                if (parts.length > 1) {
                    txtAddress.setText(Html.fromHtml(parts[0]));
                    // A first part longer than 30 characters leaves the city line empty. Only
                    // parts[0] and parts[1] are ever shown, so any later comma-separated parts are
                    // dropped.
                    if (parts[0].length() > 30) {
                        txtCity.setText("");
                    } else {
                        txtCity.setText(parts[1]);
                    }
                } else {
                    // Without a comma, the whole address is set as it is, with no HTML
                    // interpretation.
                    txtAddress.setText(address.getAddress());
                    txtCity.setText("");
                }
            }

            // Address is a raw point (not geocoded)
            if (address.needReverseGeocoding(appContext)) {
                if (Internet.isAvailable(appContext)) {
                    displayLoading();
                    reverseGeocode();
                } else {
                    txtAddress.setText(R.string.common_error_internet_not_available_feature);
                }
            }

            // User places recognition
            if (userPlaceManager.isAvailable()) {
                // Recognition runs only once the base-data flag is stored in prefs, and it never
                // overwrites a place that is already matched. A place set by a rename is therefore
                // kept, while after an add the new place is found here through the repository.
                if(userPlace == null && Prefs.getBoolean(appContext, "base_data_loaded")) {
                    userPlace = userPlaceRepository.recognize(address);
                }
                Logs.debug(this, "user place recognized:" + userPlace);
                imgFavorite.setImageResource(userPlace != null ? R.drawable.ic_favorite : R.drawable.ic_favorite_empty);
                btnEdit.setVisibility(userPlace == null ? GONE : VISIBLE);
                // A matched place with a title takes over both lines: the title replaces the
                // street, and the stored place address replaces the city.
                if (userPlace != null && !Strings.isNullOrEmpty(userPlace.title)) {
                    txtAddress.setText(userPlace.title);
                    txtCity.setText(userPlace.address);
                }
            }
        }
    }

    /**
     * Precondition: address is non-null. The callback either ends in init, which redraws with the
     * new text, or only closes the loader; on failure the text from displayLoading stays shown.
     */
    public void reverseGeocode() {
        Logs.method(this);
        reverseGeocodingClient.reverseGeocode(address.getLatitude(), address.getLongitude(), new NornetorCallback<GeoAddress>() {
            @Override
            public void onFailure(ClientFailure failure) {
                MapMainSlidingAddressView.this.hideLoader();
            }

            @Override
            public void onSuccess(GeoAddress geoAddress) {
                // A null result leaves the address unchanged. init() runs again only once the
                // address is known; otherwise it would ask again and again, so it ends as a failure.
                if (geoAddress != null) {
                    address.setAddress(geoAddress.address);
                }
                if (address.hasAddress()) {
                    MapMainSlidingAddressView.this.init();
                } else {
                    MapMainSlidingAddressView.this.hideLoader();
                }
            }
        });
    }

    /**
     * Opens the itinerary screen with this address preset as the departure, through the root
     * plus-fragment event on the bus.
     */
    public void itineraryFromHere() {
        analytics.click("AddressSlideUpItineraryFromHere");
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            bus.post(new ShowRootPlusFragmentEvent(ItineraryFragment_.builder().departure(address).build()));
        }
    }

    /**
     * Hands the address to the share helper. Nothing is shared when offline.
     */
    public void share() {
        analytics.click("AddressSlideUpShare");
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            IncentiveUtils.launchShareAddress(uiContext, address);
        }
    }

    /**
     * Toggles the favorite. It asks for login first if needed, then removes the place when one is
     * matched, and otherwise prompts for a title and creates a place. The local repository and the
     * view change only after the server confirms.
     */
    public void updateFavorite() {
        analytics.click("AddressSlideUpFavorite");
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else if (!accountManager.isUserConnected()) {
            Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener() {
                @Override
                public void onUserAuthenticated() {
                    // Starts again from the top after login, so the network and place checks are
                    // made again.
                    MapMainSlidingAddressView.this.updateFavorite();
                }
            });
        } else if (userPlace != null) {
            userPlaceClient.removeUserPlace(userPlace, new NornetorCallback<UserPlace>() {

                @Override
                public void onSuccess(UserPlace object) {
                    // Uses the id from the field before the next line clears it. init then runs
                    // recognition again, and the icon turns empty only if no stored place matches
                    // the address.
                    userPlaceRepository.remove(userPlace.id);
                    userPlace = null;
                    MapMainSlidingAddressView.this.init();
                    bus.post(new ForceRefreshUserPlacesEvent());
                }

                @Override
                public void onFailure(ClientFailure failure) {
                    Toasts.error(uiContext, R.string.error_unknown);
                }
            });
        } else {
            Dialogs.input(uiContext, appContext.getString(R.string.common_title_enter), "", appContext.getString(R.string.common_validate), new Dialogs.DialogInputListener() {
                @Override
                public void onInputValidated(String text) {
                    // An empty or null title cancels silently, and no place is created.
                    if (!Strings.isNullOrEmpty(text)) {
                        // Only the title comes from the dialog; the rest of the new place comes
                        // from the shown address through UserPlace.fromGeoAddress.
                        UserPlace newUserPlace = UserPlace.fromGeoAddress(address);
                        newUserPlace.title = text;
                        userPlaceClient.addUserPlace(newUserPlace, new NornetorCallback<UserPlace>() {
                            @Override
                            public void onSuccess(UserPlace object) {
                                // Stores the place returned by the server rather than the local
                                // one. userPlace is still null here, so init matches the new place
                                // through recognition.
                                userPlaceRepository.add(object);
                                MapMainSlidingAddressView.this.init();
                                bus.post(new ForceRefreshUserPlacesEvent());
                            }

                            @Override
                            public void onFailure(ClientFailure failure) {
                                // Reports the failure and tells the user. The repository and the
                                // view stay unchanged.
                                ExceptionsHandler.handle(new AddUserPlaceFailedException(failure));
                                Toasts.error(uiContext, R.string.error_unknown);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Precondition: userPlace is non-null. The edit button that calls this method is visible only
     * when a place is matched.
     */
    public void updateFavoriteTitle() {
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            // Pre-fills the dialog with the current title. The title is changed locally before the
            // update is sent, and set back if the update fails.
            Dialogs.input(uiContext, appContext.getString(R.string.common_title_enter), userPlace.title, appContext.getString(R.string.common_validate), new Dialogs.DialogInputListener() {
                @Override
                public void onInputValidated(String text) {
                    if (!Strings.isNullOrEmpty(text)) {
                        final String previousTitle = userPlace.title;
                        userPlace.title = text;
                        userPlaceClient.updateUserPlace(userPlace, new NornetorCallback<UserPlace>() {
                            @Override
                            public void onSuccess(UserPlace object) {
                                // The server's copy replaces the edited object and is stored in
                                // the repository before init redraws the title.
                                userPlace = object;
                                userPlaceRepository.add(object);
                                bus.post(new ForceRefreshUserPlacesEvent());
                                MapMainSlidingAddressView.this.init();
                            }

                            @Override
                            public void onFailure(ClientFailure failure) {
                                userPlace.title = previousTitle;
                                Toasts.error(uiContext, R.string.error_unknown);
                            }
                        });
                    }
                }
            });
        }
    }

    @Subscribe
    public void onReverseGeocodeAddress(OnReverseGeocodingSuccessEvent event) {
        if (event.geoAddress != null) {
            address = event.geoAddress;
            init();
        }
    }

    /**
     * Entry point for the panel's own itineraries text. The null event is never read.
     */
    public void navigateToAddress() {
        navigateToAddress(null);
    }

    @Subscribe
    public void navigateToAddress(OnFabAddressClickedEvent event) {
        analytics.click("AddressSlideUpItinerary");
        // Check internet
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else if (address != null) {
            // Get current location
            GeoAddress currentLocation = geoLocationManager.getCurrentLocationAsGeoAddress();
            if (currentLocation == null) {
                Toasts.warn(uiContext, R.string.common_current_location_not_known);
            } else {
                // Display a loader
                displayLoader();
                // The city line shows the calculating text during the request. Success leaves it
                // as it is, and failure replaces both lines with the error.
                txtCity.setText(R.string.calculating);

                // Builds request
                ItineraryRequest.Builder requestBuilder = new ItineraryRequest.Builder()
                        .waypoints(Arrays.asList(
                                ItineraryWaypoints.fromGeoAddress(appContext, currentLocation),
                                ItineraryWaypoints.fromGeoAddress(appContext, address)))
                        .transportModes(AvailableTransportModes.getAllowedTransportModes(appContext));
                // Bike settings are added only when bike mode is allowed and a connected user with
                // stored parameters exists; otherwise the request carries none of them.
                if (AvailableTransportModes.isAvailable(appContext, "BIKE")
                        && accountManager.isAvailable()
                        && accountManager.isUserConnected()
                        && accountManager.getUser() != null) {
                    User user = accountManager.getUser();
                    if (user.getParameters() != null) {
                        requestBuilder.bikeAverageSpeed(user.getParameters().getAverageSpeed());
                        requestBuilder.bikeType(user.getParameters().getBikeType());
                        requestBuilder.bikeProfile(user.getParameters().getProfile());
                    }
                }
                ItineraryRequest request;
                // A build failure is reported, shown as the error text, and closes the loader. The
                // method then returns before anything is recorded or sent.
                try {
                    request = requestBuilder.build();
                } catch (RequestBuidlerException e) {
                    ExceptionsHandler.handle(e);
                    MapMainSlidingAddressView.this.displayError();
                    MapMainSlidingAddressView.this.hideLoader();
                    return;
                }

                // Add in request history
                itineraryRequestHistoryRepository.add(request);

                // Launch request
                itineraryClient.loadItineraries(request, new ItineraryClientCallback<List<Itinerary>>() {
                    @Override
                    public void success(List<Itinerary> itineraries) {
                        // The itineraries go to another screen through the bus; this view only
                        // closes its loader.
                        bus.post(new ShowItinerariesEvent(itineraries));
                        MapMainSlidingAddressView.this.hideLoader();
                    }

                    @Override
                    public void failure(Response response, Throwable throwable) {
                        Logs.debug(this, "failure: " + throwable.getMessage());
                        MapMainSlidingAddressView.this.displayError();
                        MapMainSlidingAddressView.this.hideLoader();
                    }
                });
            }
        }
    }

    /**
     * Text-only loading state used during reverse geocoding. Unlike displayLoader, it opens no
     * dialog.
     */
    public void displayLoading() {
        txtAddress.setText(R.string.loading);
        txtCity.setText("");
    }

    /**
     * A failure to open the dialog is reported, not thrown, and leaves loader unchanged. The
     * request then still runs, without a dialog.
     */
    public void displayLoader() {
        try {
            loader = Dialogs.loader(uiContext);
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    public void displayError() {
        // Exceptions while setting the text are reported rather than passed up to the callback
        // that called this method.
        try {
            txtAddress.setText(appContext.getString(R.string.itinerary_calculate_error));
            txtCity.setText("");
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    @Override
    public void hideLoader() {
        // Does nothing when no dialog was opened or it is already closed, so extra calls, such as
        // after a reverse-geocoding failure, have no effect.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Clears userPlace before init so the previous match is not shown for the new address. A null
     * address leaves the panel text as it was and only updates the two buttons.
     */
    public void setAddress(GeoAddress address) {
        this.address = address;
        Analytics.goal("SeeAnAddress");
        userPlace = null;
        init();
    }

    public GeoAddress getAddress() {
        return address;
    }

}
