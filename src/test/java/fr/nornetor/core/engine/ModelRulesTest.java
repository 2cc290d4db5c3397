/*
 * Checks the value types under the map, itinerary, tracker and places features by building small
 * hand-made instances and asserting on what their methods return. The tests cover great-circle
 * distances in metres, bounding boxes, itinerary helpers, the request builder's refusals, the text
 * forms that lists are stored in, addresses and favourites, and the weather JSON parser. Each test
 * builds its own objects, so no state is shared between tests. The helpers at the end build bare
 * sections and instructions, so itinerary tests set only the fields the helpers read.
 */
package fr.nornetor.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.nornetor.core.common.DateTimeList;
import fr.nornetor.core.common.DoubleList;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.ItinerarySectionBikeDetails;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.nornetor.core.weather.JSONWeatherParser;
import fr.nornetor.core.weather.model.Weather;

/** The rules of the data classes that the map, itinerary, tracker and places features rest on. */
public class ModelRulesTest {

    /**
     * The expected values come from a sphere of mean radius near 6371 km, where one degree of arc
     * is 111195 m. The deltas allow for rounding only.
     */
    @Test
    public void distanceIsTheGreatCircleLengthInMetres() {
        // one degree of latitude is 111.195 km on the mean earth sphere
        assertEquals(111195, new GeoPoint(48, 2).distanceTo(new GeoPoint(49, 2)), 1);
        // one degree of longitude at 60°N is about half as long
        assertEquals(55597, new GeoPoint(60, 10).distanceTo(new GeoPoint(60, 11)), 5);
        // A short pair inside one city tests symmetry and a distance near 1.3 km, where rounding
        // errors in the formula would show.
        GeoPoint hotelDeVille = new GeoPoint(48.8566, 2.3522), bastille = new GeoPoint(48.8532, 2.3692);
        assertEquals(hotelDeVille.distanceTo(bastille), bastille.distanceTo(hotelDeVille), 1e-3);
        assertEquals(1301, hotelDeVille.distanceTo(bastille), 5);
        // A point's distance to itself must be exactly zero, not a tiny rounding residue, so the
        // delta is 0.
        assertEquals(0, bastille.distanceTo(bastille), 0);
    }

    @Test
    public void boundsHoldTheirPointsAndGrowForDisplay() {
        // Each point holds a different extreme, or the middle value, so every edge of the box
        // comes from a different input.
        GeoPoint a = new GeoPoint(48.85, 2.30), b = new GeoPoint(48.87, 2.40), c = new GeoPoint(48.86, 2.35);
        Bounds bounds = new Bounds(Arrays.asList(a, b, c));
        assertEquals(48.87, bounds.north, 0);
        assertEquals(48.85, bounds.south, 0);
        assertEquals(2.40, bounds.east, 0);
        assertEquals(2.30, bounds.west, 0);
        assertTrue(bounds.contains(c) && bounds.contains(a));
        assertFalse(bounds.contains(new GeoPoint(48.88, 2.35)));
        assertFalse(bounds.contains(new GeoPoint(48.86, 2.29)));
        // The centre is the midpoint of each axis: (48.85 + 48.87) / 2 = 48.86 and (2.30 + 2.40) /
        // 2 = 2.35.
        assertEquals(48.86, bounds.getCenter().getLatitude(), 1e-9);
        assertEquals(2.35, bounds.getCenter().getLongitude(), 1e-9);

        // With a latitude span of 0.02 and a longitude span of 0.10, north moves up by 0.004 to
        // 48.874 and west moves out by 0.02 to 2.28, which is 20% of each span. Only these two
        // edges are asserted.
        Bounds display = bounds.expandToDisplay();
        assertTrue(display.contains(bounds) && !bounds.contains(display));
        assertEquals(48.874, display.north, 1e-9);
        assertEquals(2.28, display.west, 1e-9);

        // a square of 2 x 1000 m around the point
        Bounds around = Bounds.fromGeoPoint(c, 1000);
        // One thousandth of a degree of latitude is about 111 m, so 0.008 is about 890 m, inside
        // the 1000 m half-side.
        assertTrue(around.contains(new GeoPoint(48.86 + 0.0080, 2.35)));   // ~890 m north
        assertFalse(around.contains(new GeoPoint(48.86 + 0.0100, 2.35)));  // ~1110 m north
        // East offsets are scaled by cos(48.86°) ≈ 0.658, so 0.013 degrees is 0.013 × 111195 ×
        // 0.658 ≈ 951 m.
        assertTrue(around.contains(new GeoPoint(48.86, 2.35 + 0.0130)));   // ~950 m east
        assertFalse(around.contains(new GeoPoint(48.86, 2.35 + 0.0150)));  // ~1100 m east
        // South to north must measure twice the given radius, so the box reaches 1000 m on each
        // side of the point rather than 1000 m across.
        assertEquals(2000, new GeoPoint(around.south, 2.35).distanceTo(new GeoPoint(around.north, 2.35)), 1);
    }

