/*
 * Floating map button that toggles live tracking through the injected LiveTrackerManager and
 * repaints itself from the manager's current state. A tap either stops a running tracker or starts
 * one, after a dialog call and an analytics click. Repainting is done by refresh, which the three
 * @Subscribe handlers call when tracking starts or stops or when navigation stops.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStoppedEvent;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.geoveloparis.R;

import javax.inject.Inject;

/**
 * View that handle the small button to start/stop live tracking
 *
 */
public class MapLiveTrackerView extends BaseFrameLayout {

    /**
     * Bound by the subclass's onViewChanged; refresh requires this field to be set.
     */
    protected FloatingActionButton fabLiveTracker;

    @Inject
    protected LiveTrackerManager liveTrackerManager;

    @Inject
    protected Analytics analytics;

    public MapLiveTrackerView(Context context) {
        super(context);
    }

    public MapLiveTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapLiveTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        // isInEditMode is true in a layout preview, where refresh would read the manager; in that
        // case the button keeps its layout defaults.
        if (!isInEditMode()) {
            refresh();
        }
    }

    protected void startOrStopLiveTracking() {
        // The tap itself does not repaint the button; its look changes only when refresh runs.
        if (liveTrackerManager.isStarted()) {
            liveTrackerManager.stop();
        } else {
            Dialogs.notifyUserTraceAvailable(uiContext, bus, analytics);
            analytics.click("LiveTrackerOnMap");
            liveTrackerManager.start();
        }
    }

    /**
     * A started tracker gives a red tint with the stop icon, otherwise a white tint with the
     * record icon, so the icon shows what the next tap will do.
     */
    public void refresh() {
        if (liveTrackerManager.isStarted()) {
            fabLiveTracker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.nornetor_red)));
            fabLiveTracker.setImageResource(R.drawable.ic_stop);
        } else {
            fabLiveTracker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.white)));
            fabLiveTracker.setImageResource(R.drawable.ic_fab_record);
        }
    }

    @Subscribe
    public void onLiveTrackerStarted(OnLiveTrackerStartedEvent event) {
        refresh();
    }

    @Subscribe
    public void onLiveTrackerStopped(OnLiveTrackerStoppedEvent event) {
        refresh();
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        refresh();
    }


}
