/*
 * Lets the user pick a destination among addresses, bike stations and rides, and hands the chosen
 * GeoAddress back either as a bus event for the map or through SearchGeoAddressListener. init
 * builds one ViewPager tab per available search mode and fills the history and favorite rows. The
 * action-bar SearchView feeds onTextChanged, which switches between the history/favorites panel
 * and the results lists and filters the active mode's adapter. Home, work and new favorite places
 * are picked in SearchGeoAddressOnMapFragment, whose callback either saves the place (in Prefs or
 * through the remote client) or returns the address. The isStopping flag is shared: onStop and
 * returnAddress set it, onStart clears it, and most handlers return early while it is true.
 */
package fr.nornetor.views.search;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.search.repositories.GeoAddressSearchHistoryRepository;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.userplaces.webservices.UserPlaceClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.KeyboardUtils;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.views.search.AutoCompleteResult;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.map.NornetorNavigationMapView;
import fr.nornetor.views.map.events.ForceRefreshUserPlacesEvent;
import fr.nornetor.views.map.events.SearchAddressForMapResultEvent;
import fr.nornetor.views.search.adapters.BikeStationsSearchAdapter;
import fr.nornetor.views.search.adapters.GeoAddressSearchFavoriteAdapter;
import fr.nornetor.views.search.adapters.GeoAddressSearchHistoryAdapter;
import fr.nornetor.views.search.adapters.GooglePlacesSearchAdapter;
import fr.nornetor.views.search.adapters.RidesSearchAdapter;
import fr.nornetor.views.search.adapters.SavedUserPlacesSearchAdapter;
import fr.nornetor.views.search.adapters.SearchModesAdapter;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment for geocoding.
 */
public class SearchGeoAddressFragment extends BaseFragment implements SearchGeoAddressOnMapFragment.SearchGeoAddressOnMapListener, GooglePlacesSearchAdapter.AutocompleteListener {

    /**
     * onTextChanged filters only when the text is longer than this, so at least 4 characters are
     * needed. "Rue" shows the results panel without filtering, while "Rue " starts a filter.
     */
    protected static int SEARCH_MIN_CHARS = 3;
    /**
     * Marker kept in userPlacePrefsName meaning "create a new OTHER favorite". The other two
     * markers, "user_home_address" and "user_work_address", are also the Prefs keys read in
     * selectUserPlace and written in addUserPlace and updateUserPlace.
     */
    protected static String USER_PLACE_NEW = "new";

    /**
     * Address the search starts from. It picks the first tab in init and is passed to the map
     * pickers. Query text equal to its address, ignoring case, is treated like an empty query.
     */
    protected GeoAddress geoAddress = null;

    /**
     * When true, init hides the map shortcuts and tints the background, and returnAddress posts
     * SearchAddressForMapResultEvent instead of calling listener.
     */
    protected Boolean isComingFromMap = false;

    /**
     * Last query text. onPageSelected replays it so that a newly selected tab is filtered with
     * what is already typed.
     */
    protected String currentTextFilter = "";

    // Parameters
    protected boolean isStopping = false;

    //Services
    @Inject protected Analytics analytics;
    /**
     * Read through three separate getters (addresses, bike stations, rides) by the refresh
     * methods, and written only by returnAddress through add.
     */
    @Inject protected GeoAddressSearchHistoryRepository geoAddressSearchHistoryRepository;
    /**
     * Used only to build the address autocomplete adapter.
     */
    @Inject protected NornetorNavigationMapView mainMapView;
    @Inject protected AccountManager accountManager;
    @Inject protected UserPlaceRepository userPlaceRepository;
    @Inject protected UserPlaceManager userPlaceManager;
    /**
     * Remote add and update calls, used only when userPlaceManager reports availability, or for
     * OTHER places in addUserPlace.
     */
    @Inject protected UserPlaceClient userPlaceClient;
    /**
     * Gates creation of the bike station search adapter in refreshBikeStations.
     */
    @Inject protected BikeStationManager bssManager;
    @Inject protected BikeStationRepository bssRepository;
    @Inject protected UserBikeStationRepository userBikeStationRepository;
    @Inject protected RideManager rideManager;

    // Result
    private SearchGeoAddressListener listener;

    //Layout
    protected ListView lstAddresses;
    /**
     * Created in initSearchLists. While it is still null, onTextChanged always shows history
     * instead of results.
     */
    private GooglePlacesSearchAdapter lstAddressesAdapter;

    protected ListView lstBikeStations;
    /**
     * Assigned only when bssManager is available, so it stays null otherwise.
     */
    private BikeStationsSearchAdapter lstBikeStationsAdapter;

    protected ListView lstRides;
    /**
     * Assigned only when rideManager is available, so it stays null otherwise.
     */
    private RidesSearchAdapter lstRidesAdapter;

    protected LinearLayout laySavedUserPlaces;
    /**
     * Rebuilt on every refreshUserPlaces call. Its rows are copied into laySavedUserPlaces as
     * plain child views.
     */
    private SavedUserPlacesSearchAdapter lstSavedUserPlacesAdapter;

