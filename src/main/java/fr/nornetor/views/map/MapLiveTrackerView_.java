/*
 * Subclass of MapLiveTrackerView that inflates the view_map_live_tracker layout, binds the
 * floating button and makes a tap on it call startOrStopLiveTracking. Each constructor registers
 * this view on its own notifier. onFinishInflate inflates once and fires that notifier, and
 * onViewChanged binds the button and then calls init, which paints it. Every override here,
 * including refresh and the three bus handlers, runs the parent's code on the main thread: at once
 * when already there, posted otherwise.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapLiveTrackerView_
    extends MapLiveTrackerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and bound only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapLiveTrackerView_(Context context) {
        super(context);
        // Registration precedes inflation so the later notify call reaches this view.
        init_();
    }

    public MapLiveTrackerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapLiveTrackerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Must come before notifyViewChanged so findViewById can see the new children.
            inflate(getContext(), R.layout.view_map_live_tracker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register, restore: registration targets this view's notifier, and the notifier
        // that was current before the call is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the FloatingActionButton cast in onViewChanged throws
        // ClassCastException if the id names another view type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fabLiveTracker = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabLiveTracker));
        // If the layout has no such id, the field stays null and no listener is set.
        if (fabLiveTracker!= null) {
            fabLiveTracker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerView_.this.startOrStopLiveTracking();
                }

            }
            );
        }
        // Called after binding because init may call refresh, which sets the button's tint and
        // icon.
        init();
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Direct call on the main thread; otherwise the call is posted to the UI thread with
            // zero delay and runs after the caller returns.
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.showLoader();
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
                    MapLiveTrackerView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    /**
     * This override also serves the parent's event handlers. super.onLiveTrackerStarted calls
     * refresh virtually and lands here, and because that handler already runs on the main thread,
     * the repaint happens at once.
     */
    @Override
    public void refresh() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refresh();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.refresh();
                }

            }
            , 0);
        }
    }

    /**
     * Example: an OnLiveTrackerStartedEvent posted from a worker thread is queued to the UI
     * thread, where the parent's handler calls refresh and the button turns red with the stop
     * icon.
     */
    @Subscribe
    public void onLiveTrackerStarted(final OnLiveTrackerStartedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLiveTrackerStarted(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.onLiveTrackerStarted(event);
                }

            }
            , 0);
        }
    }

    @Subscribe
    public void onLiveTrackerStopped(final OnLiveTrackerStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLiveTrackerStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.onLiveTrackerStopped(event);
                }

            }
            , 0);
        }
    }

    /**
     * When navigation stops, the button is also repainted through the same main-thread routing and
     * refresh.
     */
    @Subscribe
    public void onNavigationStopped(final OnNavigationStoppedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerView_.super.onNavigationStopped(event);
                }

            }
            , 0);
        }
    }

}
