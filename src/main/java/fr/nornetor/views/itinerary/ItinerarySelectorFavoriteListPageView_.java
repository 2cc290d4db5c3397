/*
 * Inflates and binds the favorites page, and runs its UI work on the main thread. Each of the
 * three constructors registers this view on the instance's own notifier. When onFinishInflate
 * first runs, it inflates the layout and fires that notifier, and onViewChanged then binds the
 * explanation panel and list, wires row taps to onItinerarySelected, and calls init(). The
 * overrides of showLoader, hideLoader, displayToast, init, deleteSavedItinerary and
 * launchItinerary run the inherited code directly on the main thread, and otherwise post it there.
 * This covers calls made from request callbacks and bus events as well.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.views.events.DeleteSavedItineraryEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItinerarySelectorFavoriteListPageView_ extends ItinerarySelectorFavoriteListPageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the single inflation and binding when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItinerarySelectorFavoriteListPageView_(Context context) {
        super(context);
        // Each constructor ends with init_, so the listener is registered no matter which
        // constructor the inflater or build() uses.
        init_();
    }

    public ItinerarySelectorFavoriteListPageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItinerarySelectorFavoriteListPageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Only the context-only constructor is used here, and onFinishInflate is called directly
     * because no layout inflater will call it for a view made in code.
     */
    public static ItinerarySelectorFavoriteListPageView build(Context context) {
        ItinerarySelectorFavoriteListPageView_ instance = new ItinerarySelectorFavoriteListPageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_itinerary_selector_favorite_list_page, this);
            // Placed after the inflate call so onViewChanged finds the inflated children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this instance's notifier by making it current for a moment, then restores
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields left null by ids absent from the layout stay null; only the list is checked
        // before a handler is attached.
        layExplanations = ((ViewGroup) hasViews.internalFindViewById(R.id.layExplanations));
        lstSavedItineraries = ((ListView) hasViews.internalFindViewById(R.id.lstSavedItineraries));
        if (lstSavedItineraries!= null) {
            lstSavedItineraries.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                 @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the adapter position of the tapped row, which onItinerarySelected
                    // uses to look up the saved itinerary.
                    ItinerarySelectorFavoriteListPageView_.this.onItinerarySelected(position);
                }
            });
        }
        // Goes through the init override below, so the load is started from the main thread even
        // if binding happened elsewhere.
        init();
    }

    @Override
    public void showLoader() {
        // Called around the delete request in the base class; a call off the main thread is queued
        // there with delay 0.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorFavoriteListPageView_.super.showLoader();
                }
            }, 0);
        }
    }

    @Override
    public void hideLoader() {
        // Also called from the delete request callbacks, so it works on whichever thread those
        // callbacks run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorFavoriteListPageView_.super.hideLoader();
                }
            }, 0);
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
                    ItinerarySelectorFavoriteListPageView_.super.displayToast(message);
                }
            }, 0);
        }
    }

    @Override
    public void init() {
        // Starting the loader here keeps the AsyncTask execute call on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorFavoriteListPageView_.super.init();
                }
            }, 0);
        }
    }

    @Override
    @Subscribe
    public void deleteSavedItinerary(final DeleteSavedItineraryEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deleteSavedItinerary(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorFavoriteListPageView_.super.deleteSavedItinerary(event);
                }
            }, 0);
        }
    }

    @Override
    public void launchItinerary(final Itinerary itinerary) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.launchItinerary(itinerary);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorFavoriteListPageView_.super.launchItinerary(itinerary);
                }
            }, 0);
        }
    }

}