    /**
     * Besides showing the label, a null value tells updateUserPlaces that the views are not bound
     * yet.
     */
    protected TextView txtHomeAddress;
    protected TextView txtWorkAddress;
    protected LinearLayout layUserPlacesHistory;
    /**
     * The cdv* containers wrap the matching lay* rows and are hidden whenever their adapter has no
     * items.
     */
    protected ViewGroup cdvUserPlacesHistory;
    protected LinearLayout layBikeStationsHistory;
    protected ViewGroup cdvBikeStationsHistory;
    protected ViewGroup layBikeStationsFavorites;
    protected ViewGroup cdvBikeStationsFavorites;
    protected LinearLayout layRidesHistory;
    protected ViewGroup cdvRidesHistory;
    protected ViewGroup layRidesFavorites;
    protected ViewGroup cdvRidesFavorites;
    /**
     * onTextChanged shows either this panel or layResults. layNoResult appears only through
     * onAutocompleteNoResult.
     */
    protected ViewGroup layHistoryAndFavorites;
    /**
     * Per-mode wrappers. switchSearchMode makes exactly one of them visible.
     */
    protected ViewGroup layUserPlacesHistoryAndFavorites, layBikeStationsHistoryAndFavorites, layRidesHistoryAndFavorites;
    protected ViewGroup layBackground;
    /**
     * This card and the next three are hidden in init when isComingFromMap is true.
     */
    protected CardView layUserPlacesMap;
    protected CardView cdvChooseBikeStationOnMap;
    protected ViewGroup layCurrentPosition;
    protected ViewGroup layChooseOnMap;
    protected ViewGroup layResults;
    protected ViewGroup layNoResult;
    /**
     * Shown with the no-result panel only when Internet.isAvailable reports no connection.
     */
    protected TextView txtInternetNotAvailable;

    /**
     * One tab per entry of the search-mode list built in initSearchLists. The tab index equals the
     * list index.
     */
    protected TabLayout tabSearchTypes;
    protected ViewPager vpgSearchTypes;
    /**
     * Maps a SearchMode to its pager position for displaySearchType.
     */
    private SearchModesAdapter vpgSearchModesAdapter;
    /**
     * No shown code uses this loader.
     */
    protected ProgressBar pgbLoader;
    /**
     * Found in onPrepareOptionsMenu and may be null if the menu item has no action view.
     */
    protected SearchView searchView;

    /**
     * Used when adding or updating a user place
     */
    protected String userPlacePrefsName;

    /**
     * Selects which adapter onTextChanged filters and which wrappers switchSearchMode shows.
     */
    protected SearchMode currentSearchMode = SearchMode.ADDRESS;

    /**
     * The expanded search item inflated from menu_search_geoaddress.
     */
    protected MenuItem itmGeoAddressSearch;