    @Test
    public void itineraryTellsItsEndsStepsSettingsAndInstructions() {
        Itinerary itinerary = new Itinerary();
        // With three waypoints, the first is the departure, the last is the arrival and the one
        // between them is the only step.
        itinerary.waypoints = Arrays.asList(new Waypoint("A", 48.85, 2.35), new Waypoint("B", 48.86, 2.36), new Waypoint("C", 48.87, 2.37));
        assertEquals("A", itinerary.getDeparture().title);
        assertEquals("C", itinerary.getArrival().title);
        assertEquals(1, itinerary.getSteps().size());
        assertEquals("B", itinerary.getSteps().get(0).title);

        // walking only: defaults
        ItinerarySection walk = section("PEDESTRIAN", null, instruction("HEAD_ON"), instruction("TURN_LEFT"));
        itinerary.sections = Collections.singletonList(walk);
        // With no bike section, the helpers fall back to REGULAR, MEDIAN and 5 as the bike type,
        // profile and speed.
        assertEquals("REGULAR", ItineraryUtils.getBikeType(itinerary));
        assertEquals("MEDIAN", ItineraryUtils.getBikeProfile(itinerary));
        assertEquals(5, ItineraryUtils.getBikeAverageSpeed(itinerary));

        // walk, shared bike, walk: the bike section's settings, each mode once
        ItinerarySectionBikeDetails details = new ItinerarySectionBikeDetails();
        details.bikeType = "SHARED";
        details.profile = "EXPERT";
        details.averageSpeed = 18;
        ItinerarySection ride = section("BIKE", details, instruction("HEAD_ON"), instruction("ROUNDABOUT_EXIT_2"));
        ItinerarySection walkAgain = section("PEDESTRIAN", null, instruction("REACHED_YOUR_DESTINATION"));
        // The bike settings come from the one section that has bike details. The walking sections
        // on either side must not override them.
        itinerary.sections = Arrays.asList(walk, ride, walkAgain);
        assertEquals("SHARED", ItineraryUtils.getBikeType(itinerary));
        assertEquals("EXPERT", ItineraryUtils.getBikeProfile(itinerary));
        assertEquals(18, ItineraryUtils.getBikeAverageSpeed(itinerary));
        // Modes are listed in order of first appearance, each once, so PEDESTRIAN is not listed a
        // second time for the last walk.
        assertEquals(Arrays.asList("PEDESTRIAN", "BIKE"), ItineraryUtils.getTransportModes(itinerary));

        List<ItineraryInstruction> all = ItineraryUtils.getAllSectionsInstructions(itinerary);
        // Instructions are flattened in section order: 2 + 2 + 1 = 5. Index 3 is the ride's second
        // instruction.
        assertEquals(5, all.size());
        assertEquals("ROUNDABOUT_EXIT_2", all.get(3).type);
        // Each flattened instruction must point back to the section it came from, the same
        // instance and not a copy.
        assertSame(ride, all.get(3).section);
        assertSame(walkAgain, all.get(4).section);

        assertTrue(ItineraryInstructionTypeUtils.isRoundAbout(all.get(3).type));
        // The exit number is taken from the type's trailing number. Types that are not roundabouts
        // yield 0.
        assertEquals(2, ItineraryInstructionTypeUtils.getRoundAboutExitNumber(all.get(3).type));
        assertFalse(ItineraryInstructionTypeUtils.isRoundAbout("TURN_LEFT"));
        assertEquals(0, ItineraryInstructionTypeUtils.getRoundAboutExitNumber("TURN_LEFT"));
    }

