/*
 * Shows live ride statistics on the map and updates them from Otto bus events. A tracker-start
 * event displays a fresh LiveStats, and each stats-updated event displays the stats it carries.
 * displayStats keeps the last non-null stats and formats distance and duration into value and unit
 * labels. It shows speed and calories as whole numbers and fills an optional highlighted main
 * stat. The main-stat setters change the chosen stat and redisplay the cached stats, so the choice
 * applies without waiting for the next event.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.events.LiveTrackerStatsUpdatedEvent;
import fr.nornetor.core.activitytracker.events.OnLiveTrackerStartedEvent;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.navigation.LiveStats;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.StringsUtils;
import fr.nornetor.injects.base.BaseRelativeLayout;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapLiveTrackerStatsView extends BaseRelativeLayout {


    @Inject
    protected LiveTrackerManager liveTrackerManager;
    @Inject
    protected Analytics analytics;

    protected TextView txtDistance;
    protected TextView txtDistanceUnit;
    protected TextView txtDuration;
    protected TextView txtDurationUnit;
    protected TextView txtSpeed;
    protected TextView txtSpeedUnit;
    protected TextView txtCalories;
    protected TextView txtMainStat;
    protected TextView txtMainStatTitle;
    protected TextView txtMainStatUnit;
    protected ViewGroup layMainStat;
    protected ImageView imgMainStat;

    /**
     * Last non-null stats passed to displayStats, and null before any. The main-stat setters
     * redisplay from it.
     */
    protected LiveStats lastStats;
    /**
     * Null hides the main-stat panel; it is set only through the setters below.
     */
    protected MainStat mainStat;

    // =========================
    // Initialisation
    // =========================

    public MapLiveTrackerStatsView(Context context) {
        super(context);
    }

    public MapLiveTrackerStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapLiveTrackerStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // =========================
    // Statistiques
    // =========================

    @Subscribe
    public void initStats(OnLiveTrackerStartedEvent event) {
        // Resets the labels with a fresh LiveStats, so a new ride does not show the previous
        // ride's values.
        this.displayStats(new LiveStats());
    }

    @Subscribe
    public void onLiveTrackerStatsUpdated(LiveTrackerStatsUpdatedEvent event) {
        // Each update also replaces lastStats, so later main-stat changes show these values.
        this.displayStats(event.liveStats);
    }

    public void displayStats(LiveStats liveStats) {


        Logs.method(this, String.valueOf(liveStats));
        // Null input changes nothing: views and lastStats keep their previous values.
        if (liveStats != null) {

            this.lastStats = liveStats;

            // Distance
            String formattedDistance = Distances.format(liveStats.distance);
            // The result is used as a two-element array: index 0 is the value and index 1 is the
            // unit.
            String[] formattedDistanceSplitted = StringsUtils.splitDistanceValueAndLastUnit(formattedDistance);
            txtDistance.setText(formattedDistanceSplitted[0]);
            txtDistanceUnit.setText(formattedDistanceSplitted[1]);

            // Durée
            String formattedDuration = Durations.format(liveStats.duration, false);
            String[] formattedDurationSplitted = StringsUtils.splitDurationValueAndUnit(formattedDuration);
            txtDuration.setText(formattedDurationSplitted[0]);
            txtDurationUnit.setText(formattedDurationSplitted[1]);

            // Vitesse
            txtSpeed.setText(String.valueOf((int) liveStats.realSpeed));
            // Calories
            txtCalories.setText(String.valueOf((int) liveStats.calories));

            // Initialisation de la stat prncipale
            layMainStat.setVisibility(mainStat != null ? View.VISIBLE : View.GONE);

            // The cases reuse the strings already formatted above, so the main panel matches the
            // small labels exactly.
            if(mainStat != null) {
                switch (mainStat) {
                    case DISTANCE:
                        txtMainStat.setText(formattedDistanceSplitted[0]);
                        txtMainStatUnit.setText(formattedDistanceSplitted[1]);
                        txtMainStatTitle.setText(R.string.stats_traveled_distance);
                        imgMainStat.setImageResource(R.drawable.ic_distance_arrows);
                        break;

                    case DURATION:
                        txtMainStat.setText(formattedDurationSplitted[0]);
                        txtMainStatUnit.setText(formattedDurationSplitted[1]);
                        txtMainStatTitle.setText(R.string.stats_traveled_time);
                        imgMainStat.setImageResource(R.drawable.ic_timer);
                        break;

                    case SPEED:
                        // The int cast truncates toward zero: a realSpeed of 14.9 shows as "14".
                        txtMainStat.setText(String.valueOf((int) liveStats.realSpeed));
                        txtMainStatTitle.setText(R.string.common_speed);
                        // This icon comes from the core module's resources, not the app's.
                        imgMainStat.setImageResource(fr.nornetor.core.R.drawable.gv_ic_bike_profile_expert);
                        txtMainStatUnit.setText(R.string.stats_speed_unit);
                        break;

                    case CALORIES:
                        txtMainStat.setText(String.valueOf((int) liveStats.calories));
                        txtMainStatTitle.setText(R.string.stats_calories);
                        imgMainStat.setImageResource(R.drawable.ic_calories);
                        txtMainStatUnit.setText(R.string.stats_calories_unit);
                        break;
                }
            }
        }
    }

    public void setDistanceAsMainStat() {
        this.mainStat = MainStat.DISTANCE;
        // When lastStats is still null, displayStats returns at once, and the new choice only
        // shows on the next stats event.
        displayStats(this.lastStats);
    }

    public void setDurationAsMainStat() {
        this.mainStat = MainStat.DURATION;
        displayStats(this.lastStats);
    }

    public void setSpeedAsMainStat() {
        this.mainStat = MainStat.SPEED;
        displayStats(this.lastStats);
    }

    public void setCaloriesAsMainStat() {
        this.mainStat = MainStat.CALORIES;
        displayStats(this.lastStats);
    }

    public void unsetMainStat() {
        this.mainStat = null;
        // With cached stats this hides the main panel at once; without them it hides on the next
        // event.
        displayStats(this.lastStats);
    }

    @Override
    public void setVisibility(int visibility) {
        // The analytics view event is sent on every call, whatever the visibility value, including
        // GONE.
        super.setVisibility(visibility);
        analytics.view("LiveTracker");
    }

    // =========================
    // Types
    // =========================

    private enum MainStat {

        SPEED,
        CALORIES,
        DISTANCE,
        DURATION;
    }

}
