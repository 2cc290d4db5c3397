/*
 * Checks the core utilities with English resources: distance and duration formatting and how they
 * split into value and unit, email validation, Prefs storage, and which AppFeature values the
 * resources list. It also checks how UserTraceUtils splits location events into traces at time
 * gaps, and the input dialog's callback. Each test builds its own inputs and reads only the
 * application context or an activity made through Robolectric.
 */
package fr.nornetor.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import fr.nornetor.Prefs;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.common.AppFeature;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class UtilsRulesTest {

    @Test
    public void distancesAndDurationsReadAsValueAndUnit() {
        // Below 1 km the value is rounded to whole metres: 0.2 gives 0 and 849.6 gives 850.
        assertEquals("0 m", Distances.format(0.2));
        assertEquals("850 m", Distances.format(849.6));
        // 999.7 rounds to 1000 m and so switches to km with one decimal.
        assertEquals("1.0 km", Distances.format(999.7));
        assertEquals("1.2 km", Distances.format(1234));
        // 9980 m is 9.98 km, which rounds up to 10, and from 10 km no decimal is shown, so 12600 m
        // gives 13.
        assertEquals("10 km", Distances.format(9980));
        assertEquals("13 km", Distances.format(12600));
        // Only the last unit is split off, leaving the number as its own part.
        assertArrayEquals(new String[]{"1.2", "km"}, StringsUtils.splitDistanceValueAndLastUnit(Distances.format(1234)));

        assertEquals("45 s", Durations.format(45));
        // 1559 s shows as 25 min, so leftover seconds are dropped rather than rounded up.
        assertEquals("25 min", Durations.format(25 * 60 + 59));
        // Minutes after the hour are zero-padded to two digits.
        assertEquals("1 h 05 min", Durations.format(3600 + 5 * 60));
        // With false, hours use the compact h:mm form followed by a single unit.
        assertEquals("2:00 h", Durations.format(7200, false));
        assertArrayEquals(new String[]{"1:05", "h"}, StringsUtils.splitDurationValueAndUnit(Durations.format(3900, false)));
        assertArrayEquals(new String[]{"25", "min"}, StringsUtils.splitDurationValueAndUnit(Durations.format(1500, false)));
    }

    @Test
    public void emailsMustHaveAUserADomainAndNoSpace() {
        assertTrue(Emails.isValid("jane.doe@mail.example"));
        assertFalse(Emails.isValid("jane.doe@"));
        assertFalse(Emails.isValid("jane doe@mail.example"));
        assertFalse(Emails.isValid("mail.example"));
        assertFalse(Emails.isValid(null));
    }

    /** What a screen keeps in the preferences as JSON */
    static class Place {
        String title;
        double latitude;
        DateTime created;
    }

    @Test
    public void prefsKeepObjectsAndReadDefaultsForUnwrittenKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never written reads as null rather than as an empty object.
        assertNull(Prefs.getObject(context, "user_home_address", Place.class));

        Place place = new Place();
        place.title = "Home";
        place.latitude = 48.8566;
        place.created = new DateTime(2024, 5, 3, 10, 30, DateTimeZone.forOffsetHours(2));
        Prefs.editObject(context, "user_home_address", place);
        Place read = Prefs.getObject(context, "user_home_address", Place.class);
        assertEquals("Home", read.title);
        assertEquals(48.8566, read.latitude, 0);
        // Only instants are compared, because the DateTime read back may carry another zone than
        // +02:00.
        assertEquals(place.created.getMillis(), read.created.getMillis());

        // a layer the map screen shows by default, and a flag off until written
        assertTrue(Prefs.getBoolean(context, "show_facilities"));
        assertFalse(Prefs.getBoolean(context, "is_developer"));
        Prefs.editBoolean(context, "show_facilities", false);
        assertFalse(Prefs.getBoolean(context, "show_facilities"));
        // An unwritten string reads as "", and unset returns the key to that same value.
        assertEquals("", Prefs.getString(context, "navigation_last_itinerary_id"));
        Prefs.editString(context, "navigation_last_itinerary_id", "42");
        Prefs.unset(context, "navigation_last_itinerary_id");
        assertEquals("", Prefs.getString(context, "navigation_last_itinerary_id"));
    }

    @Test
    public void featuresAreTheOnesListedInTheResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Availability follows the feature list in the resources.
        assertTrue(AppFeature.BSS.isAvailable(context));
        assertTrue(AppFeature.ACCOUNT_SSO_FACEBOOK.isAvailable(context));
        assertFalse(AppFeature.ACCOUNT_SSO_GOOGLE.isAvailable(context));
        assertFalse(AppFeature.ACCOUNT_SSO_TWITTER.isAvailable(context));
    }

    @Test
    public void locationEventsSplitIntoTracesAtGapsOfMoreThanTenMinutes() {
        DateTime start = new DateTime(2024, 5, 3, 10, 0);
        // The gaps are 30, 30, 600 and 661 s. A gap of exactly 600 s stays in the same trace and
        // 661 s starts a new one, giving 4 fixes over 0 to 660 s, then 1 fix.
        int[] secondsFromStart = {0, 30, 60, 60 + 10 * 60, 20 * 60 + 61};
        List<LocationEvent> events = new ArrayList<>();
        for (int i = 0; i < secondsFromStart.length; i++) {
            LocationEvent event = new LocationEvent();
            event.created = start.plusSeconds(secondsFromStart[i]);
            event.location = new GeoPoint(48.85 + i * 0.001, 2.35);
            events.add(event);
        }
        List<UserTrace> traces = UserTraceUtils.fromLocationEvents(events);
        assertEquals(2, traces.size());
        assertEquals(4, traces.get(0).geometry.size());
        assertEquals(660, traces.get(0).duration);
        assertEquals(1, traces.get(1).geometry.size());
        // No events give no traces, not one empty trace.
        assertTrue(UserTraceUtils.fromLocationEvents(new ArrayList<LocationEvent>()).isEmpty());
    }

    @Test
    public void inputDialogGivesWhatWasTyped() {
        // The dialog needs a created and resumed activity to be shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] validated = {null};
        MaterialDialog dialog = Dialogs.input(activity, "Title", "old", "Ok", new Dialogs.DialogInputListener() {
            @Override
            public void onInputValidated(String input) {
                validated[0] = input;
            }
        });
        assertEquals("old", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Bike shed");
        // The click's callback is posted to the main looper, so the looper is run before the typed
        // text is checked.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bike shed", validated[0]);
        // Pressing the positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
