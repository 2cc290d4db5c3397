/*
 * Fills the navigation instructions view from the view_map_navigation_steps layout when it is
 * inflated from XML, and binds its ViewPager of steps. It forwards the loader, toast,
 * instruction-selection and navigation bus events to the parent on the main thread. The
 * constructor registers the instance on its own notifier, onFinishInflate inflates the layout
 * once, and the notifier then calls onViewChanged to bind the pager. Each forwarded method calls
 * the parent directly on the main thread and otherwise posts the call with no delay, so from a
 * background thread it returns before the parent has acted.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.ResumeNavigationEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationInstructionsView_ extends MapNavigationInstructionsView implements HasViews, OnViewChangedListener {


    /**
     * Guards against inflating the steps layout twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Only the XML-inflation constructor exists, so this view comes from a layout, and the
     * framework's onFinishInflate call starts its inflation.
     */
    public MapNavigationInstructionsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates and binds before super.onFinishInflate is called, so the pager field is set
            // by the time that call runs.
            inflate(getContext(), R.layout.view_map_navigation_steps, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier, then restores whichever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type for an id fails where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the pager is bound; a missing id leaves it null, and no further setup runs from
        // here.
        vpgNavigationSteps = ((ViewPager) hasViews.internalFindViewById(R.id.vpgNavigationSteps));
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Main-thread calls go straight to the parent; others are queued with zero delay.
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.showLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same routing as showLoader; off the main thread the loader is hidden only when the
            // task runs.
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // text is final so the queued task passes the same string.
            super.displayToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.displayToast(text);
                }
            }, 0L);
        }
    }

    @Override
    public void displayInstruction(final int numInstruction) {
        // numInstruction is final so the queued task passes the same index; from a background
        // thread the parent's displayInstruction runs only when the main thread reaches the task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayInstruction(numInstruction);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.displayInstruction(numInstruction);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationResumed(final ResumeNavigationEvent event) {
        // Resume, progress, start, continue, recalculation and stop events all follow this
        // routing, with each event held in a final parameter for the queued task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationResumed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationResumed(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Frequent progress events from a background thread each become one queued task on the
            // main thread.
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationStateUpdated(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStarted(final OnNavigationStartedEvent event) {
        // Start handling runs directly on the main thread, otherwise later in the queued task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStarted(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationStarted(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationContinuedUsingNextItinerary(final OnNavigationContinuedUsingNextItineraryEvent event) {
        // Off the main thread the handler returns at once and the parent's work is deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationContinuedUsingNextItinerary(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationContinuedUsingNextItinerary(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationRecalculated(final OnNavigationRecalculSuccessEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Recalculation results reach the parent on the main thread, either directly or
            // through the queued task.
            super.onNavigationRecalculated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationRecalculated(event);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStopped(final OnNavigationStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Stop events follow the same direct call or zero-delay post.
            super.onNavigationStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsView_.super.onNavigationStopped(event);
                }
            }, 0L);
        }
    }

}
