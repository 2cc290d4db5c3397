/*
 * Subclass of ItinerarySelectorRecentListPageView that inflates its page layout, binds the
 * explanation container and the recent-itinerary list, and passes list taps to
 * onItinerarySelected. Each constructor registers this object on its own OnViewChangedNotifier.
 * The first onFinishInflate then inflates the layout and fires that notifier, so onViewChanged
 * binds the views and calls init. showLoader, hideLoader, displayToast and init run the parent's
 * code directly when already on the main thread, and otherwise post it there through
 * UiThreadExecutor with no delay.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItinerarySelectorRecentListPageView_ extends ItinerarySelectorRecentListPageView implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated and views are bound only once; a repeated onFinishInflate
     * call skips straight to the parent.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItinerarySelectorRecentListPageView_(Context context) {
        super(context);
        init_();
    }

    public ItinerarySelectorRecentListPageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItinerarySelectorRecentListPageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view created in code gets no XML inflation callback, so onFinishInflate is called here by
     * hand to inflate and bind before the instance is returned.
     */
    public static ItinerarySelectorRecentListPageView build(Context context) {
        ItinerarySelectorRecentListPageView_ instance = new ItinerarySelectorRecentListPageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_itinerary_selector_recent_list_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is made current only for the registration and the previous one is
        // restored, so this listener lands on this view's notifier without disturbing the global
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the cast, and a mismatch surfaces as a
        // ClassCastException at the caller.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layExplanations = (ViewGroup) hasViews.internalFindViewById(R.id.layExplanations);
        lstRecentItineraries = (ListView) hasViews.internalFindViewById(R.id.lstRecentItineraries);
        // A lookup yields null when the layout lacks the id, so the listener is attached only when
        // the list exists.
        if (lstRecentItineraries != null) {
            lstRecentItineraries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only the zero-based adapter position is forwarded; the row id is dropped.
                    ItinerarySelectorRecentListPageView_.this.onItinerarySelected(position);
                }
            });
        }
        // Called after both fields are assigned, so they are set before the parent's init runs.
        init();
    }

    @Override
    public void showLoader() {
        // On any other thread the task is queued with an empty id and zero delay, so this call
        // returns before the loader is actually shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ItinerarySelectorRecentListPageView_.super.showLoader();
                }
            }, 0);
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
                    ItinerarySelectorRecentListPageView_.super.hideLoader();
                }
            }, 0);
        }
    }

    /**
     * The message is final so the posted Runnable can capture it for the deferred call.
     */
    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ItinerarySelectorRecentListPageView_.super.displayToast(message);
                }
            }, 0);
        }
    }

    @Override
    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ItinerarySelectorRecentListPageView_.super.init();
                }
            }, 0);
        }
    }
}
