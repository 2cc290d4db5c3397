/*
 * Adds layout inflation and thread handling to MapBaseDataLoadedView. The constructor registers
 * the view with its own notifier, and onFinishInflate inflates view_base_data_loaded once and
 * notifies, which calls onViewChanged and then init. Each UI method runs directly when called on
 * the main thread and is otherwise posted there with no delay. hideAfterDelay works differently:
 * it is always posted 5000 ms later, so showForAFewTime leaves the panel visible for about five
 * seconds.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapBaseDataLoadedView_ extends MapBaseDataLoadedView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set before inflating, so a repeated onFinishInflate call does not add the layout's children
     * a second time.
     */
    private boolean alreadyInflated_ = false;

    public MapBaseDataLoadedView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(),R.layout.view_base_data_loaded, this);
            // Fires onViewChanged, so init runs only once the layout's children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier, so the registration below lands in
        // this view's notifier; the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if T does not match the found view, the caller's assignment fails with a
        // ClassCastException.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Off the main thread the call returns before the work runs.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapBaseDataLoadedView_.super.showLoader();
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
                    MapBaseDataLoadedView_.super.hideLoader();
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
                    MapBaseDataLoadedView_.super.displayToast(message);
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
                    MapBaseDataLoadedView_.super.init();
                }
            }, 0);
        }
    }

    @Override
    public void showForAFewTime() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showForAFewTime();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapBaseDataLoadedView_.super.showForAFewTime();
                }
            }, 0);
        }
    }

    @Override
    public void hideAfterDelay() {
        // Posted even when already on the main thread. Earlier pending hides are not removed, so a
        // second showForAFewTime within five seconds is still hidden when the first call's pending
        // hide runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MapBaseDataLoadedView_.super.hideAfterDelay();
            }
        }, 5000);
    }

}
