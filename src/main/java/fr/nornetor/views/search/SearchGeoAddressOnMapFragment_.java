/*
 * Extends SearchGeoAddressOnMapFragment with AndroidAnnotations wiring: it reads the fragment
 * arguments, binds the layout's views into the parent's fields, attaches click listeners, and
 * reroutes several parent methods onto the UI thread or a background executor. The lifecycle
 * drives it: onCreate injects arguments and registers this object on its own notifier,
 * onCreateView supplies the view, onViewCreated fires the notifier so onViewChanged binds views
 * and calls baseAfterView then init, and onDestroyView drops every view reference. The volatile
 * viewDestroyed_ flag lets UI callbacks skip their work once the view is gone.
 */
package fr.nornetor.views.search;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.views.search.AutoCompleteResult;
import fr.nornetor.views.map.MapCenterToPositionView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchGeoAddressOnMapFragment_
        extends SearchGeoAddressOnMapFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this fragment; onCreate installs it so that init_ registers this object on
     * it, and onViewCreated fires it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True before onCreateView and after onDestroyView; volatile because onZoom, onScroll and
     * onScrollEvent read it on whatever thread calls them.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so geoAddress, needTitle and displayBss already hold their
        // argument values when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks the views it attaches listeners to.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only when it returns null is frg_search_on_map
        // inflated, with attachToRoot false because the framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_search_on_map, container, false);
        }
        // Cleared only once a view exists, so guarded UI work runs from here on.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bound view so nothing keeps the destroyed hierarchy alive; the flag is
        // raised last, and posted UI tasks that check it then do nothing.
        contentView_ = null;
        layMap = null;
        layResults = null;
        layNoResult = null;
        layBottom = null;
        lstResults = null;
        txtInternetNotAvailable = null;
        txtAddress = null;
        pgbLoader = null;
        edtTitle = null;
        btnValidate = null;
        imgMapMarker = null;
        viewCenterToPosition = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate installed, which is why init_ must run inside
        // that swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this the framework never calls onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, after the parent's own
        // onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Get {@link FragmentBuilder_} for creating a {@link Fragment} which can then be managed by a {@link FragmentManager}.
     */
    public static FragmentBuilder_ builder() {
        // A new builder per call; chain geoAddress, needTitle and displayBss, then call build.
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_ and stores the result in the parent's field; any of
        // them may be null if the id is absent from the layout.
        layMap = ((ViewGroup) hasViews.internalFindViewById(R.id.layMap));
        layResults = ((ViewGroup) hasViews.internalFindViewById(R.id.layResults));
        layNoResult = ((ViewGroup) hasViews.internalFindViewById(R.id.layNoResult));
        layBottom = ((ViewGroup) hasViews.internalFindViewById(R.id.layBottom));
        lstResults = ((ListView) hasViews.internalFindViewById(R.id.lstResults));
        txtInternetNotAvailable = ((TextView) hasViews.internalFindViewById(R.id.txtInternetNotAvailable));
        txtAddress = ((TextView) hasViews.internalFindViewById(R.id.txtAddress));
        pgbLoader = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbLoader));
        edtTitle = ((EditText) hasViews.internalFindViewById(R.id.edtTitle));
        btnValidate = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btnValidate));
        imgMapMarker = ((ImageView) hasViews.internalFindViewById(R.id.imgMapMarker));
        viewCenterToPosition = ((MapCenterToPositionView) hasViews.internalFindViewById(R.id.viewCenterToPosition));
        // A click calls validate, which hops to the UI thread only if it is not already on it.
        if (btnValidate != null) {
            btnValidate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchGeoAddressOnMapFragment_.this.validate();
                }
            });
        }
        // A tapped row passes its list position to onAutoCompleteAddressSelected.
        if (lstResults != null) {
            lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchGeoAddressOnMapFragment_.this.onAutoCompleteAddressSelected(position);
                }
            });
        }
        // Called only after every view field is bound and both listeners are set, so these can use
        // the views; baseAfterView runs before init.
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        // Each field is assigned only when its key is present, so a missing argument leaves the
        // parent's default; the keys match those written by FragmentBuilder_.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("geoAddress")) {
                // Deserialises the GeoAddress stored by the builder; a key stored with a null
                // value yields null.
                geoAddress = ((GeoAddress) args_.getSerializable("geoAddress"));
            }
            if (args_.containsKey("needTitle")) {
                needTitle = args_.getBoolean("needTitle");
            }
            if (args_.containsKey("displayBss")) {
                displayBss = args_.getBoolean("displayBss");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu_search_geoaddress items before the parent adds its own.
        inflater.inflate(R.menu.menu_search_geoaddress, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setAddressText(String text) {
        // On the main thread the call runs at once; from any other thread it is posted with no
        // delay. Either way it is skipped once viewDestroyed_ is true, and the posted task checks
        // again because the view can be destroyed between posting and running. onFocusChanged,
        // onTextChanged, onAutocompleteNoResult, onAutocompleteResults and onAddressSelected
        // follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setAddressText(text);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.setAddressText(text);
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onFocusChanged(hasFocus);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.onFocusChanged(hasFocus);
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onTextChanged(String textFilter) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onTextChanged(textFilter);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.onTextChanged(textFilter);
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onAutocompleteNoResult() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onAutocompleteNoResult();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.onAutocompleteNoResult();
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onAutocompleteResults() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onAutocompleteResults();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.onAutocompleteResults();
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onAddressSelected(GeoAddress geoAddress) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onAddressSelected(geoAddress);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!viewDestroyed_) {
                        SearchGeoAddressOnMapFragment_.super.onAddressSelected(geoAddress);
                    }
                }
            }
                    , 0);
        }
    }

    @Override
    public void onZoom() {
        // Runs on the caller's thread with no hop; only the destroyed-view check guards it, as in
        // onScroll and onScrollEvent.
        if (!viewDestroyed_) {
            super.onZoom();
        }
    }

    @Override
    public void onScroll(OnScrollEvent onScrollEvent) {
        if (!viewDestroyed_) {
            super.onScroll(onScrollEvent);
        }
    }

    @Override
    public void onScrollEvent() {
        if (!viewDestroyed_) {
            super.onScrollEvent();
        }
    }

    @Override
    public void showWaiter() {
        // Same thread hop as above but with no viewDestroyed_ check, as in hideWaiter, alert,
        // inform and validate, so these run even after the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SearchGeoAddressOnMapFragment_.super.showWaiter();
                }
            }
                    , 0);
        }
    }

    @Override
    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SearchGeoAddressOnMapFragment_.super.hideWaiter();
                }
            }
                    , 0);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted, even from the main thread, with a 100 ms delay, so the parent's
        // hideKeyboard runs later rather than inside the current call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchGeoAddressOnMapFragment_.super.hideKeyboard();
            }
        }
                , 100);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SearchGeoAddressOnMapFragment_.super.alert(message);
                }
            }
                    , 0);
        }
    }

    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SearchGeoAddressOnMapFragment_.super.inform(message);
                }
            }
                    , 0);
        }
    }

    @Override
    public void validate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.validate();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SearchGeoAddressOnMapFragment_.super.validate();
                }
            }
                    , 0);
        }
    }

    @Override
    public void getAddress(final AutoCompleteResult selectedAddress) {
        // The parent's getAddress runs on a background thread; any Throwable is handed to the
        // default uncaught-exception handler rather than staying inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SearchGeoAddressOnMapFragment_.super.getAddress(selectedAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void waitForGeoCodingAndValidateAgain() {
        // Scheduled to run 100 ms from now on a background thread under the id
        // SearchGeoAddressOnMapFragment.RedoDone; errors go to the default uncaught-exception
        // handler as in getAddress.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SearchGeoAddressOnMapFragment.RedoDone", 100, "") {
            @Override
            public void execute() {
                try {
                    SearchGeoAddressOnMapFragment_.super.waitForGeoCodingAndValidateAgain();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SearchGeoAddressOnMapFragment> {


        @Override
        public SearchGeoAddressOnMapFragment build() {
            // Creates this subclass, not the parent, so argument injection and thread routing
            // apply to the built fragment even though the declared return type is the parent.
            SearchGeoAddressOnMapFragment_ fragment_ = new SearchGeoAddressOnMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ geoAddress(GeoAddress geoAddress) {
            // The key must match the one read by injectFragmentArguments_; a setter never called
            // leaves that field at the parent's default.
            args.putSerializable("geoAddress", geoAddress);
            return this;
        }

        public FragmentBuilder_ needTitle(boolean needTitle) {
            args.putBoolean("needTitle", needTitle);
            return this;
        }

        public FragmentBuilder_ displayBss(boolean displayBss) {
            args.putBoolean("displayBss", displayBss);
            return this;
        }

    }

}
