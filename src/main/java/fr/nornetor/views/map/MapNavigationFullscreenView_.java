/*
 * Fills the fullscreen navigation view from the view_map_navigation_fullscreen layout, binds its
 * child views and two click handlers, and makes sure calls that touch the UI run on the main
 * thread. Each constructor registers the instance as a listener on its own notifier. When
 * onFinishInflate runs, the layout is inflated into this view once, and the notifier then calls
 * onViewChanged, which looks up the children, attaches the button listeners and calls init(). The
 * loader, toast and bus-event overrides check the current thread: on the main thread they call the
 * parent directly, and from any other thread they post the parent call to the main thread with
 * zero delay.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.views.map.events.SwitchNavigationDisplayModeEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationFullscreenView_ extends MapNavigationFullscreenView implements HasViews, OnViewChangedListener {


    /**
     * Set on the first onFinishInflate, so a later call neither inflates the layout again nor adds
     * a second copy of its children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier owned by this instance; onViewChanged is reached only through it, right after
     * inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Used when the view is created in code; the framework does not call onFinishInflate for such
     * views, so the layout appears only once something calls it.
     */
    public MapNavigationFullscreenView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Used by the layout inflater, which calls onFinishInflate after this view's XML is read, and
     * that call triggers the inflation and binding below.
     */
    public MapNavigationFullscreenView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; super.onFinishInflate still runs on every
        // call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_navigation_fullscreen, this);
            // Binding happens here, after inflate has added the children, so the lookups in
            // onViewChanged can find them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the static current notifier for this instance's own so that
        // registerOnViewChangedListener attaches this view to it. The previous notifier is then
        // restored, so other views being built keep their own registration.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type for an id shows up as a ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field stays null when the layout has no view with that id, which is why the
        // listeners below are attached only to buttons that were found.
        viewOffTrack = hasViews.internalFindViewById(R.id.viewOffTrack);
        viewReachedDestination = ((ViewGroup) hasViews.internalFindViewById(R.id.viewReachedDestination));
        viewFullscreenTextual = ((MapNavigationFullscreenTextualView) hasViews.internalFindViewById(R.id.viewFullscreenTextual));
        viewFullscreenCompass = ((MapNavigationFullscreenCompassView) hasViews.internalFindViewById(R.id.viewFullscreenCompass));
        viewNavigationVoiceGuide = ((MapNavigationVoiceGuideView) hasViews.internalFindViewById(R.id.viewNavigationVoiceGuide));
        btnSwitch = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btnSwitch));
        imgNavigationFullscreenSwitch = ((FloatingActionButton) hasViews.internalFindViewById(R.id.imgNavigationFullscreenSwitch));
        if (btnSwitch != null) {
            btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapNavigationFullscreenView_.this.switchFullscreenMode();
                }
            });
        }
        if (imgNavigationFullscreenSwitch != null) {
            imgNavigationFullscreenSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapNavigationFullscreenView_.this.backToMap();
                }
            });
        }
        // init() runs last, so the parent's setup sees every bound child and both click listeners
        // already in place.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the call is synchronous. From any other thread the parent call is
        // queued and this method returns before it runs, so the caller cannot count on the loader
        // being shown on return.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.showLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void hideLoader() {
        // Uses the same routing as showLoader, so a hide requested off the main thread takes
        // effect only when the queued task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String text) {
        // text is final so the queued task can capture it; off the main thread the toast appears
        // only once the main thread reaches that task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.displayToast(text);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStarted(final OnNavigationStartedEvent event) {
        // Bus handlers run on the thread that calls them; this routing keeps the parent's view
        // updates on the main thread when navigation events come from a background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStarted(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // event is final so the Runnable carries the same event reference to the main
                    // thread.
                    MapNavigationFullscreenView_.super.onNavigationStarted(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        // Progress updates follow the same path: applied at once on the main thread, otherwise
        // deferred to a zero-delay post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.onNavigationStateUpdated(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationReachedDestination(final OnNavigationReachedArrivalEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Arrival handling runs in the parent, directly or through the queued task.
            super.onNavigationReachedDestination(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.onNavigationReachedDestination(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationOffTrack(final OnNavigationOffTrackEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Off-track events use the same direct call or zero-delay post.
            super.onNavigationOffTrack(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.onNavigationOffTrack(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStopped(final OnNavigationStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Stop events are routed the same way, so the parent's stop handling also runs on the
            // main thread.
            super.onNavigationStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.onNavigationStopped(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void switchNavigationDisplayMode(final SwitchNavigationDisplayModeEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Display-mode switches requested from a background thread reach the parent only
            // through the queued task.
            super.switchNavigationDisplayMode(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationFullscreenView_.super.switchNavigationDisplayMode(event);
                }
            }, 0L);
        }
    }

}
