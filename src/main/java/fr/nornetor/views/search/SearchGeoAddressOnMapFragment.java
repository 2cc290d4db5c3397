/*
 * Lets the user pick a geographic address on a map by typing a search, by scrolling the map, which
 * picks its center, or by tapping a bike station. Every pick goes through onAddressSelected, which
 * stores it, shows its title and, when the address has no title and needs reverse geocoding, asks
 * ReverseGeocodingClient for one while isGeocoding is set. validate() keeps retrying every 500 ms
 * while geocoding is pending, then demands a title if needTitle is set, and returnAddress pops the
 * fragment and hands the address to the listener. The isStopping flag, set on destroy or once an
 * address is returned, silences every later UI callback. needTitle, displayBss and geoAddress are
 * read by init(), so they take effect only if set before it.
 */
package fr.nornetor.views.search;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.KeyboardUtils;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.core.views.search.AutoCompleteResult;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.MapCenterToPositionView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.search.adapters.GooglePlacesSearchAdapter;
import fr.geoveloparis.R;

import javax.inject.Inject;

import org.androidannotations.api.BackgroundExecutor;

public class SearchGeoAddressOnMapFragment extends BaseFragment implements NornetorMapView.Listener,
        MapCenterToPositionView.CenterToPositionListener, GooglePlacesSearchAdapter.AutocompleteListener {
    /**
     * The filter runs only when the text is strictly longer than this, so "Par" (3 chars) triggers
     * no query while "Pari" (4 chars) does.
     */
    protected static int SEARCH_MIN_CHARS = 3;

    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected BikeStationManager bssManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected NornetorMapView mapView;
    @Inject
    protected GeoLocationManager locationManager;
    @Inject
    protected ReverseGeocodingClient reverseGeocodingClient;

    protected MapCenterToPositionView viewCenterToPosition;

    protected FloatingActionButton btnValidate;

    protected TextView txtInternetNotAvailable;
    protected ProgressBar pgbLoader;
    protected ViewGroup layNoResult;
    protected ViewGroup layResults;
    protected ViewGroup layMap;
    protected ViewGroup layBottom;
    protected TextView txtAddress;
    protected EditText edtTitle;
    protected ListView lstResults;
    protected ImageView imgMapMarker;

    /**
     * Current pick, replaced by each selection and by a reverse geocoding answer; validate()
     * returns it only if it is valid.
     */
    protected GeoAddress geoAddress = null;
    /**
     * When true, init() shows edtTitle and validate() refuses to return the address until a
     * non-empty title is typed.
     */
    protected boolean needTitle = false;
    /**
     * When true, the center marker is hidden and scrolling or zooming refreshes bike stations
     * instead of picking the map center.
     */
    protected boolean displayBss = false;
    protected SearchGeoAddressOnMapListener listener = null;

    private GooglePlacesSearchAdapter lstResultsAdapter;
    /**
     * Set while a reverse geocoding request for the current pick is outstanding; validate() defers
     * while it is set.
     */
    private boolean isGeocoding = false;
    /**
     * Set on destroy or once an address is returned; each callback that touches the UI or the pick
     * checks it first.
     */
    private boolean isStopping = false;

    protected Bounds currentBssBounds = null;
    /**
     * When set, the next scroll event is consumed and the flag cleared, so that event does not
     * pick the center.
     */
    protected boolean isZooming = false;
    /**
     * Bound to the looper of the thread that creates the fragment, and holds at most the one
     * pending center pick.
     */
    protected Handler handlerOnScroll = new Handler();
    protected MenuItem itmGeoAddressSearch;
    protected String currentTextFilter = "";
    protected SearchView searchView;
    /**
     * Typing and submitting are handled the same way; returning true marks each event as handled
     * by this listener.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            currentTextFilter = newText;
            onTextChanged(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            currentTextFilter = query;
            onTextChanged(query);
            return true;
        }
    };

    /**
     * Clearing first removes items added by others, so only this screen's search item remains.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_search_geoaddress, menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        itmGeoAddressSearch = menu.findItem(R.id.itmGeoAddressSearch);

        // Expand the search view
        MenuItemCompat.expandActionView(itmGeoAddressSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(itmGeoAddressSearch);
        if (searchView != null) {
            Logs.debug(this, "searchView is not null ");
            searchView.setOnQueryTextListener(queryListener);
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setHintTextColor(Color.parseColor("#88FFFFFF"));
            searchAutoComplete.setHint(R.string.common_search);
            searchAutoComplete.setTextColor(Color.WHITE);
            // Focus on the view
            searchView.setIconified(false);
            searchView.clearFocus();
        } else {
            Logs.warn(this, "searchView is null ");
        }
    }


    /**
     * Wires the result list to an adapter that reports back through this fragment's
     * AutocompleteListener methods, sets the title and marker visibility, then embeds the injected
     * map view and configures it.
     */
    public void init() {
        Logs.debug(this, "needTitle:" + needTitle + ", " + geoAddress);
        analytics.view("ItinerarySearchOnMap");

        btnValidate.setImageResource(R.drawable.ic_fab_done);

        lstResultsAdapter = new GooglePlacesSearchAdapter(uiContext, bus, mapView, this);
        lstResults.setAdapter(lstResultsAdapter);
        lstResults.setTextFilterEnabled(true);

        edtTitle.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        imgMapMarker.setVisibility(!displayBss ? View.VISIBLE : View.GONE);

        layMap.addView(mapView.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setUpMap();
    }

    /**
     * The initial camera goes to a stored address only if it is valid and not the current
     * location; otherwise to the device location if one is known; otherwise to the bounds from
     * Zones.
     */
    private void setUpMap() {
        Logs.debug(this, "geoAddress: " + geoAddress);
        mapView.setMapListener(this);
        mapView.setMapMode(Internet.isAvailable(appContext) ? MapMode.Online : MapMode.Offline);
        mapView.setShowFacilities(false);
        mapView.setShowCyclability(false);
        mapView.setUpMap();
        mapView.showUserLocation();
        if (geoAddress == null) {
            Logs.debug(this, "geoAddress == null");
            if (locationManager.getCurrentLocationAsGeoAddress() != null) {
                Logs.debug(this, "locationManager has an address");
                mapView.zoomToGeoAddress(locationManager.getCurrentLocationAsGeoAddress());
            } else {
                Logs.debug(this, "locationManager has no address");
                mapView.zoomToArea(Zones.getBounds(appContext));
            }
        } else {
            Logs.debug(this, "geoAddress != null");
            if (!geoAddress.isCurrentLocation()
                    && geoAddress.isValid()) {
                Logs.debug(this, "geoAddress is ok");
                mapView.zoomToGeoAddress(geoAddress);
            } else {
                Logs.debug(this, "geoAddress is current location or not valid");
                if (locationManager.getCurrentLocationAsGeoAddress() != null) {
                    Logs.debug(this, "locationManager has an address");
                    mapView.zoomToGeoAddress(locationManager.getCurrentLocationAsGeoAddress());
                } else {
                    Logs.debug(this, "locationManager has no address, zoom to bounds");
                    mapView.zoomToArea(Zones.getBounds(appContext));
                }
            }
        }

        // Center to position button
        viewCenterToPosition.setListener(new MapCenterToPositionView.CenterToPositionListener() {
            @Override
            public void onCenterToPosition() {
                onAddressSelected(locationManager.getCurrentLocationAsGeoAddress());
            }
        });
        viewCenterToPosition.onLocationManagerUpdate(null);
        viewCenterToPosition.setMapView(mapView);
        viewCenterToPosition.refreshUi();

        viewCenterToPosition.setListener(this);
    }

    @Override
    public void onResume() {
        // Hiding the no-result panel on resume clears any message left from an earlier search.
        super.onResume();
        mapView.onResume();
        onAutocompleteResults();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself pauses.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The pending map pick is dropped and late callbacks ignored, then the map is released
        // before the fragment itself is destroyed.
        handlerOnScroll.removeCallbacksAndMessages(null);
        isStopping = true;
        mapView.onDestroy();
        super.onDestroy();
    }

    //region ADDRESS

    public void setAddressText(final String text) {
        if (txtAddress != null) {
            txtAddress.setText(text);
        }
    }

    //endregion

    //region INPUT EVENTS
    public void onFocusChanged(boolean hasFocus) {
        if (!isStopping) {
            if (layBottom != null) {
                layBottom.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                btnValidate.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                viewCenterToPosition.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                layResults.setVisibility(!hasFocus ? View.GONE : View.VISIBLE);
                layNoResult.setVisibility(hasFocus ? View.INVISIBLE : View.GONE);

                // Leaving search mode also hides the keyboard.
                if (!hasFocus) {
                    KeyboardUtils.forceHide(getActivity());
                }
            }
        }
    }



    /**
     * Empty text, or no adapter yet, leaves search mode; otherwise search mode is entered, but the
     * list is refiltered only past SEARCH_MIN_CHARS, so "Pa" shows the list without a new query.
     */
    public void onTextChanged(String textFilter) {
        this.currentTextFilter = textFilter;
        if (!isStopping) {
            if (lstResultsAdapter == null || Strings.isNullOrEmpty(textFilter)) {
                onFocusChanged(false);
            } else {
                onFocusChanged(true);
                if (textFilter.length() > SEARCH_MIN_CHARS) {
                    lstResultsAdapter.getFilter().filter(textFilter);
                }
            }
        }

    }

    /**
     * The position indexes the adapter's current results; search mode is left before the address
     * is resolved.
     */
    public void onAutoCompleteAddressSelected(int position) {
        if (!isStopping) {
            AutoCompleteResult selectedAddress = lstResultsAdapter.getAutoCompleteResult(position);
            onFocusChanged(false);
            KeyboardUtils.forceHide(getActivity());
            getAddress(selectedAddress);
        }
    }

    /**
     * The adapter turns the chosen result into a GeoAddress; if it yields null, only a warning is
     * logged and the previous pick stays.
     */
    public void getAddress(final AutoCompleteResult selectedAddress) {
        if (!isStopping) {
            Logs.debug(this, "Place Id: " + selectedAddress.getPlaceId());

            GeoAddress geoAddress = lstResultsAdapter.getGeoAddress(selectedAddress);
            if (geoAddress != null) {
                mapView.zoomToGeoAddress(geoAddress);
                onAddressSelected(geoAddress);
            } else {
                Logs.warn(this, "GeoAddress is null ");
            }
        }
    }

    @Override
    public void onAutocompleteNoResult() {
        if (!isStopping) {
            layNoResult.setVisibility(View.VISIBLE);
            txtInternetNotAvailable.setVisibility(Internet.isAvailable(appContext) ? View.GONE :View.VISIBLE);
        }
    }

    @Override
    public void onAutocompleteResults() {
        if (!isStopping && layNoResult != null) {
            layNoResult.setVisibility(View.GONE);
            txtInternetNotAvailable.setVisibility(View.GONE);
        }
    }

    //endregion

    //region GEOADDRESS

    public void validate() {
        if (isGeocoding) {
            Logs.debug(this, "isGeocoding, recall later");
            // The true argument also interrupts a matching task that is already running.
            BackgroundExecutor.cancelAll("SearchGeoAddressOnMapFragment.RedoDone", true);
            waitForGeoCodingAndValidateAgain();
        } else if (geoAddress != null
                && geoAddress.isValid()) {            // If the address exists, return it
            // Check title
            if (needTitle
                    && edtTitle != null) {
                // The typed title overwrites the address's own title before it is returned.
                String title = edtTitle.getText().toString();
                if (Strings.isNullOrEmpty(title)) {
                    Dialogs.notify(uiContext, getString(R.string.common_need_a_title));
                    return;
                }
                geoAddress.setTitle(title);
            }
            returnAddress(geoAddress);
        } else {
            Logs.debug(this, "geoAddress=" + geoAddress);
        }
    }

    /**
     * Called by validate() each time geocoding is still pending, so the retries go on every 500 ms
     * until onSuccess or onFailure clears isGeocoding.
     */
    public void waitForGeoCodingAndValidateAgain() {
        // Retry later, on the main thread (this may run on a background thread), so the geocoding
        // result can be delivered in the meantime
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not once the screen is gone
                if (!isStopping) validate();
            }
        }, 500L);
    }

    /**
     * A null argument clears the pick but leaves the displayed text as it was.
     */
    private void setGeoAddress(GeoAddress geoAddress) {
        this.geoAddress = geoAddress;
        if (geoAddress != null) {
            setAddressText(geoAddress.getTitle(appContext));
        }
    }
    //endregion

    //region DIALOG
    private void returnAddress(final GeoAddress address) {
        // Set first, so that no map or geocoding callback can change the pick after it is handed
        // back; the button is disabled against a second tap.
        isStopping = true;
        btnValidate.setEnabled(false);

        Logs.info(this, "address: "+address);

        KeyboardUtils.hide(getActivity());

        // Back
        bus.post(new PopFragmentEvent(new PopFragmentEvent.PopFragmentListener() {
            @Override
            public void onFragmentPop() {
                if (listener != null) {
                    listener.onAddressOnMapSelected(address);
                }
            }
        }));
    }
    //endregion

    //region Interfaces
    public void onAddressSelected(GeoAddress geoAddress) {
        if (!isStopping) {
            Logs.debug(this, "geoAddress: " + geoAddress);

            if (geoAddress != null) {
                onFocusChanged(false);
                setGeoAddress(geoAddress);

                // check if the address has a title
                if (!geoAddress.hasTitle() && geoAddress.needReverseGeocoding(appContext)) {
                    isGeocoding = true;
                    setAddressText(appContext.getString(R.string.loading));
                    // An answer for a point no longer picked (the user moved on, or left) is dropped.
                    reverseGeocodingClient.reverseGeocode(geoAddress.getLatitude(), geoAddress.getLongitude(), new NornetorCallback<GeoAddress>() {
                        @Override
                        public void onFailure(ClientFailure failure) {
                            // The captured parameter is compared by reference to the current
                            // field, so even an equal but newly created pick makes this answer
                            // stale.
                            if (isStopping || geoAddress != SearchGeoAddressOnMapFragment.this.geoAddress) return;
                            isGeocoding = false;
                            setAddressText(appContext.getString(R.string.unknown_address));
                        }

                        @Override
                        public void onSuccess(GeoAddress address) {
                            if (isStopping || geoAddress != SearchGeoAddressOnMapFragment.this.geoAddress) return;
                            isGeocoding = false;
                            // The returned address replaces the pick wholesale, including its
                            // title.
                            setGeoAddress(address);
                        }
                    });
                }
            }
        }
    }

    //endregion

    //region MAP
    @Override
    public void onZoom() {
        if (displayBss) {
            mapView.getBikeStationManager().refresh();
        }
    }

    @Override
    public void onScroll(OnScrollEvent scrollEvent) {
        viewCenterToPosition.onMapScrolled(scrollEvent);
        // With bike stations shown, scrolling refreshes the stations instead of picking the map
        // center; isZooming swallows exactly one scroll event; only a move the user made picks the center.
        if (displayBss) {
            mapView.getBikeStationManager().refresh();

        } else if (isZooming) {
            isZooming = false;

        } else if (scrollEvent.isUserScroll) {
            onScrollEvent();
        }
    }

    /**
     * Debounces picks: each scroll cancels the pending one and schedules a new one 500 ms later,
     * so scrolls at 0, 200 and 400 ms produce a single pick at 900 ms.
     */
    public void onScrollEvent() {
        if (handlerOnScroll != null) {
            handlerOnScroll.removeCallbacksAndMessages(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The center is read when the runnable runs, not when the scroll happened.
                    onAddressSelected(new GeoAddress(mapView.getCurrentCenter()));
                }
            };
            handlerOnScroll.postDelayed(runnable, 500);
        }
    }

    @Override
    public void onSingleTap(GeoPoint geoPoint) {
        if (geoPoint != null) {
            mapView.navigateToGeoPoint(geoPoint);
        }
    }

    @Override
    public void onLongPress(GeoPoint geoPoint) {
        onSingleTap(geoPoint);
    }

    @Override
    public void onBearingChanged(float bearing) {
    }

    @Override
    public void onBikeStationSelected(String bikeStationId) {
        BikeStation bikeStation = bssRepository.get(bikeStationId);
        if (bikeStation != null) {
            onAddressSelected(bikeStation.toGeoAddress());
        }
    }

    @Override
    public void onReportSelected(String reportId) {
    }
    //endregion

    @Override
    public void onCenterToPosition() {
        mapView.navigateToCurrentLocation();
    }


    /**
     * Receives the chosen address after the fragment has been popped, with any typed title already
     * applied.
     */
    public interface SearchGeoAddressOnMapListener {
        public void onAddressOnMapSelected(GeoAddress geoAddress);
    }

    /**
     * Must be set before validation succeeds, or the returned address is lost.
     */
    public void setListener(SearchGeoAddressOnMapListener listener) {
        this.listener = listener;
    }


}
