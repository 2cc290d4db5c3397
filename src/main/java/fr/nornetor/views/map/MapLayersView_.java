/*
 * Adds view binding and UI-thread dispatch on top of MapLayersView. The constructors register this
 * view with its own notifier. The first onFinishInflate inflates view_map_layers and fires the
 * notifier, and onViewChanged then binds imgLayers, wires its click to showLayers and calls init.
 * showLoader, hideLoader and displayToast run the superclass method on the main thread or post it
 * there with UiThreadExecutor.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapLayersView_ extends MapLayersView implements HasViews, OnViewChangedListener {

    /**
     * Keeps a repeated onFinishInflate from inflating the layout or notifying twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapLayersView_(Context context) {
        super(context);
        // Each constructor registers before inflation so the later notifyViewChanged reaches
        // onViewChanged.
        init_();
    }

    public MapLayersView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapLayersView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_layers, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier around the static register call scopes the
        // registration to this view and then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's T decides the type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgLayers = (FloatingActionButton) hasViews.internalFindViewById(R.id.imgLayers);
        // Only the click wiring is null-checked; imgLayers itself is assigned whatever lookup
        // returns.
        if (imgLayers!= null) {
            imgLayers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapLayersView_.this.showLayers();
                }
            });
        }
        // init uses imgLayers, so it must follow the binding above.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the inner check passes too, and the loader shows at once. Otherwise a
        // task is posted; when it runs on the main thread it shows the loader, and otherwise it
        // posts once more.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showLoader();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        MapLayersView_.super.showLoader();
                    }
                }, 0L);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        MapLayersView_.super.showLoader();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {
                            @Override
                            public void run() {
                                MapLayersView_.super.showLoader();
                            }
                        }, 0L);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void hideLoader() {
        // Off the main thread this returns before the loader is hidden, so a following showLoader
        // may run in either order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapLayersView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // message is final so the posted Runnable can capture it.
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapLayersView_.super.displayToast(message);
                }
            }, 0L);
        }
    }

}
