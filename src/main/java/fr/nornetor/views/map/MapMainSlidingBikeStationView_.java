/*
 * Builds the sliding bike-station panel on top of MapMainSlidingBikeStationView: it inflates the
 * layout, binds child views and click handlers, and moves a set of UI methods and bus handlers
 * onto the Android main thread. Each constructor runs init_, which registers this object as the
 * view-change listener and loads the rotation animation. onFinishInflate then inflates
 * view_map_sliding_bss into this view once and notifies that listener. onViewChanged looks up the
 * children, wires clicks and finally calls the parent's init. Each thread-switching override calls
 * the parent directly on the main looper's thread, and otherwise posts a zero-delay Runnable
 * through UiThreadExecutor that makes the call.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.bikestations.webservices.events.GetBikeStationAvailabilitySuccessEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabBssClickedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingBikeStationView_ extends MapMainSlidingBikeStationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice if onFinishInflate is called more than once; once
     * set to true it is never reset.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance: init_ installs it only long enough to register this view, and
     * onFinishInflate later uses it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Every constructor calls init_ right after super, so the listener registration and
     * animRotation exist before the framework calls onFinishInflate.
     */
    public MapMainSlidingBikeStationView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingBikeStationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingBikeStationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Inflates on the first call only, then fires onViewChanged so the child fields and listeners
     * are set before the parent's onFinishInflate runs.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_sliding_bss, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily makes this instance's notifier the current one so registerOnViewChangedListener
     * attaches this view to it. Restoring previousNotifier afterwards keeps the swap limited to
     * this call.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        animRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_360);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked: the caller's expected type decides T, so a view of the wrong type
     * fails with ClassCastException where the result is assigned, not inside this method.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Each child is looked up by id, and a field ends up null when its id is absent from the
     * inflated layout. A listener is attached only when its view was found. init() runs last,
     * after all fields and listeners are in place.
     */
    public void onViewChanged(HasViews hasViews) {
        layAddress = ((ViewGroup) hasViews.internalFindViewById(R.id.layAddress));
        viewVlsChart = ((ImageView) hasViews.internalFindViewById(R.id.viewVlsChart));
        txtCapacityTitle = ((TextView) hasViews.internalFindViewById(R.id.txtCapacityTitle));
        txtCapacity = ((TextView) hasViews.internalFindViewById(R.id.txtCapacity));
        txtFreeBikes = ((TextView) hasViews.internalFindViewById(R.id.txtFreeBikes));
        txtFreeSlots = ((TextView) hasViews.internalFindViewById(R.id.txtFreeSlots));
        txtName = ((TextView) hasViews.internalFindViewById(R.id.txtName));
        txtAddress = ((TextView) hasViews.internalFindViewById(R.id.txtAddress));
        txtProvider = ((TextView) hasViews.internalFindViewById(R.id.txtProvider));
        imgFavorite = ((ImageView) hasViews.internalFindViewById(R.id.imgFavorite));
        imgRefresh = ((ImageView) hasViews.internalFindViewById(R.id.imgRefresh));
        imgBonus = ((ImageView) hasViews.internalFindViewById(R.id.imgBonus));
        txtAvailabilitiesLastRefresh = ((TextView) hasViews.internalFindViewById(R.id.txtAvailabilitiesLastRefresh));
        // These five views are only needed for their click listeners, so they are held in locals
        // rather than fields.
        View view_btnItineraryFromStation = hasViews.internalFindViewById(R.id.btnItineraryFromStation);
        View view_btnRefresh = hasViews.internalFindViewById(R.id.btnRefresh);
        View view_btnStationsList = hasViews.internalFindViewById(R.id.btnStationsList);
        View view_txtItineraries = hasViews.internalFindViewById(R.id.txtItineraries);
        View view_btnFavorite = hasViews.internalFindViewById(R.id.btnFavorite);
        if (imgBonus!= null) {
            imgBonus.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.showBonus();
                }

            }
            );
        }
        if (view_btnItineraryFromStation!= null) {
            view_btnItineraryFromStation.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.itineraryFromHere();
                }

            }
            );
        }
        if (view_btnRefresh!= null) {
            view_btnRefresh.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.refresh();
                }

            }
            );
        }
        if (view_btnStationsList!= null) {
            view_btnStationsList.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.listStations();
                }

            }
            );
        }
        if (view_txtItineraries!= null) {
            view_txtItineraries.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.goToStation();
                }

            }
            );
        }
        if (view_btnFavorite!= null) {
            view_btnFavorite.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MapMainSlidingBikeStationView_.this.updateFavorite();
                }

            }
            );
        }
        init();
    }

    /**
     * On the main thread the parent runs synchronously. From any other thread the call is posted
     * and this method returns at once, so a background caller cannot rely on the loader being
     * visible on return.
     */
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // The zero delay means the parent call runs as soon as the main thread processes the
            // posted task, not during this call.
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.showLoader();
                }

            }
            , 0);
        }
    }

    /**
     * Every path ends in super.hideLoader on the main thread: a direct call when already there,
     * otherwise a posted task that calls it, or posts once more if that task itself runs off the
     * main thread.
     */
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.hideLoader();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        MapMainSlidingBikeStationView_.super.hideLoader();
                    }

                }
                , 0);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        MapMainSlidingBikeStationView_.super.hideLoader();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {


                            public void run() {
                                MapMainSlidingBikeStationView_.super.hideLoader();
                            }

                        }
                        , 0);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * message is final so the posted Runnable can capture it and pass it to the parent after this
     * method has returned.
     */
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    public void loadAvailabilities() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadAvailabilities();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.loadAvailabilities();
                }

            }
            , 0);
        }
    }

    public void displayLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.displayLoading();
                }

            }
            , 0);
        }
    }

    /**
     * Otto delivers events on the thread that posted them. A success event posted from a
     * background thread is therefore handed to the parent later on the main thread, after this
     * handler has returned.
     */
    @Subscribe
    public void onAvailabilitiesUpdated(final GetBikeStationAvailabilitySuccessEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAvailabilitiesUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.onAvailabilitiesUpdated(event);
                }

            }
            , 0);
        }
    }

    /**
     * Same thread rule as onAvailabilitiesUpdated, applied to the button event. This overload
     * takes an event and is separate from the no-argument goToStation bound to txtItineraries.
     */
    @Subscribe
    public void goToStation(final OnFabBssClickedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToStation(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.goToStation(event);
                }

            }
            , 0);
        }
    }

    /**
     * Also reached from the btnFavorite click listener. Clicks arrive on the main thread, so that
     * path always takes the direct branch.
     */
    public void updateFavorite() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateFavorite();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.updateFavorite();
                }

            }
            , 0);
        }
    }

    /**
     * Same pattern as showLoader: the call is direct on the main thread, otherwise it is posted
     * and runs later.
     */
    public void displayLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingBikeStationView_.super.displayLoader();
                }

            }
            , 0);
        }
    }

}
