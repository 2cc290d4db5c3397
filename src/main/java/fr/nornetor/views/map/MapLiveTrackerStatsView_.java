/*
 * Subclass of MapLiveTrackerStatsView that builds the stats panel from the
 * view_map_live_tracker_stats layout, binds its text, image and group fields, and routes taps and
 * tracker events into the parent's logic. Each constructor registers this view on its own
 * AndroidAnnotations notifier. onFinishInflate later inflates the layout once and fires that
 * notifier, which calls onViewChanged to look up the children and attach click listeners. Tapping
 * one of the four stat blocks promotes that stat to the main slot, and tapping the main slot
 * clears it. Loader calls and both @Subscribe handlers run the parent's code on the main thread,
 * switching to it when called from another thread.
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

import fr.nornetor.core.activitytracker.events.LiveTrackerStatsUpdatedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapLiveTrackerStatsView_
    extends MapLiveTrackerStatsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again; only the
     * first call adds children and binds fields.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier: init_ registers this view on it and onFinishInflate fires it, so
     * binding reaches only this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapLiveTrackerStatsView_(Context context) {
        super(context);
        // Registration must happen in the constructor, before inflation, so the notifier already
        // has a listener when onFinishInflate fires it.
        init_();
    }

    public MapLiveTrackerStatsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapLiveTrackerStatsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the layout's children become its children and
            // findViewById can reach them in the next step.
            inflate(getContext(), R.layout.view_map_live_tracker_stats, this);
            // Calls onViewChanged(this) on the listener registered by init_, which here is this
            // view, so fields are bound only after the children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this view's notifier current and returns the one it displaced.
        // Registration then lands on this view's notifier, and restoring the displaced one leaves
        // the previously current notifier as it was.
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
        // Unchecked cast: the caller's target type is not checked here, so a view of another type
        // fails with ClassCastException at the caller's assignment or cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is not under this view; such fields stay null, while
        // the click wiring below skips null views.
        txtDistance = ((TextView) hasViews.internalFindViewById(R.id.txtDistance));
        txtDistanceUnit = ((TextView) hasViews.internalFindViewById(R.id.txtDistanceUnit));
        txtDuration = ((TextView) hasViews.internalFindViewById(R.id.txtDuration));
        txtDurationUnit = ((TextView) hasViews.internalFindViewById(R.id.txtDurationUnit));
        txtSpeed = ((TextView) hasViews.internalFindViewById(R.id.txtSpeed));
        txtSpeedUnit = ((TextView) hasViews.internalFindViewById(R.id.txtSpeedUnit));
        txtCalories = ((TextView) hasViews.internalFindViewById(R.id.txtCalories));
        layMainStat = ((ViewGroup) hasViews.internalFindViewById(R.id.layMainStat));
        txtMainStat = ((TextView) hasViews.internalFindViewById(R.id.txtMainStat));
        txtMainStatUnit = ((TextView) hasViews.internalFindViewById(R.id.txtMainStatUnit));
        txtMainStatTitle = ((TextView) hasViews.internalFindViewById(R.id.txtMainStatTitle));
        imgMainStat = ((ImageView) hasViews.internalFindViewById(R.id.imgMainStat));
        // The four stat containers are only needed to attach tap handlers, so they stay local
        // rather than becoming fields.
        View view_map_live_tracker_layout_distance = hasViews.internalFindViewById(R.id.layDistance);
        View view_map_live_tracker_layout_duration = hasViews.internalFindViewById(R.id.layDuration);
        View view_map_live_tracker_layout_speed = hasViews.internalFindViewById(R.id.laySpeed);
        View view_map_live_tracker_layout_calories = hasViews.internalFindViewById(R.id.layCalories);
        if (view_map_live_tracker_layout_distance!= null) {
            view_map_live_tracker_layout_distance.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping the distance block makes distance the main stat; the duration, speed
                    // and calories blocks below follow the same pattern.
                    MapLiveTrackerStatsView_.this.setDistanceAsMainStat();
                }

            }
            );
        }
        if (view_map_live_tracker_layout_duration!= null) {
            view_map_live_tracker_layout_duration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerStatsView_.this.setDurationAsMainStat();
                }

            }
            );
        }
        if (view_map_live_tracker_layout_speed!= null) {
            view_map_live_tracker_layout_speed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerStatsView_.this.setSpeedAsMainStat();
                }

            }
            );
        }
        if (view_map_live_tracker_layout_calories!= null) {
            view_map_live_tracker_layout_calories.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerStatsView_.this.setCaloriesAsMainStat();
                }

            }
            );
        }
        if (layMainStat!= null) {
            layMainStat.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping the main stat area clears the choice instead of picking a stat.
                    MapLiveTrackerStatsView_.this.unsetMainStat();
                }

            }
            );
        }
    }

    @Override
    public void showLoader() {
        // On the main thread the parent's method runs at once. From any other thread it is posted
        // to the UI thread with zero delay, so the caller returns before the loader appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerStatsView_.super.showLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void hideLoader() {
        // Same thread check as showLoader: the loader is hidden directly on the main thread and
        // posted from any other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerStatsView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    /**
     * The event is final so the posted Runnable can capture it and hand it to the parent's
     * initStats on the UI thread.
     */
    @Subscribe
    public void initStats(final OnLiveTrackerStartedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initStats(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerStatsView_.super.initStats(event);
                }

            }
            , 0);
        }
    }

    /**
     * Stats updates may be delivered on any thread. Off the main thread each update is posted and
     * applied later, in the order the updates were posted, so the panel catches up once the UI
     * thread reaches them.
     */
    @Subscribe
    public void onLiveTrackerStatsUpdated(final LiveTrackerStatsUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLiveTrackerStatsUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerStatsView_.super.onLiveTrackerStatsUpdated(event);
                }

            }
            , 0);
        }
    }

}
