/*
 * Adds layout inflation, view lookup, click wiring and thread routing to the POI view. Each
 * constructor registers this object on its own notifier. onFinishInflate inflates the layout once
 * and fires that notifier, which runs onViewChanged to fill the view fields, attach the click
 * handlers and call init. The overrides keep UI work on the main thread and move load, with its
 * repository lookups, to a background thread. load's call to display is then routed back to the
 * main thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.events.floatingactionbutton.OnFabPoiClickedEvent;
import fr.geoveloparis.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sous-classe générée : liaison des vues et des clics, exécution sur le thread UI ou en arrière-plan.
 */
public final class MapMainSlidingPoiView_ extends MapMainSlidingPoiView implements HasViews, OnViewChangedListener {

    /**
     * Prevents inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingPoiView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingPoiView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingPoiView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the panel's layout as children of this view, then notifies, so the lookups
            // happen only after the children exist.
            inflate(getContext(), R.layout.view_map_sliding_poi, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static current notifier, so this view's notifier is swapped
        // in, this view is registered on it, and the previous notifier is restored. Without the
        // restore, later registrations from other views would land on this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns. An id bound to the wrong widget type
        // fails with a ClassCastException at the assignment in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. The click wiring below checks for
        // null, but display expects every one of these fields to be present.
        txtName = (TextView) hasViews.internalFindViewById(R.id.txtName);
        txtCategories = (TextView) hasViews.internalFindViewById(R.id.txtCategories);
        txtAddress = (TextView) hasViews.internalFindViewById(R.id.txtAddress);
        txtEventDates = (TextView) hasViews.internalFindViewById(R.id.txtEventDates);
        layEventDates = ((ViewGroup) hasViews.internalFindViewById(R.id.layEventDates));
        txtDescription = (TextView) hasViews.internalFindViewById(R.id.txtDescription);
        imgPhoto = (ImageView) hasViews.internalFindViewById(R.id.imgPhoto);
        btnWebsite = ((ViewGroup) hasViews.internalFindViewById(R.id.btnWebsite));
        layDescription = ((ViewGroup) hasViews.internalFindViewById(R.id.layDescription));
        btnCall = ((ViewGroup) hasViews.internalFindViewById(R.id.btnCall));
        layPhotos = ((ViewGroup) hasViews.internalFindViewById(R.id.layPhotos));
        viewPhoto1 = (PhotoCardView) hasViews.internalFindViewById(R.id.viewPhoto1);
        viewPhoto2 = (PhotoCardView) hasViews.internalFindViewById(R.id.viewPhoto2);
        btnSeeMorePhoto = (TextView) hasViews.internalFindViewById(R.id.btnSeeMorePhoto);
        // These two views are only needed to attach click handlers, so they stay as locals.
        View view_txtItineraries = hasViews.internalFindViewById(R.id.txtItineraries);
        View view_btnShare = hasViews.internalFindViewById(R.id.btnShare);

        // Each handler only forwards to the matching action. The null check skips wiring when the
        // view is absent from the layout.
        if (imgPhoto != null) {
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFullScreenPhoto();
                }
            });
        }
        if (btnSeeMorePhoto != null) {
            btnSeeMorePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPoiPhotos();
                }
            });
        }
        if (view_txtItineraries != null) {
            view_txtItineraries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the no-argument goToPoi, which dispatches to the thread-routing
                    // override below.
                    goToPoi();
                }
            });
        }
        if (btnWebsite != null) {
            btnWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWebsite();
                }
            });
        }
        if (btnCall != null) {
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callPoi();
                }
            });
        }
        if (view_btnShare != null) {
            view_btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharePoi();
                }
            });
        }
        // Called last, so a POI set before inflation is loaded now that the views exist.
        init();
    }

    @Override
    public void showLoader() {
        // Each UI override follows this pattern: run directly on the main thread, otherwise post
        // to it with no delay. From another thread the call returns before the work runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingPoiView_.super.showLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void hideLoader() {
        // Every branch ends with super.hideLoader running on the main thread. From a worker thread
        // the call is posted, and the inner check then finds itself on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.hideLoader();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        MapMainSlidingPoiView_.super.hideLoader();
                    }
                }, 0L);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        MapMainSlidingPoiView_.super.hideLoader();
                    } else {
                        UiThreadExecutor.runTask("", new Runnable() {
                            @Override
                            public void run() {
                                MapMainSlidingPoiView_.super.hideLoader();
                            }
                        }, 0L);
                    }
                }
            }, 0L);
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
                    MapMainSlidingPoiView_.super.displayToast(message);
                }
            }, 0L);
        }
    }

    @Override
    public void display(final List<PoiCategory> poiCategories, final List<PoiLabel> poiLabels) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Reached from load's background thread, where the update is posted instead of run
            // inline. The lists are final so the Runnable can capture them.
            super.display(poiCategories, poiLabels);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingPoiView_.super.display(poiCategories, poiLabels);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void goToPoi(final OnFabPoiClickedEvent event) {
        // Bus events may arrive on any thread, so the itinerary request and its loader dialog are
        // moved onto the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToPoi(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingPoiView_.super.goToPoi(event);
                }
            }, 0L);
        }
    }

    @Override
    public void displayLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapMainSlidingPoiView_.super.displayLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void load() {
        // Returns at once. The repository lookups run on a background thread, and display is later
        // posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapMainSlidingPoiView_.super.load();
                } catch (Throwable e) {
                    // Any Throwable from the lookups is handed to the process's default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
