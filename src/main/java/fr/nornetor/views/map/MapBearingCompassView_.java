/*
 * Adds layout inflation, view binding and thread handling to MapBearingCompassView. Each
 * constructor registers the view with its own notifier and loads the fade_out animation into
 * animOut before inflation. onFinishInflate inflates view_map_bearing_compass once, and the
 * resulting onViewChanged binds imgBearing, routes its clicks to onBearingClicked and then calls
 * init. UI methods run directly on the main thread or are posted there, and waitBeforeHide runs
 * its base version on a background thread after a 3000 ms delay.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapBearingCompassView_ extends MapBearingCompassView
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    public MapBearingCompassView_(Context context) {
        super(context);
        init_();
    }

    public MapBearingCompassView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapBearingCompassView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_bearing_compass, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped so the registration targets this view's notifier, and it
        // is then restored for other views being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded here rather than after inflation, so animOut is ready when init and the hide
        // methods run.
        animOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no such id; no click is wired in that case, but init still
        // runs.
        imgBearing = ((ImageView) hasViews.internalFindViewById(R.id.imgBearing));
        if (imgBearing != null) {
            imgBearing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapBearingCompassView_.this.onBearingClicked();
                }
            });
        }
        // Called after binding so that init can use imgBearing.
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
                    MapBearingCompassView_.super.showLoader();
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
                    MapBearingCompassView_.super.hideLoader();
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
                    MapBearingCompassView_.super.displayToast(message);
                }
            }, 0);
        }
    }

    @Override
    public void onBearingChanged(final float bearing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // On the main thread the update is applied synchronously. Elsewhere it is posted with
            // no delay, so several quick updates are applied in the order they were posted.
            super.onBearingChanged(bearing);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapBearingCompassView_.super.onBearingChanged(bearing);
                }
            }, 0);
        }
    }

    @Override
    public void hideWithAnimation() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWithAnimation();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapBearingCompassView_.super.hideWithAnimation();
                }
            }, 0);
        }
    }

    @Override
    public void hide() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hide();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapBearingCompassView_.super.hide();
                }
            }, 0);
        }
    }

    @Override
    public void waitBeforeHide() {
        // Returns at once, and the task starts on a background thread after 3000 ms. The base
        // waitBeforeHide therefore runs off the main thread, where calls to the overridden hide or
        // hideWithAnimation are posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {
            @Override
            public void execute() {
                try {
                    MapBearingCompassView_.super.waitBeforeHide();
                } catch (Throwable e) {
                    // Any failure is handed to the process-wide default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
