/*
 * Checks how UserTrace is built from a list of LocationEvent fixes: geometry, speeds, distance,
 * duration, title and the three validity checks. It also checks how itinerary instructions,
 * addresses and bike profile names are rendered as English text. The fix helper lays fixes along
 * one meridian at a fixed step, so each distance in a test follows from how many steps separate
 * two fixes. The instruction tests build one ItinerarySection and read each instruction's heading
 * from the section's geometry at its index.
 */
package fr.nornetor.core.usertraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.utils.ItineraryBikeProfileUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;

/** Traces recorded from location fixes (live tracker, trace upload) and how instructions read (navigation). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class TraceAndInstructionRulesTest {

    /**
     * This is a local time, and the expected titles format the same DateTime, so the test does not
     * depend on the machine's time zone.
     */
    private static final long START = new DateTime(2026, 5, 1, 9, 30).getMillis();
    /** About 100.6 m of latitude. */
    private static final double STEP = 0.000905;

    /**
     * Fix n lies n*STEP north of 48.85, so fixes n steps apart are about n*100.6 m apart. Its
     * altitude of 30+n shows which fix ended up last, for example 33 for step 3. Its time is START
     * plus the given milliseconds.
     */
    private static LocationEvent fix(int step, long millisAfterStart, float metresPerSecond) {
        Location location = new Location("gps");
        location.setLatitude(48.85 + step * STEP);
        location.setLongitude(2.35);
        location.setAltitude(30 + step);
        location.setTime(START + millisAfterStart);
        location.setSpeed(metresPerSecond);
        return new LocationEvent(location);
    }

    @Test
    public void aTraceSumsItsFixesAndIsKeptOnlyWhenLongEnough() {
        UserTrace trace = new UserTrace(Arrays.asList(fix(0, 0, 5), fix(1, 30000, 2.5f), fix(2, 60000, 0), fix(3, 90500, 5)));
        assertEquals(4, trace.geometry.size());
        assertEquals(33, trace.geometry.get(3).getAltitude(), 0);
        // Speeds are stored in km/h: 5 m/s * 3.6 = 18 and 2.5 m/s * 3.6 = 9.
        assertEquals(Arrays.asList(18.0, 9.0, 0.0, 18.0), trace.speeds);   // km/h
        assertEquals(4, trace.datetimes.size());
        // the ~100.6 m steps are added, then the total is cut to whole metres
        assertEquals(301, trace.distance);
        // The span of 90500 ms is kept in whole seconds as 90, so the half second is dropped.
        assertEquals(90, trace.duration);
        DateTime start = new DateTime(START);
        // When both ends fall on the same day, the end shows only its time.
        assertEquals(start.toString("dd MMM HH:mm") + " - " + start.plusMillis(90500).toString("HH:mm"), trace.title);
        assertTrue(trace.isValid());
        assertFalse(trace.isSynced());

        // exactly 60 s is too short, one fix is not a line, and a short ride is not kept
        UserTrace minute = new UserTrace(Arrays.asList(fix(0, 0, 5), fix(3, 60000, 5)));
        // Fixes 0 and 3 are about 302 m apart and form a two-point line, so only the duration
        // fails: the 60 s limit is strict.
        assertTrue(minute.isValidDistance() && minute.isValidGeometry());
        assertFalse(minute.isValidDuration() || minute.isValid());
        UserTrace single = new UserTrace(Collections.singletonList(fix(0, 0, 5)));
        assertFalse(single.isValidGeometry() || single.isValid());
        // Both fixes are at step 0, so two minutes at one spot still give a distance of 0.
        UserTrace shortRide = new UserTrace(Arrays.asList(fix(0, 0, 5), fix(0, 120000, 0)));
        assertEquals(0, shortRide.distance);
        assertFalse(shortRide.isValidDistance() || shortRide.isValid());

        // fixes half a metre apart (walking pace) add up: ~150 m in 5 minutes is kept
        List<LocationEvent> slow = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            LocationEvent walk = fix(0, i * 1000L, 0.5f);
            // The fix position is replaced by one STEP/200 apart, about 0.503 m. The 299 gaps add
            // up to about 150.4 m, kept as 150, over 299 s.
            walk.location = new GeoPoint(48.85 + i * STEP / 200, 2.35);
            slow.add(walk);
        }
        UserTrace slowRide = new UserTrace(slow);
        assertEquals(150, slowRide.distance);
        assertTrue(slowRide.isValid());

        // a ride over midnight also shows the end's day
        UserTrace night = new UserTrace(Arrays.asList(fix(0, 0, 5), fix(3, 15 * 3600 * 1000L, 5)));
        // 09:30 plus 15 h is 00:30 on the next day, so the end carries its day as well as its
        // time.
        assertEquals(start.toString("dd MMM HH:mm") + " - " + start.plusHours(15).toString("dd MMM HH:mm"), night.title);
    }

    @Test
    public void instructionsReadAsActionHeadingAndRoad() {
        Context context = RuntimeEnvironment.getApplication();
        ItinerarySection section = new ItinerarySection();
        section.geometry.add(new GeoPoint(48.85, 2.35));
        section.geometry.add(new GeoPoint(48.85, 2.36));   // due east
        section.geometry.add(new GeoPoint(48.86, 2.36));   // then north
        ItineraryInstruction first = instruction("HEAD_ON", 0, "Rue de Rivoli");
        ItineraryInstruction turn = instruction("TURN_LEFT", 1, null);
        ItineraryInstruction roundabout = instruction("ROUNDABOUT_EXIT_2", 1, "Quai <Nord>");
        section.instructions = Arrays.asList(first, turn, roundabout);
        // Called for its effect before any instruction is formatted; its result is not used.
        section.getInstructions();

        // The first instruction sits at index 0, and the segment from point 0 to point 1 keeps the
        // latitude and grows the longitude, so it reads as east. The turn at index 1 heads from
        // point 1 to point 2, which is north.
        assertEquals("Head <b>east</b> onto <b>Rue de Rivoli</b>", ItineraryInstructionUtils.toReadableCardinalDirectionHtmlString(context, first));
        assertEquals("Head <b>north</b>", ItineraryInstructionUtils.toReadableCardinalDirectionHtmlString(context, turn));
        assertEquals("<b>Turn left</b>", ItineraryInstructionUtils.toReadableHtmlString(context, turn));
        // With a null road name the road part is the empty string, so the turn reads as its action
        // alone.
        assertEquals("", ItineraryInstructionUtils.getRoadName(context, turn));
        // The road name is HTML-escaped, so < and > become &lt; and &gt; inside the bold tags.
        assertEquals("<b>At the roundabout, take exit 2</b> onto <b>Quai &lt;Nord&gt;</b>", ItineraryInstructionUtils.toReadableHtmlString(context, roundabout));

        // the current location is named, other places by title then address
        assertEquals("My position", GeoAddress.currentLocation().getTitle(context));
        // With an empty title, getTitle falls back to the address set next.
        GeoAddress place = new GeoAddress("", 48.85, 2.35);
        place.setAddress("Rue de Rivoli");
        assertEquals("Rue de Rivoli", place.getTitle(context));

        // the settings chooser shows the profiles in the order of their codes
        String[] names = ItineraryBikeProfileUtils.toReadableStringArray(context);
        assertEquals(ItineraryBikeProfileUtils.values().size(), names.length);
        assertEquals(ItineraryBikeProfileUtils.toReadableString(context, "EXPERT"), names[ItineraryBikeProfileUtils.ordinal("EXPERT")]);
        // An unknown code gets the ordinal of MEDIAN, so the chooser still has a valid position.
        assertEquals("MEDIAN", ItineraryBikeProfileUtils.values().get(ItineraryBikeProfileUtils.ordinal("unknown")));
    }

    private static ItineraryInstruction instruction(String type, int indexInGeometry, String roadName) {
        ItineraryInstruction instruction = new ItineraryInstruction();
        instruction.type = type;
        instruction.indexInGeometry = indexInGeometry;
        instruction.roadName = roadName;
        return instruction;
    }
}
