/*
 * Adds up the user's rides from two sources and shows the totals. One source is the traces that
 * the repository still holds as not synced. The other is the lines of the
 * user_traces_valid_and_uploaded preference whose ending carries points, distance and duration.
 * Both sources add to the same ride count, distance and duration, and each appends a "title :
 * distance" line to the list. Speed and calories are derived from those totals once both loops are
 * done.
 */
package fr.nornetor.views.stats;

import android.widget.TextView;

import fr.nornetor.Prefs;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.geoveloparis.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The user's statistics: the rides recorded on this device, those already sent (the list of
 * uploaded traces the app keeps) and those waiting to be sent, with their total distance and time,
 * average speed and calories.
 */
@EFragment(R.layout.frg_stats)
public class StatsFragment extends BaseFragment implements Titlable {

    // --- CONSTANTS -------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The end of a line of the uploaded traces' list: "title (Npts, Dm, Ss)" */
    private static final Pattern UPLOADED_TRACE = Pattern.compile("\\((\\d+)pts, (-?\\d+)m, (-?\\d+)s\\)$");

    /** The calories the live tracker counts for an hour of ride */
    private static final double CALORIES_PER_HOUR = 450.0;

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected UserTraceRepository userTraceRepository;

    @ViewById protected TextView txtStatsRides;
    @ViewById protected TextView txtStatsDistance;
    @ViewById protected TextView txtStatsDuration;
    @ViewById protected TextView txtStatsSpeed;
    @ViewById protected TextView txtStatsCalories;
    @ViewById protected TextView txtStatsList;

    @Override
    public String getTitle() {
        return appContext.getString(R.string.stats);
    }

    // --- UI --------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @AfterViews
    public void init() {
        int rides = 0;
        long distance = 0;
        long duration = 0;
        StringBuilder list = new StringBuilder();

        for (UserTrace userTrace : userTraceRepository.allNotSynced()) {
            rides++;
            distance += userTrace.distance;
            duration += userTrace.duration;
            list.append(userTrace.title).append(" : ").append(Distances.format(userTrace.distance)).append('\n');
        }
        for (String line : Prefs.getString(appContext, "user_traces_valid_and_uploaded").split("\n")) {
            // Example: the line "Morning ride (120pts, 5400m, 1200s)" matches with 5400 as its
            // distance, 1200 as its duration and "Morning ride" as its title; lines without that
            // ending, including the single empty line of an empty preference, are skipped.
            Matcher matcher = UPLOADED_TRACE.matcher(line.trim());
            if (matcher.find()) {
                rides++;
                // The pattern admits a minus sign, so a negative value is parsed and subtracts
                // from the totals.
                long lineDistance = Long.parseLong(matcher.group(2));
                distance += lineDistance;
                duration += Long.parseLong(matcher.group(3));
                list.append(line.substring(0, matcher.start()).trim()).append(" : ").append(Distances.format(lineDistance)).append('\n');
            }
        }

        txtStatsRides.setText(appContext.getString(R.string.stats_rides) + ": " + rides);
        txtStatsDistance.setText(appContext.getString(R.string.stats_traveled_distance) + ": " + Distances.format(distance));
        txtStatsDuration.setText(appContext.getString(R.string.stats_traveled_time) + ": " + Durations.format(duration));
        // Distance over duration, read as metres per second, times 3.6 gives km/h: 5400 m in 1200
        // s is 4.5 m/s, shown as 16.2. A zero total duration shows 0 and avoids dividing by zero.
        double speed = duration > 0 ? distance / (double) duration * 3.6 : 0;
        txtStatsSpeed.setText(appContext.getString(R.string.account_average_speed) + ": " + String.format(Locale.getDefault(), "%.1f", speed) + " " + appContext.getString(R.string.stats_speed_unit));
        // A flat rate per hour: 1200 s is a third of an hour, so 450 / 3 gives 150 calories,
        // truncated to a whole number.
        txtStatsCalories.setText(appContext.getString(R.string.stats_calories) + ": " + (int) (CALORIES_PER_HOUR * duration / 3600.0));
        // Trimming drops the list's last newline, and with no ride at all a message replaces the
        // empty list.
        txtStatsList.setText(rides == 0 ? appContext.getString(R.string.stats_no_ride) : list.toString().trim());
    }
}