    @Test
    public void anItineraryRequestNeedsTwoWaypointsAndAMode() throws RequestBuidlerException {
        Waypoint from = new Waypoint("A", 48.85, 2.35), to = new Waypoint("B", 48.86, 2.36);
        List<String> bike = Collections.singletonList("BIKE");
        // Three refusals: only one waypoint, a null second waypoint, and an empty list of
        // transport modes.
        assertRefused(new ItineraryRequest.Builder().waypoints(Collections.singletonList(from)).transportModes(bike));
        assertRefused(new ItineraryRequest.Builder().waypoints(Arrays.asList(from, null)).transportModes(bike));
        assertRefused(new ItineraryRequest.Builder().waypoints(Arrays.asList(from, to)).transportModes(Collections.<String>emptyList()));

        ItineraryRequest request = new ItineraryRequest.Builder().waypoints(Arrays.asList(from, to)).transportModes(bike)
                .bikeAverageSpeed(15).bikeType("SHARED").bikeProfile("BEGINNER").build();
        assertEquals(2, request.waypoints.size());
        assertEquals(Integer.valueOf(15), request.bikeAverageSpeed);
        assertEquals("SHARED", request.bikeType);
        // Bike settings that are never set stay null rather than taking a default value.
        assertNull(new ItineraryRequest.Builder().waypoints(Arrays.asList(from, to)).transportModes(bike).build().bikeAverageSpeed);
    }

    @Test
    public void storedStringFormsReadBackTheSameValues() {
        GeoLineString line = new GeoLineString();
        line.add(new GeoPoint(48.8566, 2.3522, 35.5));
        line.add(new GeoPoint(-33.9, -70.25));
        // The text form from toString must parse back into an equal line, including an altitude on
        // one point and none on the other.
        GeoLineString readLine = GeoLineString.parse(line.toString());
        assertEquals(line, readLine);
        assertEquals(35.5, readLine.get(0).getAltitude(), 0);
        // An empty string parses to an empty line, while null parses to null.
        assertEquals(0, GeoLineString.parse("").size());
        assertNull(GeoLineString.parse(null));

        DoubleList speeds = new DoubleList();
        speeds.add(12.5);
        speeds.add(0.0);
        assertEquals(speeds, DoubleList.parse(speeds.toString()));

        DateTimeList times = new DateTimeList();
        times.add(new DateTime(2026, 12, 17, 8, 30, 15, 250, DateTimeZone.forOffsetHours(1)));
        times.add(new DateTime(2026, 12, 17, 8, 31, DateTimeZone.UTC));
        // Times are compared as instants in milliseconds, because the parsed values may come back
        // in another zone than the +1 h offset they were written with. The 250 ms part must
        // survive the round trip.
        DateTimeList readTimes = DateTimeList.parse(times.toString());
        assertEquals(2, readTimes.size());
        assertEquals(times.get(0).getMillis(), readTimes.get(0).getMillis());
        assertEquals(times.get(1).getMillis(), readTimes.get(1).getMillis());

        // Ids are comma-separated longs with no spaces. Writing them out gives back the same
        // string, and asArray keeps their order.
        IdList ids = IdList.parse("3,101,7");
        assertEquals(Arrays.asList(3L, 101L, 7L), ids);
        assertEquals("3,101,7", ids.toString());
        assertEquals(101L, ids.asArray()[1]);
    }

