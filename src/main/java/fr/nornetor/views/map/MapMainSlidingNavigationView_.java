/*
 * Extends the sliding navigation panel so that it fills itself from the
 * view_map_sliding_navigation layout, binds its widgets and click actions, and runs its event
 * handlers on the main thread. Construction registers the instance with its own view-change
 * notifier. The first onFinishInflate then inflates the layout and fires that notifier, which
 * calls onViewChanged to look up each widget, attach the click listeners and finally call init.
 * Each @Subscribe navigation handler and both loader methods check the calling thread: on the main
 * thread they run the parent's code at once, and otherwise they queue it for the main thread and
 * return before it runs.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingNavigationView_
    extends MapMainSlidingNavigationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and bound only once; a later call
     * skips straight to the parent's method.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Notifier owned by this instance: init_ registers the view as its listener and
     * onFinishInflate fires it, which is what leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingNavigationView_(Context context) {
        super(context);
        // All three constructors register for view binding right after the parent is built and
        // before any inflation, so the later notifyViewChanged has a listener to call.
        init_();
    }

    public MapMainSlidingNavigationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingNavigationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as parent, so the lookups in onViewChanged find
            // the children inside this view.
            inflate(getContext(), R.layout.view_map_sliding_navigation, this);
            // Calls onViewChanged with this view as the HasViews source; until then every widget
            // field is null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after binding, so any parent code there already sees
        // the bound widget fields.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // displaced, so the registration below lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores the displaced notifier, so registrations made later by other views go to their
        // own notifiers and not to this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup hook used by onViewChanged; it delegates to this view's own findViewById, so it
        // finds only views inside this panel.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no view with that id; the fields are assigned
        // without checks, so a missing id leaves the field null.
        this.laySlidingNavigationHeader = (ViewGroup) hasViews.internalFindViewById(R.id.laySlidingNavigationHeader);
        this.layNavigationState = (ViewGroup) hasViews.internalFindViewById(R.id.layNavigationState);
        this.layNavigationStateTooFar = (ViewGroup) hasViews.internalFindViewById(R.id.layNavigationStateTooFar);
        this.layNavigationReachArrival = (ViewGroup) hasViews.internalFindViewById(R.id.layNavigationReachArrival);
        this.layNavigationEnding = (ViewGroup) hasViews.internalFindViewById(R.id.layNavigationEnding);
        this.txtDistance = (TextView) hasViews.internalFindViewById(R.id.txtDistance);
        this.txtTime = (TextView) hasViews.internalFindViewById(R.id.txtTime);
        this.txtEta = (TextView) hasViews.internalFindViewById(R.id.txtEta);
        this.txtAverageSpeedSinceStart = (TextView) hasViews.internalFindViewById(R.id.txtAverageSpeedSinceStart);
        this.txtDistanceSinceStart = (TextView) hasViews.internalFindViewById(R.id.txtDistanceSinceStart);
        this.txtDurationSinceStart = (TextView) hasViews.internalFindViewById(R.id.txtDurationSinceStart);
        this.btnNavigationSettings = (ImageButton) hasViews.internalFindViewById(R.id.btnNavigationSettings);
        this.lstSteps = (ListView) hasViews.internalFindViewById(R.id.lstSteps);
        // These three buttons are needed only to attach click listeners, so they stay local
        // instead of becoming fields.
        View view_btnStopNavigation = hasViews.internalFindViewById(R.id.btnStopNavigation);
        View view_btnShare = hasViews.internalFindViewById(R.id.btnShare);
        View view_btnReportUnfriendlyItinerary = hasViews.internalFindViewById(R.id.btnReportUnfriendlyItinerary);
        // Listeners are attached only to views the layout actually has; the same null guard
        // precedes each block below.
        if (layNavigationStateTooFar!= null) {
            layNavigationStateTooFar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap anywhere on the too-far state group calls recalculate.
                    recalculate();
                }

            }
            );
        }
        if (btnNavigationSettings!= null) {
            btnNavigationSettings.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The tapped button is passed on, so displayNavigationSettings receives the
                    // view that was clicked.
                    displayNavigationSettings(view);
                }

            }
            );
        }
        if (view_btnStopNavigation!= null) {
            view_btnStopNavigation.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    stopNavigation();
                }

            }
            );
        }
        if (view_btnShare!= null) {
            view_btnShare.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    shareItinerary();
                }

            }
            );
        }
        if (view_btnReportUnfriendlyItinerary!= null) {
            view_btnReportUnfriendlyItinerary.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendItineraryFeedback();
                }

            }
            );
        }
        // Called only after every field and listener is set, so init can use the widgets; it runs
        // on whichever thread delivered onFinishInflate.
        init();
    }

    @Override
    public void showLoader() {
        // Runs the parent's method directly when already on the main looper's thread, so the
        // effect is immediate for UI callers.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Otherwise the call is posted with an empty id and no delay; it runs later on the
            // main thread and this method returns at once.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The outer-class super call reaches the parent's showLoader; a plain
                    // showLoader() here would resolve to this override again.
                    MapMainSlidingNavigationView_.super.showLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    /**
     * Bus events arrive on whichever thread posted them, so this handler uses the same main-thread
     * check as the loader methods before handing the start event to the parent.
     */
    @Subscribe
    @Override
    public void onNavigationStarted(final OnNavigationStartedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStarted(event);
        } else {
            // The event parameter is final so the queued Runnable can capture it; the same object
            // reaches the parent's handler later.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationStarted(event);
                }

            }
            , 0);
        }
    }

    /**
     * Off-track events follow the same rule: the parent handler runs on the main thread, either at
     * once or queued.
     */
    @Subscribe
    @Override
    public void onNavigationOffTrack(final OnNavigationOffTrackEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationOffTrack(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationOffTrack(event);
                }

            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationReachedArrival(final OnNavigationReachedArrivalEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationReachedArrival(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationReachedArrival(event);
                }

            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationStateUpdated(event);
                }

            }
            , 0);
        }
    }

    /**
     * Preview progress events go to the parent's onNavigationStateForceUpdated, apart from the
     * regular progress handler above.
     */
    @Subscribe
    @Override
    public void onNavigationStateForceUpdated(final OnNavigationProgressPreviewEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateForceUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationStateForceUpdated(event);
                }

            }
            , 0);
        }
    }

    /**
     * Resume events use the same dispatch; when posted from another thread, their effect is not
     * yet visible when this method returns.
     */
    @Subscribe
    @Override
    public void onNavigationResumed(final OnNavigationResumedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationResumed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingNavigationView_.super.onNavigationResumed(event);
                }

            }
            , 0);
        }
    }

}
