/*
 * Adds layout inflation, view binding and thread handling to MapCenterToPositionView. Both
 * constructors register the view with its own notifier. onFinishInflate inflates
 * view_center_to_position once, and onViewChanged then binds imgCenterToPosition, routes its
 * clicks to centerToPosition and calls init. The bus handlers and refreshUi run directly on the
 * main thread and are otherwise posted there with no delay, so the UI changes they make happen on
 * the main thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.geolocation.events.LocationManagerProviderUpdateEvent;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapCenterToPositionView_ extends MapCenterToPositionView
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against inflating the layout a second time on a repeated onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public MapCenterToPositionView_(Context context) {
        super(context);
        init_();
    }

    public MapCenterToPositionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_center_to_position, this);
            // Triggers onViewChanged, which binds the button before init and refreshUi use it.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the static notifier makes the registration below target this view's notifier;
        // the previous notifier is restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type must match the view, or a ClassCastException
        // follows.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks this id; the click listener is then not attached.
        imgCenterToPosition = ((FloatingActionButton) hasViews.internalFindViewById(R.id.imgCenterToPosition));
        if (imgCenterToPosition != null) {
            imgCenterToPosition.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapCenterToPositionView_.this.centerToPosition();
                }
            });
        }
        // Runs after binding because init calls refreshUi, which uses imgCenterToPosition.
        init();
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapCenterToPositionView_.super.showLoader();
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
                    MapCenterToPositionView_.super.hideLoader();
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
                    MapCenterToPositionView_.super.displayToast(message);
                }
            }, 0);
        }
    }

    @Override
    @Subscribe
    public void onLocationManagerUpdate(final LocationManagerProviderUpdateEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // On the main thread the handler runs synchronously. Elsewhere the event object is
            // captured and handled on a later pass of the main loop.
            super.onLocationManagerUpdate(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapCenterToPositionView_.super.onLocationManagerUpdate(event);
                }
            }, 0);
        }
    }

    @Override
    @Subscribe
    public void onLocationUpdate(final LocationUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLocationUpdate(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapCenterToPositionView_.super.onLocationUpdate(event);
                }
            }, 0);
        }
    }

    @Override
    public void refreshUi() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Base methods such as centerToPosition, onMapScrolled and init call refreshUi
            // virtually, so they also pass through this thread check.
            super.refreshUi();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapCenterToPositionView_.super.refreshUi();
                }
            }, 0);
        }
    }

    @Override
    @Subscribe
    public void onMapScrolled(final OnScrollEvent e) {
        // An event received off the main thread is handled later, so follow mode changes only
        // after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onMapScrolled(e);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapCenterToPositionView_.super.onMapScrolled(e);
                }
            }, 0);
        }
    }

}
