/*
 * Extends the ride sliding view so that its layout is inflated and its subviews are bound before
 * use. It also wires its click targets to ride-set, photo, point-of-interest and list actions, and
 * forces its UI methods onto the main thread while load runs in the background. Construction
 * registers this view as a listener on a private notifier; onFinishInflate then inflates the
 * layout into this view and fires that notifier, which calls onViewChanged to look up each subview
 * by id, attach click listeners and finally call init. Each UI wrapper calls the parent method
 * directly when already on the main looper's thread and otherwise posts it with no delay.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.rides.RideTheme;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.events.floatingactionbutton.OnFabRideClickedEvent;
import fr.geoveloparis.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingRideView_ extends MapMainSlidingRideView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and listeners are notified only once, even
     * if the framework calls it again; a second inflate would add a duplicate set of children to
     * this view.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private notifier holding this view's listener, so notifyViewChanged reaches onViewChanged
     * for this view without firing listeners registered on any other notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Each constructor ends in init_, so the listener is registered before inflation can fire the
     * notifier.
     */
    public MapMainSlidingRideView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingRideView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingRideView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_sliding_ride, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * registerOnViewChangedListener adds to whichever notifier is current, so this view's notifier
     * is swapped in, this view is registered on it, and the earlier one is restored; without the
     * restore, later registrations by an enclosing component would land on this view's notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch only fails with
     * ClassCastException where the result is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs after the single inflation. A lookup returns null when the id is not in the layout, so
     * the listener setup below checks each view before use; the bound fields themselves are stored
     * without checks.
     */
    public void onViewChanged(HasViews hasViews) {
        imgIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgIcon));
        txtDescription = ((TextView) hasViews.internalFindViewById(R.id.txtDescription));
        txtDistance = ((TextView) hasViews.internalFindViewById(R.id.txtDistance));
        txtDuration = ((TextView) hasViews.internalFindViewById(R.id.txtDuration));
        txtTitle = ((TextView) hasViews.internalFindViewById(R.id.txtTitle));
        txtThemes = ((TextView) hasViews.internalFindViewById(R.id.txtThemes));
        layThemes = ((ViewGroup) hasViews.internalFindViewById(R.id.layThemes));
        laySteps = ((ViewGroup) hasViews.internalFindViewById(R.id.laySteps));
        layStepsList = ((ViewGroup) hasViews.internalFindViewById(R.id.layStepsList));
        layPhotos = ((ViewGroup) hasViews.internalFindViewById(R.id.layPhotos));
        layDescription = ((ViewGroup) hasViews.internalFindViewById(R.id.layDescription));
        viewPhoto1 = ((PhotoCardView) hasViews.internalFindViewById(R.id.viewPhoto1));
        viewPhoto2 = ((PhotoCardView) hasViews.internalFindViewById(R.id.viewPhoto2));
        btnSeeMorePhoto = ((TextView) hasViews.internalFindViewById(R.id.btnSeeMorePhoto));
        layPois = ((ViewGroup) hasViews.internalFindViewById(R.id.layPois));
        layMainCategories = ((ViewGroup) hasViews.internalFindViewById(R.id.layMainCategories));
        btnSeeMorePoi = ((TextView) hasViews.internalFindViewById(R.id.btnSeeMorePoi));
        layRideSets = ((ViewGroup) hasViews.internalFindViewById(R.id.layRideSets));
        txtRideSets = ((TextView) hasViews.internalFindViewById(R.id.txtRideSets));
        imgRideSetsPreviousStep = ((ImageView) hasViews.internalFindViewById(R.id.imgRideSetsPreviousStep));
        txtRideSetsPreviousStep = ((TextView) hasViews.internalFindViewById(R.id.txtRideSetsPreviousStep));
        imgRideSetsNextStep = ((ImageView) hasViews.internalFindViewById(R.id.imgRideSetsNextStep));
        txtRideSetsNextStep = ((TextView) hasViews.internalFindViewById(R.id.txtRideSetsNextStep));
        {
            // These three views are only needed for click handling, so they stay local instead of
            // being kept in fields.
            View view = hasViews.internalFindViewById(R.id.imgRideSets);
            View view_btnRidesList = hasViews.internalFindViewById(R.id.btnRidesList);
            View view_txtItineraries = hasViews.internalFindViewById(R.id.txtItineraries);
            // Tapping the icon or the ride-set text opens the ride set; the previous-step and
            // next-step arrows and labels below are paired the same way.
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showRideSet();
                    }

                }
                );
            }
            if (txtRideSets != null) {
                txtRideSets.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showRideSet();
                    }

                }
                );
            }
            if (imgRideSetsPreviousStep != null) {
                imgRideSetsPreviousStep.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showPreviousRideSetStep();
                    }

                }
                );
            }
            if (txtRideSetsPreviousStep != null) {
                txtRideSetsPreviousStep.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showPreviousRideSetStep();
                    }

                }
                );
            }
            if (imgRideSetsNextStep != null) {
                imgRideSetsNextStep.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showNextRideSetStep();
                    }

                }
                );
            }
            if (txtRideSetsNextStep != null) {
                txtRideSetsNextStep.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showNextRideSetStep();
                    }

                }
                );
            }
            if (view_btnRidesList != null) {
                view_btnRidesList.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showRideList();
                    }

                }
                );
            }
            if (btnSeeMorePhoto!= null) {
                btnSeeMorePhoto.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showRidePhoto();
                    }
                });
            }
            if (btnSeeMorePoi!= null) {
                btnSeeMorePoi.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.showRidePois();
                    }

                });
            }
            if (view_txtItineraries!= null) {
                view_txtItineraries.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MapMainSlidingRideView_.this.goToRide();
                    }

                });
            }
        }
        // Called last so the parent's setup sees every field bound and every listener attached; it
        // goes through the main-thread wrapper below.
        init();
    }

    /**
     * Callable from any thread: on the main looper's thread it runs at once, otherwise it is
     * posted through UiThreadExecutor with delay 0, so it runs later and the caller does not wait.
     */
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.showLoader();
                }

            }
            , 0);
        }
    }

    /**
     * Always ends in super.hideLoader on the main thread: called there, it runs at once; called
     * elsewhere, the call is posted and the posted task, now on the main thread, runs it.
     */
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.hideLoader();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        MapMainSlidingRideView_.super.hideLoader();
                    }

                }
                , 0);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        MapMainSlidingRideView_.super.hideLoader();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {


                            public void run() {
                                MapMainSlidingRideView_.super.hideLoader();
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
     * message is final so the posted task can capture it; the toast is shown on the main thread
     * whichever thread calls.
     */
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.init();
                }

            }
            , 0);
        }
    }

    /**
     * The posted task captures the list and map references as they are, so a caller on another
     * thread that changes them before the task runs changes what the parent receives.
     */
    public void display(final List<RideTheme> rideThemes, final Map<PoiCategory, List<Poi>> poisByCategory) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.display(rideThemes, poisByCategory);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.display(rideThemes, poisByCategory);
                }

            }
            , 0);
        }
    }

    /**
     * Bus subscriber: the event can arrive on whatever thread posted it, so the handler moves the
     * parent's goToRide onto the main thread before it runs.
     */
    @Subscribe
    public void goToRide(final OnFabRideClickedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToRide(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.goToRide(event);
                }

            }
            , 0);
        }
    }

    public void displayLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.displayLoader();
                }

            }
            , 0);
        }
    }

    public void displayError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MapMainSlidingRideView_.super.displayError();
                }

            }
            , 0);
        }
    }

    /**
     * Runs the parent's load on BackgroundExecutor and returns at once; any Throwable is passed to
     * the default uncaught-exception handler instead of ending silently inside the executor task.
     */
    public void load() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MapMainSlidingRideView_.super.load();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
