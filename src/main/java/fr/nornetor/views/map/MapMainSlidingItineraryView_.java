/*
 * Adds view binding and main-thread dispatch to the itinerary panel. Construction registers this
 * view as a listener on its own notifier, and onFinishInflate inflates
 * R.layout.view_map_sliding_itinerary into it once and notifies. That makes onViewChanged bind the
 * pager and no-results text and call init. showLoader, hideLoader, displayToast and the two bus
 * handlers each run the parent method directly when called on the main looper's thread. Otherwise
 * they post the parent method through UiThreadExecutor, so events delivered on a background thread
 * still touch views on the main thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.views.events.floatingactionbutton.OnFabItineraryClickedEvent;
import fr.nornetor.views.map.events.OnSecondaryItinerarySelectedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingItineraryView_
    extends MapMainSlidingItineraryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated and bound twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this view; init_ registers the view on it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingItineraryView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingItineraryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingItineraryView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are attached to this view itself, so internalFindViewById can
            // find them.
            inflate(getContext(), R.layout.view_map_sliding_itinerary, this);
            // Triggers onViewChanged on this view, which binds the fields and calls init.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent hook runs after binding, so it sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is static shared state: swap in this view's notifier so the registration
        // lands on it, then restore the previous one so views built around this one keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's expected type must match the widget in the layout or a
        // ClassCastException follows at the call site.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        vpgItineraries = ((ViewPager) hasViews.internalFindViewById(R.id.vpgItineraries));
        txtNoResults = ((TextView) hasViews.internalFindViewById(R.id.txtNoResults));
        // Called after both fields are set; with no list given yet, init takes its else branch and
        // shows the no-results text.
        init();
    }

    @Override
    public void showLoader() {
        // Compares threads directly: on the main thread the call runs at once and in order with
        // the caller.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Off the main thread the call is queued with an empty id and zero delay, so it runs
            // later and the caller does not wait for it.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingItineraryView_.super.showLoader();
                }
            }, 0L);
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
                    MapMainSlidingItineraryView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingItineraryView_.super.displayToast(text);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onSecondaryItinerarySelected(final OnSecondaryItinerarySelectedEvent event) {
        // The bus may deliver this event on any thread; the pager is only moved on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSecondaryItinerarySelected(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingItineraryView_.super.onSecondaryItinerarySelected(event);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void navigateToCurrentItinerary(final OnFabItineraryClickedEvent event) {
        // Same dispatch for the floating-button event, since the handler may open a GPS dialog.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.navigateToCurrentItinerary(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingItineraryView_.super.navigateToCurrentItinerary(event);
                }
            }, 0L);
        }
    }

}
