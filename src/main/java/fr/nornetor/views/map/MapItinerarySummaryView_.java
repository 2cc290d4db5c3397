/*
 * Adds view binding and UI-thread dispatch on top of MapItinerarySummaryView. The constructor
 * registers this view with its own notifier. The first onFinishInflate inflates
 * view_map_itinerary_summary into it and fires that notifier, which makes onViewChanged run.
 * onViewChanged binds the from and to labels, wires the summary and cancel clicks, and then calls
 * init. The showLoader, hideLoader, displayToast and init overrides run the superclass method
 * directly on the main thread, and otherwise post it to the UI thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapItinerarySummaryView_ extends MapItinerarySummaryView implements HasViews, OnViewChangedListener {

    /**
     * Guards against a second onFinishInflate, so the layout is added only once and the notifier
     * fires only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This notifier belongs to the instance and holds only this view as listener, so
     * notifyViewChanged reaches this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapItinerarySummaryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registration must happen here, before onFinishInflate, or the notification after
        // inflation would reach no listener.
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_itinerary_summary, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and adds to whichever notifier is current.
        // Swapping in this instance's notifier and then restoring the previous one scopes the
        // registration to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's T decides the type, and a mismatch fails with
        // ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // txtFrom and txtTo are assigned even if the layout lacks the id and lookup returns null.
        // Only the two click targets are null-checked.
        txtFrom = (TextView) hasViews.internalFindViewById(R.id.txtFrom);
        txtTo = (TextView) hasViews.internalFindViewById(R.id.txtTo);
        View layItinerarySummary_ = hasViews.internalFindViewById(R.id.layItinerarySummary);
        View btnCancelItinerary_ = hasViews.internalFindViewById(R.id.btnCancelItinerary);
        if (layItinerarySummary_!= null) {
            layItinerarySummary_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapItinerarySummaryView_.this.showItineraryChooser();
                }
            });
        }
        if (btnCancelItinerary_!= null) {
            btnCancelItinerary_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapItinerarySummaryView_.this.cancelItinerary();
                }
            });
        }
        // init runs last so it sees the fields bound above.
        init();
    }

    @Override
    public void showLoader() {
        // Off the main thread the call is posted with an empty id and zero delay, so it returns
        // before the loader actually shows.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapItinerarySummaryView_.super.showLoader();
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
                    MapItinerarySummaryView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            // message is captured by the Runnable, which is why the parameter is final.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapItinerarySummaryView_.super.displayToast(message);
                }
            }, 0L);
        }
    }

    @Override
    public void init() {
        // When reached from onViewChanged during inflation on the UI thread, this branch runs init
        // synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapItinerarySummaryView_.super.init();
                }
            }, 0L);
        }
    }

}