    @Test
    public void addressesKnowWhatTheyStandFor() {
        // The current-location address counts as valid, while the empty one does not.
        GeoAddress current = GeoAddress.currentLocation(), empty = GeoAddress.getEmpty();
        assertTrue(current.isValid() && current.isCurrentLocation());
        assertFalse(empty.isValid());
        GeoAddress text = new GeoAddress();
        text.setAddress("Rue de Rivoli, Paris");
        // Text with no coordinates is not valid, so an address needs a geolocation to be valid.
        assertTrue(text.hasAddress() && !text.hasGeoLocation() && !text.isValid());
        GeoAddress point = new GeoAddress(new GeoPoint(48.85, 2.35));
        // A point with no address text needs reverse geocoding. Setting its text removes that
        // need.
        assertTrue(point.isValid() && point.needReverseGeocoding(null));
        point.setAddress("Quai de l'Hôtel de Ville");
        assertFalse(point.needReverseGeocoding(null));

        // a user's place becomes a favourite address and back, keeping its kind and id
        UserPlace home = new UserPlace();
        home.id = 7;
        home.type = UserPlaceType.HOME;
        home.title = "Home";
        home.latitude = 48.85;
        home.longitude = 2.35;
        // The HOME type makes the converted address both home and favourite. The id and type
        // survive the trip back.
        GeoAddress homeAddress = home.toGeoAddress();
        assertTrue(homeAddress.isHome() && homeAddress.isFavorite() && !homeAddress.isWork());
        UserPlace back = UserPlace.fromGeoAddress(homeAddress);
        assertEquals(7, back.id);
        assertEquals(UserPlaceType.HOME, back.type);
        assertEquals(48.85, back.latitude, 0);
        // any other address makes a new favourite
        UserPlace other = UserPlace.fromGeoAddress(point);
        assertEquals(0, other.id);
        assertEquals(UserPlaceType.OTHER, other.type);
    }

    @Test
    public void weatherAnswersAreReadInTimeOrder() throws Exception {
        // The second entry has no temperature and is still accepted, so temperature is optional.
        // The entries come back in input order.
        List<Weather> weathers = JSONWeatherParser.getWeather("[{\"time\":1797494400,\"currentCondition\":{\"condition\":\"clear\",\"icon\":\"http://127.0.0.1/clear.png\",\"temperature\":6.5}},"
                + "{\"time\":1797505200,\"currentCondition\":{\"condition\":\"rain\",\"icon\":\"http://127.0.0.1/rain.png\"}}]");
        assertEquals(2, weathers.size());
        assertEquals("http://127.0.0.1/clear.png", weathers.get(0).currentCondition.getIcon());
        assertEquals(6.5, weathers.get(0).currentCondition.temperature, 0);
        assertEquals("http://127.0.0.1/rain.png", weathers.get(1).currentCondition.getIcon());
        try {
            // An entry without currentCondition makes the parser throw JSONException rather than
            // skip that entry.
            JSONWeatherParser.getWeather("[{\"time\":1}]");
            fail("a forecast without condition is refused");
        } catch (org.json.JSONException expected) {
        }
    }

    /**
     * Passes only when build throws RequestBuidlerException. Other exceptions propagate and fail
     * the test.
     */
    private static void assertRefused(ItineraryRequest.Builder builder) {
        try {
            builder.build();
            fail("built an incomplete request");
        } catch (RequestBuidlerException expected) {
        }
    }

    /**
     * The varargs array is wrapped by Arrays.asList, so the instructions keep the order they are
     * given in.
     */
    private static ItinerarySection section(String mode, ItinerarySectionBikeDetails details, ItineraryInstruction... instructions) {
        ItinerarySection section = new ItinerarySection();
        section.transportMode = mode;
        section.bikeDetails = details;
        section.instructions = Arrays.asList(instructions);
        return section;
    }

    private static ItineraryInstruction instruction(String type) {
        ItineraryInstruction instruction = new ItineraryInstruction();
        instruction.type = type;
        return instruction;
    }
}
