/*
 * Wraps the search fragment so that its views are looked up and wired to click handlers once the
 * layout exists, its arguments are read from the fragment Bundle, and chosen methods run on the
 * right thread. During onCreate the fragment installs its own OnViewChangedNotifier, registers
 * itself on it, reads the arguments and enables the options menu. onViewCreated then fires that
 * notifier, which calls onViewChanged to bind the view fields, attach listeners and call
 * baseAfterView() then init(). Most UI-facing overrides run the base method directly on the main
 * thread and otherwise post it to the UI thread, while getAddress, addUserPlace and
 * updateUserPlace always run on a background executor; the nested builder packs the two arguments
 * under the keys the fragment reads back.
 */
package fr.nornetor.views.search;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.views.search.AutoCompleteResult;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The fragment to use for selecting a geographical position from different sources:
 * <ul>
 * <li>or from a history of the last places in which the user came
 * <li>or from the geographical results proposed by the autocomplete for the entered place name
 * <li>or from a custom location by choosing it directly on a map, or a bike station on a map
 * </ul>
 */
public final class SearchGeoAddressFragment_
    extends fr.nornetor.views.search.SearchGeoAddressFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onCreate makes it the current one so that init_ registers this
     * fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout, set in onCreateView and cleared in onDestroyView. Outside that
     * window it is null, which makes internalFindViewById return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back at the end.
        // Between the two calls, any registration goes to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and the options-menu flag are already
        // set when the base class runs its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that registrations made later elsewhere are not sent
        // to this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout to search. Every lookup
        // then yields null, and the null checks in onViewChanged skip the listener wiring.
        if (contentView_ == null) {
            return null;
        }
        // The cast to T is unchecked because of erasure. A view of the wrong class only fails
        // where the caller casts or uses it, such as the explicit casts in onViewChanged.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only if it returns null is frg_search inflated,
        // left unattached because the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after the base teardown, so they are still set while
        // super.onDestroyView runs.
        super.onDestroyView();
        // A fragment instance can outlive its view, for example on the back stack. Dropping these
        // references lets the old view tree be released, and the next onCreateView and
        // onViewCreated pass binds fresh ones.
        contentView_ = null;
        layBackground = null;
        layCurrentPosition = null;
        layChooseOnMap = null;
        cdvChooseBikeStationOnMap = null;
        layHistoryAndFavorites = null;
        layUserPlacesHistoryAndFavorites = null;
        cdvUserPlacesHistory = null;
        layUserPlacesHistory = null;
        laySavedUserPlaces = null;
        layBikeStationsHistoryAndFavorites = null;
        cdvBikeStationsHistory = null;
        layBikeStationsHistory = null;
        cdvBikeStationsFavorites = null;
        layBikeStationsFavorites = null;
        layRidesHistoryAndFavorites = null;
        cdvRidesHistory = null;
        layRidesHistory = null;
        cdvRidesFavorites = null;
        layRidesFavorites = null;
        layResults = null;
        layNoResult = null;
        vpgSearchTypes = null;
        layUserPlacesMap = null;
        tabSearchTypes = null;
        lstAddresses = null;
        lstBikeStations = null;
        lstRides = null;
        txtHomeAddress = null;
        txtWorkAddress = null;
        txtInternetNotAvailable = null;
        pgbLoader = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current. This is called only from onCreate, where
        // that notifier is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this flag the system does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base setup runs first. Then the notifier calls onViewChanged with this fragment as the
        // HasViews source, so every lookup searches contentView_.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; the chain ends with
     * FragmentBuilder_.build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout, so any of these
        // fields may be null after this step.
        layBackground = ((ViewGroup) hasViews.internalFindViewById(R.id.layBackground));
        layCurrentPosition = ((ViewGroup) hasViews.internalFindViewById(R.id.layCurrentPosition));
        layChooseOnMap = ((ViewGroup) hasViews.internalFindViewById(R.id.layChooseOnMap));
        cdvChooseBikeStationOnMap = ((CardView) hasViews.internalFindViewById(R.id.cdvChooseBikeStationOnMap));
        layHistoryAndFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layHistoryAndFavorites));
        layUserPlacesHistoryAndFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layUserPlacesHistoryAndFavorites));
        cdvUserPlacesHistory = ((ViewGroup) hasViews.internalFindViewById(R.id.cdvUserPlacesHistory));
        layUserPlacesHistory = ((LinearLayout) hasViews.internalFindViewById(R.id.layUserPlacesHistory));
        laySavedUserPlaces = ((LinearLayout) hasViews.internalFindViewById(R.id.laySavedUserPlaces));
        layBikeStationsHistoryAndFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layBikeStationsHistoryAndFavorites));
        cdvBikeStationsHistory = ((ViewGroup) hasViews.internalFindViewById(R.id.cdvBikeStationsHistory));
        layBikeStationsHistory = ((LinearLayout) hasViews.internalFindViewById(R.id.layBikeStationsHistory));
        cdvBikeStationsFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.cdvBikeStationsFavorites));
        layBikeStationsFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layBikeStationsFavorites));
        layRidesHistoryAndFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layRidesHistoryAndFavorites));
        cdvRidesHistory = ((ViewGroup) hasViews.internalFindViewById(R.id.cdvRidesHistory));
        layRidesHistory = ((LinearLayout) hasViews.internalFindViewById(R.id.layRidesHistory));
        cdvRidesFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.cdvRidesFavorites));
        layRidesFavorites = ((ViewGroup) hasViews.internalFindViewById(R.id.layRidesFavorites));
        layResults = ((ViewGroup) hasViews.internalFindViewById(R.id.layResults));
        layNoResult = ((ViewGroup) hasViews.internalFindViewById(R.id.layNoResult));
        vpgSearchTypes = ((ViewPager) hasViews.internalFindViewById(R.id.vpgSearchTypes));
        layUserPlacesMap = ((CardView) hasViews.internalFindViewById(R.id.layUserPlacesMap));
        tabSearchTypes = ((TabLayout) hasViews.internalFindViewById(R.id.tabSearchTypes));
        lstAddresses = ((ListView) hasViews.internalFindViewById(R.id.lstAddresses));
        lstBikeStations = ((ListView) hasViews.internalFindViewById(R.id.lstBikeStations));
        lstRides = ((ListView) hasViews.internalFindViewById(R.id.lstRides));
        txtHomeAddress = ((TextView) hasViews.internalFindViewById(R.id.txtHomeAddress));
        txtWorkAddress = ((TextView) hasViews.internalFindViewById(R.id.txtWorkAddress));
        txtInternetNotAvailable = ((TextView) hasViews.internalFindViewById(R.id.txtInternetNotAvailable));
        pgbLoader = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbLoader));
        // These five views are kept only long enough to attach click listeners; the fragment
        // stores no field for them.
        View view_layChooseBikeStationOnMap = hasViews.internalFindViewById(R.id.layChooseBikeStationOnMap);
        View view_layHomeAddress = hasViews.internalFindViewById(R.id.layHomeAddress);
        View view_btnEditHome = hasViews.internalFindViewById(R.id.btnEditHome);
        View view_layWorkAddress = hasViews.internalFindViewById(R.id.layWorkAddress);
        View view_btnEditWork = hasViews.internalFindViewById(R.id.btnEditWork);
        // Each listener is attached only when its view was found. A layout missing an id therefore
        // loses that action instead of throwing.
        if (layCurrentPosition!= null) {
            layCurrentPosition.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.selectCurrentPosition();
                }

            });
        }
        if (layChooseOnMap!= null) {
            layChooseOnMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.chooseOnMap();
                }

            });
        }
        if (view_layChooseBikeStationOnMap!= null) {
            view_layChooseBikeStationOnMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.chooseBikeStationOnMap();
                }

            });
        }
        if (view_layHomeAddress!= null) {
            view_layHomeAddress.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.selectHomeAddress();
                }

            });
        }
        if (view_btnEditHome!= null) {
            view_btnEditHome.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.editHomeAddress();
                }

            });
        }
        if (view_layWorkAddress!= null) {
            view_layWorkAddress.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.selectWorkAddress();
                }

            });
        }
        if (view_btnEditWork!= null) {
            view_btnEditWork.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.editWorkAddress();
                }

            });
        }
        if (layBackground!= null) {
            layBackground.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchGeoAddressFragment_.this.clickOnBackground();
                }

            });
        }
        // Item listeners forward only the row position. That index is the only link between the
        // tapped row and the base-class handler.
        if (lstAddresses!= null) {
            lstAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchGeoAddressFragment_.this.onAddressSelected(position);
                }

            });
        }
        if (lstBikeStations!= null) {
            lstBikeStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchGeoAddressFragment_.this.onBikeStationSelected(position);
                }

            });
        }
        if (lstRides!= null) {
            lstRides.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchGeoAddressFragment_.this.onRideSelected(position);
                }

            });
        }
        // Runs after every field above is bound and every found view has its listener.
        // baseAfterView is called before init, so init starts only once baseAfterView has
        // returned.
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        // Reads back the keys written by FragmentBuilder_. An absent key leaves its field at
        // whatever value it already held, and a null Bundle leaves both fields untouched.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("geoAddress")) {
                geoAddress = ((GeoAddress) args_.getSerializable("geoAddress"));
            }
            if (args_.containsKey("isComingFromMap")) {
                // The value was stored with putSerializable, so it is read back the same way and
                // cast to Boolean.
                isComingFromMap = ((Boolean) args_.getSerializable("isComingFromMap"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the base call, so the search menu items already exist when
        // the base implementation runs.
        inflater.inflate(R.menu.menu_search_geoaddress, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showWaiter() {
        // On the main thread the base method runs at once and has finished when this returns. From
        // any other thread it is posted with no delay and runs later, so the caller does not wait
        // for it. The same pattern repeats in the overrides below, except hideKeyboard.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.showWaiter();
                }

            }
            , 0L);
        }
    }

    @Override
    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.hideWaiter();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Unlike the other overrides, this one always posts, even from the main thread, and waits
        // 100 ms before running. hideKeyboard therefore returns before the base method has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchGeoAddressFragment_.super.hideKeyboard();
            }

        }
        , 100L);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.alert(message);
                }

            }
            , 0L);
        }
    }

    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.inform(message);
                }

            }
            , 0L);
        }
    }

    @Override
    public void displaySearchType(final SearchMode searchMode) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displaySearchType(searchMode);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.displaySearchType(searchMode);
                }

            }
            , 0L);
        }
    }

    @Override
    public void refreshUserPlaces() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshUserPlaces();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.refreshUserPlaces();
                }

            }
            , 0L);
        }
    }

    @Override
    public void refreshBikeStations() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshBikeStations();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.refreshBikeStations();
                }

            }
            , 0L);
        }
    }

    @Override
    public void refreshRides() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshRides();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.refreshRides();
                }

            }
            , 0L);
        }
    }

    @Override
    public void onTextChanged(final String textFilter) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onTextChanged(textFilter);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.onTextChanged(textFilter);
                }

            }
            , 0L);
        }
    }

    @Override
    public void onAutocompleteNoResult() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAutocompleteNoResult();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.onAutocompleteNoResult();
                }

            }
            , 0L);
        }
    }

    @Override
    public void onAutocompleteResults() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAutocompleteResults();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.onAutocompleteResults();
                }

            }
            , 0L);
        }
    }

    @Override
    public void onAddressOnMapSelected(final GeoAddress address) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAddressOnMapSelected(address);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SearchGeoAddressFragment_.super.onAddressOnMapSelected(address);
                }

            }
            , 0L);
        }
    }

    @Override
    public void getAddress(final AutoCompleteResult selectedAddress) {
        // Always hands the work to a background thread and returns immediately, so the base
        // getAddress has not necessarily finished when this returns. Overrides above that check
        // for the main thread re-post themselves if called from this task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchGeoAddressFragment_.super.getAddress(selectedAddress);
                } catch (Throwable e) {
                    // A Throwable from the base method is passed to the default uncaught-exception
                    // handler. The failure is then reported the same way as an uncaught exception
                    // on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void addUserPlace(final UserPlace userPlace) {
        // Same background hand-off as getAddress. The call returns at once, before the base
        // addUserPlace has necessarily run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchGeoAddressFragment_.super.addUserPlace(userPlace);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void updateUserPlace(final UserPlace userPlace) {
        // Same background hand-off, so two quick updates are not guaranteed to have finished by
        // the time either call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchGeoAddressFragment_.super.updateUserPlace(userPlace);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments into the builder's Bundle. For example, builder().geoAddress(a).build()
     * yields a fragment whose arguments hold only "geoAddress", so isComingFromMap keeps its
     * field's existing value.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SearchGeoAddressFragment>
    {


        @Override
        public SearchGeoAddressFragment build() {
            // Builds the subclass rather than the base class, so the lifecycle wiring above
            // applies to the returned fragment.
            SearchGeoAddressFragment_ fragment_ = new SearchGeoAddressFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ geoAddress(GeoAddress geoAddress) {
            // This key must match the one injectFragmentArguments_ reads; renaming only one side
            // makes the argument be ignored without any error.
            args.putSerializable("geoAddress", geoAddress);
            return this;
        }

        public FragmentBuilder_ isComingFromMap(Boolean isComingFromMap) {
            // A null Boolean is still stored under the key, so containsKey is true on the reading
            // side and the field is set to null.
            args.putSerializable("isComingFromMap", isComingFromMap);
            return this;
        }

    }

}