    /**
     * Both typing and submitting go through onTextChanged, so submit never needs a separate search
     * path. Returning true marks the submit as handled, so SearchView skips its default action.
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
     * Adding a favorite requires an account. Once login completes, the dialog's listener opens the
     * same new-place picker as the logged-in branch.
     */
    View.OnClickListener onAddFavoriteGeoAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // If user is not logged in
            if (!accountManager.isUserConnected()) {
                // onUserAuthenticated runs only after a successful login through the account
                // dialog. A login that is cancelled leaves the fragment unchanged.
                Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener() {
                    @Override
                    public void onUserAuthenticated() {
                        selectUserPlace(USER_PLACE_NEW);
                    }
                });
            }

            // Else, proceed with the click
            else {
                selectUserPlace(USER_PLACE_NEW);
            }
        }
    };

    /**
     * Shared by every history and favorite row. Each row carries its GeoAddress as the view tag,
     * set when the refresh methods build it.
     */
    View.OnClickListener onGeoAddressSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores taps once returnAddress has set isStopping, so a double tap cannot return
            // twice.
            if (!isStopping) {
                returnAddress((GeoAddress) view.getTag());
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments so that only this fragment's
        // search item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search_geoaddress, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Search view
        itmGeoAddressSearch = menu.findItem(R.id.itmGeoAddressSearch);
        // Expands the action view before reading it so that the field is open as soon as the
        // screen appears.
        MenuItemCompat.expandActionView(itmGeoAddressSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(itmGeoAddressSearch);
        // Without an action view the listener is never attached, and typing would not reach
        // onTextChanged.
        if (searchView != null) {
            Logs.debug(this, "searchView is not null ");

            searchView.setOnQueryTextListener(queryListener);

            // search_src_text is the support library's text field inside SearchView. The
            // assignment assumes that view exists with that type.
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            // Partly transparent white hint over the opaque white text set below.
            searchAutoComplete.setHintTextColor(Color.parseColor("#88FFFFFF"));
            searchAutoComplete.setHint(R.string.common_search);
            searchAutoComplete.setTextColor(Color.WHITE);

            // Expand the search field
            searchView.setIconified(false);
            // Do not show the keyboard
            searchView.clearFocus();

        } else {
            Logs.warn(this, "searchView is null ");
        }
    }

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////
    public void init(){

        // init must run after the views and injected fields are bound, since every step below uses
        // them.
        Logs.debug(this, "geoAddress: " + geoAddress);

        // Analytics
        analytics.view("ItinerarySearch");

        // Fills lists
        initSearchLists();

        // Gives the screen a solid background when it is opened on top of the map.
        if (isComingFromMap) {
            layBackground.setBackgroundColor(ContextCompat.getColor(appContext, R.color.nornetor_gray_light));
        }

        // Manages the Map mode
        layUserPlacesMap.setVisibility(isComingFromMap ? View.GONE : View.VISIBLE);
        // Current position, choosing on the map and choosing a bike station on the map all make no
        // sense when the caller is already the map.
        layCurrentPosition.setVisibility(isComingFromMap ? View.GONE : View.VISIBLE);
        layChooseOnMap.setVisibility(isComingFromMap ? View.GONE : View.VISIBLE);
        cdvChooseBikeStationOnMap.setVisibility(isComingFromMap ? View.GONE : View.VISIBLE);

        // Update user places
        updateUserPlaces();

        // A bike-station or ride address opens its own tab through displaySearchType, whose page
        // change also calls switchSearchMode. ADDRESS is switched directly because it is already
        // page 0, and setCurrentItem(0) on page 0 fires no onPageSelected.
        if (geoAddress != null && geoAddress.isBikeStation()) {
            displaySearchType(SearchMode.BIKE_STATION);
        } else if (geoAddress != null && geoAddress.isRide()) {
            displaySearchType(SearchMode.RIDE);
        } else {
            switchSearchMode(SearchMode.ADDRESS);
        }
    }

    /**
     * The change is posted so that it runs after the ViewPager has its adapter and layout.
     * setCurrentItem then triggers onPageSelected, which updates the visible lists and re-filters.
     */
    public void displaySearchType(final SearchMode searchMode) {
        vpgSearchTypes.post(new Runnable() {
            @Override
            public void run() {
                Logs.method(this, "searchModePosition : " + searchMode + " = " + vpgSearchModesAdapter.getItemPosition(searchMode));
                vpgSearchTypes.setCurrentItem(vpgSearchModesAdapter.getItemPosition(searchMode));
            }
        });
    }

    /**
     * Refreshes the home and work labels, which may have been edited on the map screen.
     * onAutocompleteResults here only hides the no-result and offline views.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUserPlaces();
        onAutocompleteResults();
    }

    /**
     * Only changes visibility. Re-filtering with currentTextFilter happens in onPageSelected right
     * after this call.
     */
    public void switchSearchMode(SearchMode searchMode) {
        currentSearchMode = searchMode;

        // Switch between history and favorites views
        layUserPlacesHistoryAndFavorites.setVisibility(currentSearchMode == SearchMode.ADDRESS ? View.VISIBLE : View.GONE);
        layBikeStationsHistoryAndFavorites.setVisibility(currentSearchMode == SearchMode.BIKE_STATION ? View.VISIBLE : View.GONE);
        layRidesHistoryAndFavorites.setVisibility(currentSearchMode == SearchMode.RIDE ? View.VISIBLE : View.GONE);

        // Switch between suggestions lists
        lstAddresses.setVisibility(currentSearchMode == SearchMode.ADDRESS ? View.VISIBLE : View.GONE);
        lstBikeStations.setVisibility(currentSearchMode == SearchMode.BIKE_STATION ? View.VISIBLE : View.GONE);
        lstRides.setVisibility(currentSearchMode == SearchMode.RIDE ? View.VISIBLE : View.GONE);
    }

    /**
     * ADDRESS is always index 0, and optional modes are appended in a fixed order. For example,
     * with BSS available and RIDES unavailable the list is [ADDRESS, BIKE_STATION], the tab row
     * shows, and page 1 maps to BIKE_STATION.
     */
    public void initSearchLists(){
        List<SearchMode> searchModes = new ArrayList<>();
        searchModes.add(SearchMode.ADDRESS);
        if (AppFeature.BSS.isAvailable(appContext)) {
            searchModes.add(SearchMode.BIKE_STATION);
        }

        if (AppFeature.RIDES.isAvailable(appContext)) {
            searchModes.add(SearchMode.RIDE);
        }

        tabSearchTypes.setVisibility(searchModes.size() > 1 ? View.VISIBLE : View.GONE);
        vpgSearchModesAdapter = new SearchModesAdapter(uiContext, searchModes);
        vpgSearchTypes.setAdapter(vpgSearchModesAdapter);
        // Keeps every mode page alive, so switching tabs never destroys one.
        vpgSearchTypes.setOffscreenPageLimit(vpgSearchModesAdapter.getCount());
        vpgSearchTypes.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logs.method(this, "onPageSelected: " + position);
                // Page positions map to modes through the same list the adapter was built from.
                switchSearchMode(searchModes.get(position));
                onTextChanged(currentTextFilter);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so icons are set afterwards.
        // getTabAt(i) relies on the adapter holding one tab per list entry.
        tabSearchTypes.setupWithViewPager(vpgSearchTypes);
        for (int numSearchMode = 0; numSearchMode < searchModes.size(); numSearchMode++) {
            SearchMode searchMode = searchModes.get(numSearchMode);
            tabSearchTypes.getTabAt(numSearchMode).setIcon(searchMode.getIcon());
        }

        //region User places

        // Init list of google places results
        lstAddressesAdapter = new GooglePlacesSearchAdapter(uiContext, bus, mainMapView, this);
        // Text filtering is enabled on the list, but onTextChanged filters the adapter directly.
        lstAddresses.setAdapter(lstAddressesAdapter);
        lstAddresses.setTextFilterEnabled(true);

        //endregion

        // Refresh
        refreshUserPlaces();
        // Each refresh first checks isStopping and clears its own containers, so calling them
        // again does not duplicate rows.
        refreshBikeStations();
        refreshRides();
    }

    /**
     * Rows are built by hand into LinearLayouts instead of ListViews. Every row gets its
     * GeoAddress as tag and onGeoAddressSelectedListener.
     */
    public void refreshUserPlaces() {
        if (isStopping) {
            return;
        }

        //region User places history

        layUserPlacesHistory.removeAllViews();
        // A new adapter is made each time, so the rows reflect the repository's current history.
        GeoAddressSearchHistoryAdapter layUserPlacesHistoryAdapter = new GeoAddressSearchHistoryAdapter(uiContext, geoAddressSearchHistoryRepository.getGeoAddressesHistory());
        // The history card is hidden when there are no entries.
        cdvUserPlacesHistory.setVisibility(layUserPlacesHistoryAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        for (int numObject = 0; numObject < layUserPlacesHistoryAdapter.getCount(); numObject++) {
            // A null convertView makes the adapter create a fresh row each time, which is needed
            // because every row is kept as a separate child.
            View view = layUserPlacesHistoryAdapter.getView(numObject, null, layUserPlacesHistory);
            view.setTag(layUserPlacesHistoryAdapter.getItem(numObject));
            view.setOnClickListener(onGeoAddressSelectedListener);
            layUserPlacesHistory.addView(view);
        }

        //endregion

        //region Saved user places

        if (userPlaceManager.isAvailable()) {
            // The adapter receives only a context, so it loads its own list of saved places.
            lstSavedUserPlacesAdapter = new SavedUserPlacesSearchAdapter(uiContext);
            laySavedUserPlaces.removeAllViews();
            for (int numObject = 0; numObject < lstSavedUserPlacesAdapter.getCount(); numObject++) {
                View view = lstSavedUserPlacesAdapter.getView(numObject, null, laySavedUserPlaces);
                // Saved places are tagged as GeoAddress so that the shared click listener can
                // return them.
                view.setTag(lstSavedUserPlacesAdapter.getItem(numObject).toGeoAddress());
                view.setOnClickListener(onGeoAddressSelectedListener);
                laySavedUserPlaces.addView(view);
            }

            // Add user place button
            View addUserPlaceButtonView = LayoutInflater.from(uiContext).inflate(R.layout.view_search_geo_address_favorite_add_item, null);
            // The add button is appended after the saved places, so it is always the last child.
            addUserPlaceButtonView.setOnClickListener(onAddFavoriteGeoAddressListener);
            laySavedUserPlaces.addView(addUserPlaceButtonView);
        }

        //endregion
    }

    /**
     * Same row-building pattern as refreshUserPlaces, plus a favorites section derived from the
     * user's station ids.
     */
    public void refreshBikeStations() {
        if (isStopping) {
            return;
        }

        //region Bike stations history

        layBikeStationsHistory.removeAllViews();
        GeoAddressSearchHistoryAdapter layBikeStationsHistoryAdapter = new GeoAddressSearchHistoryAdapter(uiContext, geoAddressSearchHistoryRepository.getBikeStationsHistory());
        cdvBikeStationsHistory.setVisibility(layBikeStationsHistoryAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        for (int numObject = 0; numObject < layBikeStationsHistoryAdapter.getCount(); numObject++) {
            View view = layBikeStationsHistoryAdapter.getView(numObject, null, layBikeStationsHistory);
            view.setTag(layBikeStationsHistoryAdapter.getItem(numObject));
            view.setOnClickListener(onGeoAddressSelectedListener);
            layBikeStationsHistory.addView(view);
        }

        //endregion

        //region Saved bike stations

        layBikeStationsFavorites.removeAllViews();
        // Favorites are stored as station ids only. The full stations come from bssRepository.get
        // on this id list.
        List<UserBikeStation> userBikeStations = userBikeStationRepository.all();
        IdList userBikeStationsIds = new IdList();
        for (UserBikeStation userBikeStation : userBikeStations) {
            userBikeStationsIds.add(userBikeStation.idBikeStation);
        }

        List<GeoAddress> bikeStationsAsGeoAddresses = new ArrayList<>();
        List<BikeStation> favoriteStations = bssRepository.get(userBikeStationsIds);
        for (BikeStation bikeStation : favoriteStations) {
            bikeStationsAsGeoAddresses.add(bikeStation.toGeoAddress());
        }

        // The favorites card is hidden when no station resolved.
        GeoAddressSearchFavoriteAdapter layBikeStationsFavoritesAdapter = new GeoAddressSearchFavoriteAdapter(uiContext, bikeStationsAsGeoAddresses);
        cdvBikeStationsFavorites.setVisibility(layBikeStationsFavoritesAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        for (int numObject = 0; numObject < layBikeStationsFavoritesAdapter.getCount(); numObject++) {
            View view = layBikeStationsFavoritesAdapter.getView(numObject, null, layBikeStationsFavorites);
            view.setTag(layBikeStationsFavoritesAdapter.getItem(numObject));
            view.setOnClickListener(onGeoAddressSelectedListener);
            layBikeStationsFavorites.addView(view);
        }

        //endregion

        //region Bike station list

        // Init bike stations only if the manager is available
        if (bssManager.isAvailable()) {
            // The search adapter is replaced only here, so it keeps its filter state between text
            // changes.
            lstBikeStationsAdapter = new BikeStationsSearchAdapter(uiContext);
            lstBikeStations.setAdapter(lstBikeStationsAdapter);
            lstBikeStations.setTextFilterEnabled(true);
        }

        //endregion
    }

    /**
     * Rides have a history section and a search list but no favorites section.
     */
    public void refreshRides() {
        if (isStopping) {
            return;
        }

        //region Rides history

        layRidesHistory.removeAllViews();
        GeoAddressSearchHistoryAdapter layRidesHistoryAdapter = new GeoAddressSearchHistoryAdapter(uiContext, geoAddressSearchHistoryRepository.getRidesHistory());
        cdvRidesHistory.setVisibility(layRidesHistoryAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        for (int numObject = 0; numObject < layRidesHistoryAdapter.getCount(); numObject++) {
            View view = layRidesHistoryAdapter.getView(numObject, null, layRidesHistory);
            view.setTag(layRidesHistoryAdapter.getItem(numObject));
            view.setOnClickListener(onGeoAddressSelectedListener);
            layRidesHistory.addView(view);
        }

        //endregion

        //region Rides list

        if (rideManager.isAvailable()) {
            // Only created when rideManager is available.
            lstRidesAdapter = new RidesSearchAdapter(uiContext);
            lstRides.setAdapter(lstRidesAdapter);
            lstRides.setTextFilterEnabled(true);
        }

        //endregion
    }

    /**
     * Safe to call before views exist because of the early return. Each label is built as HTML:
     * bold title, line break, then either the saved address or the "to inform" placeholder.
     */
    public void updateUserPlaces() {
        if (txtHomeAddress == null) return;

        UserPlace homeUserPlace = userPlaceRepository.getHome();
        if (homeUserPlace != null) {
            GeoAddress homeAddress = homeUserPlace.toGeoAddress();
            txtHomeAddress.setText(Html.fromHtml("<b>" + appContext.getString(R.string.common_my_home) + "</b>" + "<br/>" + homeAddress.getAddress()));
        }

        else {
            txtHomeAddress.setText(Html.fromHtml("<b>" + appContext.getString(R.string.common_my_home) + "</b><br/>" + uiContext.getString(R.string.common_to_inform)));
        }

        UserPlace workUserPlace = userPlaceRepository.getWork();
        if (workUserPlace != null) {
            GeoAddress workAddress = workUserPlace.toGeoAddress();
            txtWorkAddress.setText(Html.fromHtml("<b>" + appContext.getString(R.string.common_my_work) + "</b>" + "<br/>" + workAddress.getAddress()));
        }

        else {
            txtWorkAddress.setText(Html.fromHtml("<b>" + appContext.getString(R.string.common_my_work) + "</b><br/>" + uiContext.getString(R.string.common_to_inform)));
        }

        // Ends by rebuilding the saved-places rows so that they match the labels.
        refreshUserPlaces();
    }

    //region Search

    public void onTextChanged(String text) {
        // Save the current text filter to detect filter changes and correctly display favorites and history
        currentTextFilter = text;

        // When components unavailable
        if (layHistoryAndFavorites == null || layResults == null || layNoResult == null) {
            // Text events can arrive before the views are bound, for example from the SearchView
            // during menu setup.
            return;
        }

        // Test to security
        if (isStopping) {
            // Stops filtering after a result was returned or the fragment was stopped.
            return;
        }

        Logs.debug(this, "text = " + text);

        // For example, when geoAddress holds "10 Rue X" and the field shows "10 rue x", the
        // prefilled address does not start a search.
        boolean isTextDefaultAddress = geoAddress != null && geoAddress.getAddress() != null && geoAddress.getAddress().equalsIgnoreCase(text);
        boolean isTextNullOrEmpty = Strings.isNullOrEmpty(text);

        // Empty text, the prefilled address, or no adapter yet all show history and favorites
        // instead of results.
        if (isTextDefaultAddress || isTextNullOrEmpty || lstAddressesAdapter == null) {
            layHistoryAndFavorites.setVisibility(View.VISIBLE);
            layResults.setVisibility(View.GONE);
            layNoResult.setVisibility(View.GONE);
        }

        else {
            // From here on the results panel is shown even when the text is too short to filter.
            layHistoryAndFavorites.setVisibility(View.GONE);
            layResults.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the panel's space. onAutocompleteNoResult later makes it visible if
            // the filter finds nothing.
            layNoResult.setVisibility(View.INVISIBLE);

            // Lazy loading
            if (text.length() > SEARCH_MIN_CHARS) {
                // Filter the address list
                if (currentSearchMode == SearchMode.ADDRESS) {
                    // Android filters run asynchronously. The address adapter reports its outcome
                    // through this fragment's AutocompleteListener methods.
                    lstAddressesAdapter.getFilter().filter(text);
                }

                // Filter bike stations
                else if (currentSearchMode == SearchMode.BIKE_STATION) {
                    // Filtering only the active mode's adapter. Other tabs are filtered when they
                    // are selected, through onPageSelected.
                    lstBikeStationsAdapter.getFilter().filter(text);
                }

                else if (currentSearchMode == SearchMode.RIDE) {
                    // Same asynchronous filter for rides.
                    lstRidesAdapter.getFilter().filter(text);
                }
            }
        }
    }

    /**
     * Position refers to the address adapter's current autocomplete results.
     */
    public void onAddressSelected(int position) {

        // Test to security
        if (isStopping) {
            return;
        }

        // Resolves the row to a GeoAddress through getAddress.
        AutoCompleteResult selectedAddress = lstAddressesAdapter.getAutoCompleteResult(position);
        getAddress(selectedAddress);
    }

    /**
     * Converts the chosen station into a GeoAddress and returns it through returnAddress.
     */
    public void onBikeStationSelected(int position) {

        if (isStopping) {
            return;
        }

        Logs.debug(this, String.valueOf(position));
        // Position refers to the bike station adapter's current filtered items.
        BikeStation selectedBikeStation = lstBikeStationsAdapter.getItem(position);
        returnAddress(selectedBikeStation.toGeoAddress());
    }

    /**
     * Converts the chosen ride into a GeoAddress and returns it.
     */
    public void onRideSelected(int position) {
        if (isStopping) {
            return;
        }

        Logs.debug(this, String.valueOf(position));
        // Position refers to the ride adapter's current filtered items.
        Ride selectedRide = lstRidesAdapter.getItem(position);
        returnAddress(selectedRide.toGeoAddress());
    }

    /**
     * The adapter turns the autocomplete result into a GeoAddress. If it yields null, nothing
     * happens and the fragment stays open.
     */
    public void getAddress(AutoCompleteResult selectedAddress) {
        // Test to security
        if (!isStopping) {
            Logs.debug(this, "Place Id " + selectedAddress.getPlaceId());
            // This local variable shadows the geoAddress field, so the starting address is
            // unchanged.
            GeoAddress geoAddress = lstAddressesAdapter.getGeoAddress(selectedAddress);
            if (geoAddress != null) {
                returnAddress(geoAddress);
            }
        }
    }

    //endregion

    //region Click events

    public void selectCurrentPosition() {
        analytics.click("ItineraryPredefinedCurrentLocation");
        // The current-location marker is not written to history, because returnAddress skips it.
        returnAddress(GeoAddress.currentLocation());
    }

    public void chooseOnMap() {
        // The picker reports back through onAddressOnMapSelected. When userPlacePrefsName is
        // empty, the picked point is returned directly.
        SearchGeoAddressOnMapFragment fragment = SearchGeoAddressOnMapFragment_.builder().geoAddress(geoAddress).build();
        fragment.setListener(this);
        bus.post(new ShowFragmentEvent(fragment));
    }

    public void chooseBikeStationOnMap() {
        // Same picker as chooseOnMap, but displayBss(true) asks it to show bike stations.
        SearchGeoAddressOnMapFragment fragment = SearchGeoAddressOnMapFragment_.builder().geoAddress(geoAddress).displayBss(true).build();
        fragment.setListener(this);
        bus.post(new ShowFragmentEvent(fragment));
    }

    //region Home, work and others user places

    /**
     * Return the home address if exists
     */
    public void selectHomeAddress() {
        // With no saved home, the tap opens the edit flow instead of returning anything.
        analytics.click("ItineraryPredefinedHome");
        UserPlace homeUserPlace = userPlaceRepository.getHome();
        if (homeUserPlace == null) {
            editHomeAddress();
        }

        else {
            returnAddress(homeUserPlace.toGeoAddress());
        }
    }

    /**
     * Return the work address if exists
     */
    public void selectWorkAddress() {
        // With no saved work place, the tap opens the edit flow instead.
        analytics.click("ItineraryPredefinedWork");
        UserPlace workUserPlace = userPlaceRepository.getWork();
        if (workUserPlace == null) {
            editWorkAddress();
        } else {
            returnAddress(workUserPlace.toGeoAddress());
        }
    }

    /**
     * Edits the home address
     */
    public void editHomeAddress() {
        // Internet is checked before login. After login the method calls itself, so connectivity
        // is checked again.
        analytics.click("ItineraryPredefinedHome");

        // No internet
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        }

        // User is not logged in
        else if (!accountManager.isUserConnected()) {
            Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener() {
                @Override
                public void onUserAuthenticated() {
                    editHomeAddress();
                }
            });
        } else {
            // This key is both the Prefs entry read in selectUserPlace and the marker matched in
            // onAddressOnMapSelected.
            selectUserPlace("user_home_address");
        }
    }

    /**
     * Edits the work address
     */
    public void editWorkAddress() {
        // Same order as editHomeAddress: connectivity, then account, then the picker.
        analytics.click("ItineraryPredefinedWork");

        // No internet
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        }

        // User is not logged in
        else if (!accountManager.isUserConnected()) {
            Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener() {
                @Override
                public void onUserAuthenticated() {
                    editWorkAddress();
                }
            });
        } else {
            // Work counterpart of the home key.
            selectUserPlace("user_work_address");
        }
    }

    /**
     * Opens a map and select a user place address
     */
    public void selectUserPlace(String prefsName) {

        // Stores the prefs name for future use in return
        this.userPlacePrefsName = prefsName;

        // Current geo address
        GeoAddress geoAddress = Prefs.getObject(appContext, prefsName, GeoAddress.class);

        // Open address map
        SearchGeoAddressOnMapFragment fragment = SearchGeoAddressOnMapFragment_.builder().geoAddress(geoAddress).needTitle(prefsName.equals(USER_PLACE_NEW)).build();
        // needTitle is true only for new favorites. Setting the listener sends the pick to
        // onAddressOnMapSelected, which decides what to save from the userPlacePrefsName stored
        // above.
        fragment.setListener(this);
        // Shows the picker on top. This fragment stays underneath, so it receives onStop and then
        // onStart when the picker closes.
        bus.post(new ShowFragmentEvent(fragment));
    }

    //endregion

    @Override
    public void onAutocompleteNoResult() {
        // A null layNoResult means the views are not bound.
        if (isStopping || layNoResult == null) {
            return;
        }

        // Replaces the INVISIBLE state set by onTextChanged.
        layNoResult.setVisibility(View.VISIBLE);

        // No internet
        txtInternetNotAvailable.setVisibility(Internet.isAvailable(appContext) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAutocompleteResults() {
        // Also called from onResume to clear a stale no-result state.
        if (isStopping || layNoResult == null) {
            return;
        }

        layNoResult.setVisibility(View.GONE);
        txtInternetNotAvailable.setVisibility(View.GONE);
    }

    @Override
    public void onAddressOnMapSelected(GeoAddress address) {
        // Ignores a pick if a result was already returned.
        if (isStopping) {
            return;
        }

        // Hides the keyboard before returning or saving.
        KeyboardUtils.hide(getActivity());

        // A non-empty name means the picker was opened to edit a place, so the point is saved.
        // Otherwise it is the search result. The name is cleared after any save branch.
        if (!Strings.isNullOrEmpty(userPlacePrefsName)) {
            // New user place
            if (userPlacePrefsName.equals(USER_PLACE_NEW)) {
                // A new favorite gets type OTHER and a title derived from the address.
                UserPlace newFavorite = UserPlace.fromGeoAddress(address);
                newFavorite.type = UserPlaceType.OTHER;
                newFavorite.title = address.getTitle(appContext);
                addUserPlace(newFavorite);
            }

            // Home
            else if (userPlacePrefsName.equals("user_home_address")) {
                // A stored place with a non-zero id is updated in place. A missing one, or one
                // with id 0, is created. For example, a home with id 12 gets new coordinates and
                // address through updateUserPlace.
                UserPlace homeAddress = userPlaceRepository.getHome();

                // We have a home address already, update it
                if (homeAddress != null && homeAddress.id != 0) {
                    // Only the address and coordinates change, so the id, type and title are kept
                    // for the update.
                    homeAddress.address = address.getAddress();
                    homeAddress.latitude = address.latitude;
                    homeAddress.longitude = address.longitude;
                    updateUserPlace(homeAddress);
                }

                // No home address, add a new one
                else {
                    // New home places get type HOME and the localized "my home" title.
                    homeAddress = UserPlace.fromGeoAddress(address);
                    homeAddress.type = UserPlaceType.HOME;
                    homeAddress.title = appContext.getString(R.string.common_my_home);
                    addUserPlace(homeAddress);
                }
            }

            // Work
            else if (userPlacePrefsName.equals("user_work_address")) {
                // Same create-or-update rule as home, using the work place.
                UserPlace workAddress = userPlaceRepository.getWork();

                // We have a work address already, update it
                if (workAddress != null && workAddress.id != 0) {
                    // Only the address and coordinates change, so the id, type and title are kept
                    // for the update.
                    workAddress.address = address.getAddress();
                    workAddress.latitude = address.latitude;
                    workAddress.longitude = address.longitude;
                    updateUserPlace(workAddress);
                }

                // No work address, add a new one
                else {
                    // New work places get type WORK and the localized "my work" title.
                    workAddress = UserPlace.fromGeoAddress(address);
                    workAddress.type = UserPlaceType.WORK;
                    workAddress.title = appContext.getString(R.string.common_my_work);
                    addUserPlace(workAddress);
                }
            }

            // Reset user place prefs name
            userPlacePrefsName = null;
        }

        else {
            // A plain map pick is returned like a search result.
            returnAddress(address);
        }
    }

    /**
     * Add user place (and if no backend is available, stores the user place locally)
     */
    protected void addUserPlace(UserPlace userPlace) {

        // Local storage if necessary
        if (!userPlaceManager.isAvailable() && (userPlace.type == UserPlaceType.HOME || userPlace.type == UserPlaceType.WORK)) {
            // Only HOME and WORK have a local key. An OTHER place takes the remote branch whatever
            // the manager reports.
            String preferenceName = userPlace.type == UserPlaceType.HOME ? "user_home_address" : "user_work_address";
            // Written under the same key that selectUserPlace reads back.
            Prefs.editObject(appContext, preferenceName, userPlace.toGeoAddress());
        }

        // Remote backend
        else {
            // On success the returned place is stored, the labels and rows are rebuilt, and
            // ForceRefreshUserPlacesEvent tells other views to reload.
            userPlaceClient.addUserPlace(userPlace, new NornetorCallback<UserPlace>() {
                //region Implementation of NornetorCallback<UserPlace>

                @Override
                public void onSuccess(UserPlace object) {
                    // The object from the callback is stored rather than the argument, so fields
                    // the server fills in, such as an id, are kept.
                    userPlaceRepository.add(object);
                    updateUserPlaces();
                    // Force the displays to be synchronized
                    bus.post(new ForceRefreshUserPlacesEvent());
                }

                @Override
                public void onFailure(ClientFailure failure) {
                    // On failure nothing is stored locally. Only a toast is shown.
                    Toasts.error(uiContext, R.string.error_unknown);
                }

                //endregion
            });
        }
    }

    /**
     * Update user place (and if no backend is available, stores the user place locally)
     */
    protected void updateUserPlace(UserPlace userPlace) {

        // Local storage if necessary
        if (!userPlaceManager.isAvailable()) {
            // Callers pass only HOME or WORK places, so this two-way choice covers both.
            String preferenceName = userPlace.type == UserPlaceType.HOME ? "user_home_address" : "user_work_address";
            Prefs.editObject(appContext, preferenceName, userPlace.toGeoAddress());
        }

        // Remote backend
        else {
            // Same success handling as addUserPlace. The repository's add is used to store the
            // updated place too.
            userPlaceClient.updateUserPlace(userPlace, new NornetorCallback<UserPlace>() {
                //region Implementation of NornetorCallback<UserPlace>

                @Override
                public void onSuccess(UserPlace object) {
                    // The updated place from the callback is written back into the repository.
                    userPlaceRepository.add(object);
                    updateUserPlaces();
                    // Force the displays to be synchronized
                    bus.post(new ForceRefreshUserPlacesEvent());
                }

                @Override
                public void onFailure(ClientFailure failure) {
                    // On failure the local repository keeps the old values.
                    Toasts.error(uiContext, R.string.error_unknown);
                }

                //endregion
            });
        }
    }

    /**
     * Closes the search fragment
     */
    public void clickOnBackground() {
        // Closes the fragment without a result. Neither the listener nor the map event is called.
        bus.post(new PopFragmentEvent());
    }

    //endregion

    //region OnStop

    @Override
    public void onStart() {
        // Clearing the flag here re-enables input after returning from the map picker or the
        // background.
        super.onStart();
        // Shown again (back from the background or from a screen over it): input is taken again
        isStopping = false;
    }

    @Override
    public void onStop() {
        // We have to set the boolean as stopping for
        // correct behavior
        isStopping = true;

        // The flag is set before super.onStop so that callbacks arriving during the stop are
        // ignored.
        super.onStop();
    }

    //endregion

    /**
     * Return the final address
     *
     * @param geoAddress the selected address
     */
    private void returnAddress(final GeoAddress geoAddress) {
        // isStopping is set first so that further clicks, text changes and refreshes are ignored
        // while the pop is pending. Only onStart sets it back to false.
        Logs.info(this, "geoAddress: " + geoAddress);

        // Hide keyboard
        isStopping = true;
        // The keyboard is hidden before the pop so that it does not stay over the next screen.
        KeyboardUtils.hide(getActivity());

        // If address is not home, work, favorite or current position, save this in the history
        if (!geoAddress.isHome() && !geoAddress.isWork() && !geoAddress.isFavorite() && !geoAddress.isCurrentLocation()) {
            // Home, work, favorites and current location are already reachable as shortcuts, so
            // only other addresses go to history.
            geoAddressSearchHistoryRepository.add(geoAddress);
        }

        // Pop fragment then execute listener
        bus.post(new PopFragmentEvent(new PopFragmentEvent.PopFragmentListener() {
            @Override
            public void onFragmentPop() {
                // If we come from the map, send the result to the map
                if (isComingFromMap) {
                    // This branch runs after the pop finishes. Coming from the map takes priority,
                    // so a set listener is not called. If neither applies, the result is dropped.
                    bus.post(new SearchAddressForMapResultEvent(geoAddress));
                }

                // Else, returns to the caller
                else if (listener != null) {
                    listener.onAddressSelected(geoAddress);
                }
            }
        }));
    }

    //region Result listener

    public void setListener(SearchGeoAddressListener listener) {
        // Must be set before a selection is made, since returnAddress reads it only after the pop.
        this.listener = listener;
    }

    /**
     * Receives the chosen address after this fragment has been popped, and only when it was not
     * opened from the map.
     */
    public interface SearchGeoAddressListener {
        /**
         * Called once per returned address, because isStopping blocks any further selection.
         */
        void onAddressSelected(GeoAddress geoAddress);
    }

    //endregion

}
