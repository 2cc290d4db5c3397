/*
 * Exercises each repository that RepositoryModule builds for the Robolectric application: saving
 * and reading back, bounds queries, the records not yet sent and their removal, recognition of the
 * user's places, and the search history. setUp() builds a fresh module before each test. The
 * persistence checks build a second module on the same application and expect it to read back what
 * the first one saved.
 */
package fr.nornetor.core.common.repositories;

import android.location.Location;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.nornetor.core.common.IdList;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.search.repositories.GeoAddressSearchHistoryRepository;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.injects.modules.RepositoryModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The repositories as RepositoryModule provides them: reports and user traces in the DBFlow
 * tables (on Robolectric's SQLite), the rest in JSON files.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    /**
     * A new module is built before each test by setUp().
     */
    private RepositoryModule module;

    @Before
    public void setUp() {
        module = new RepositoryModule(RuntimeEnvironment.getApplication());
    }

    /**
     * created is left unset, which is what makes the repository count a report as not sent. The
     * address and report type are fixed.
     */
    private static Report report(double latitude, double longitude, String description) {
        Report report = new Report();
        report.latitude = latitude;
        report.longitude = longitude;
        report.description = description;
        report.address = "1 rue de Rivoli, Paris";
        report.reportTypeId = 3;
        return report;
    }

    /**
     * The ids keep the order the repository returned.
     */
    private static List<Long> ids(List<Report> reports) {
        List<Long> ids = new ArrayList<>();
        for (Report report : reports) {
            ids.add(report.id);
        }
        return ids;
    }

    @Test
    public void reportsAreSavedFoundInBoundsAndForgottenOnceSent() {
        // The report repository is built together with the module's report type repository.
        ReportRepository repository = module.provideReportRepository(module.provideReportTypeRepository());
        Report inside = report(48.85, 2.35, "Pothole");
        Report withoutDescription = report(48.86, 2.36, null);
        Report onNorthEdge = report(48.9, 2.35, "Edge");
        Report outside = report(49.5, 2.35, "Far");
        Report sent = report(48.87, 2.37, "Accepted");
        // Setting created marks this report as already sent.
        sent.created = new DateTime(2024, 5, 1, 8, 30);
        for (Report report : Arrays.asList(inside, withoutDescription, onNorthEdge, outside, sent)) {
            repository.save(report);
        }
        // Saving assigns positive ids that grow in save order.
        assertTrue(inside.id > 0 && withoutDescription.id > inside.id);

        // Strictly inside the bounds only; null bounds give nothing.
        Bounds paris = new Bounds(2.3, 2.4, 48.9, 48.8);
        // The results follow save order. The sent report is still found by bounds, while those at
        // 48.9 and 49.5 are not.
        assertEquals(Arrays.asList(inside.id, withoutDescription.id, sent.id), ids(repository.inBounds(paris)));
        assertTrue(repository.inBounds(null).isEmpty());

        // A saved report is read back whole; saving it again updates its row.
        Report loaded = repository.get(String.valueOf(sent.id));
        // Times are compared as milliseconds, so only the instant has to survive the round trip.
        assertEquals(sent.created.getMillis(), loaded.created.getMillis());
        assertEquals("1 rue de Rivoli, Paris", loaded.address);
        loaded.description = "Accepted, fixed";
        repository.save(loaded);
        assertEquals("Accepted, fixed", repository.get(String.valueOf(sent.id)).description);
        // An id with no row gives null rather than an exception.
        assertNull(repository.get("9999"));

        // Reports not yet sent are the ones without created; one sent is forgotten (even with no description).
        assertEquals(Arrays.asList(inside.id, withoutDescription.id, onNorthEdge.id, outside.id), ids(repository.allNotSynced()));
        // This new report has no id but the same fields as withoutDescription, and the following
        // assertion shows that withoutDescription is removed.
        repository.removeNotSynced(report(48.86, 2.36, null));
        repository.removeNotSynced(inside);
        assertEquals(Arrays.asList(onNorthEdge.id, outside.id), ids(repository.allNotSynced()));
        // Only the sent report remains inside the bounds.
        assertEquals(Arrays.asList(sent.id), ids(repository.inBounds(paris)));
    }

    private static Location location(double latitude, double longitude, long time, float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setSpeed(speed);
        return location;
    }

    private static LocationEvent fix(double latitude, double longitude, long time, float speed) {
        return new LocationEvent(location(latitude, longitude, time, speed));
    }

    @Test
    public void userTracesAreSavedAndForgottenOnceSent() {
        UserTraceRepository repository = module.provideUserTraceRepository();
        // Three readings 60 s apart, which is why the duration expected below is 120.
        List<LocationEvent> ride = Arrays.asList(fix(48.85, 2.35, 1714545000000L, 4),
                fix(48.852, 2.352, 1714545060000L, 5), fix(48.855, 2.356, 1714545120000L, 6));
        UserTrace trace = new UserTrace(ride);
        trace.computedRouteId = "route-1";
        repository.save(trace);
        UserTrace sent = new UserTrace(ride);
        // created marks this trace as sent, so allNotSynced leaves it out.
        sent.created = new DateTime();
        repository.save(sent);

        List<UserTrace> notSynced = repository.allNotSynced();
        assertEquals(1, notSynced.size());
        UserTrace loaded = notSynced.get(0);
        assertEquals(trace.id, loaded.id);
        assertEquals(trace.title, loaded.title);
        assertEquals("route-1", loaded.computedRouteId);
        assertEquals(trace.distance, loaded.distance);
        assertEquals(120, loaded.duration);
        assertEquals(trace.geometry, loaded.geometry);
        assertEquals(trace.speeds, loaded.speeds);
        // The third timestamp is compared as milliseconds after the round trip.
        assertEquals(trace.datetimes.get(2).getMillis(), loaded.datetimes.get(2).getMillis());
        assertEquals(trace.endDateTime.getMillis(), loaded.endDateTime.getMillis());
        assertTrue(loaded.isValid());

        // After removal, no trace is left to send.
        repository.removeNotSynced(loaded);
        assertTrue(repository.allNotSynced().isEmpty());
    }

    private static BikeParking parking(long id, double latitude, double longitude) {
        BikeParking parking = new BikeParking();
        parking.id = id;
        parking.latitude = latitude;
        parking.longitude = longitude;
        return parking;
    }

    private static PoiCategory category(long id, long parentId) {
        PoiCategory category = new PoiCategory();
        category.id = id;
        category.parentId = parentId;
        return category;
    }

    @Test
    public void baseDataIsFilteredByBoundsAndOutlivesARestart() {
        BikeParkingRepository parkings = module.provideBikeParkingRepository();
        // Unlike reports, the parking at latitude 48.9 counts as inside the same bounds below.
        parkings.save(Arrays.asList(parking(1, 48.85, 2.35), parking(2, 48.9, 2.35), parking(3, 49.5, 2.35)));
        LocationEventRepository locationEvents = module.provideLocationEventRepository();
        // The repository is enabled before readings are added, and the enabled flag is checked
        // after the restart.
        locationEvents.enable();
        locationEvents.addFromLocation(location(48.85, 2.35, 1714545000000L, 4));
        locationEvents.addFromLocation(location(48.852, 2.352, 1714545060000L, 5));
        Poi poi = new Poi();
        poi.id = 7;
        // The POI belongs only to category 3, whose parent is category 1. Categories 1 and 2 have
        // parent 0.
        poi.categories = new IdList();
        poi.categories.add(3L);
        module.providePoiRepository().save(Arrays.asList(poi));
        module.providePoiCategoryRepository(module.providePoiRepository())
                .save(Arrays.asList(category(1, 0), category(2, 0), category(3, 1)));

        // A new module (the app restarted) reads the same data back.
        RepositoryModule restarted = new RepositoryModule(RuntimeEnvironment.getApplication());
        BikeParkingRepository parkingsAfterRestart = restarted.provideBikeParkingRepository();
        Bounds paris = new Bounds(2.3, 2.4, 48.9, 48.8);
        List<Long> inParis = new ArrayList<>();
        for (BikeParking parking : parkingsAfterRestart.inBounds(paris)) {
            inParis.add(parking.id);
        }
        // Parkings 1 and 2 come back in save order, read through the restarted module.
        assertEquals(Arrays.asList(1L, 2L), inParis);
        assertTrue(parkingsAfterRestart.inBounds(null).isEmpty());
        // get takes the id as a string.
        assertEquals(3, parkingsAfterRestart.get("3").id);

        // Only main categories holding a POI (here through their sub-category) are listed.
        List<PoiCategory> mainCategories = restarted.providePoiCategoryRepository(restarted.providePoiRepository()).getNonEmptyMainCategories();
        // Category 2 holds no POI, directly or through a sub-category, so only category 1 is
        // listed.
        assertEquals(1, mainCategories.size());
        assertEquals(1, mainCategories.get(0).id);

        // The fixes of a ride being recorded outlive the process, oldest first, until cleared.
        LocationEventRepository eventsAfterRestart = restarted.provideLocationEventRepository();
        assertTrue(eventsAfterRestart.isEnabled());
        assertEquals(2, eventsAfterRestart.count());
        // The last entry is the second reading, saved at the later time.
        assertEquals(1714545060000L, eventsAfterRestart.getLast().created.getMillis());
        assertEquals(48.85, eventsAfterRestart.getFirst().location.getLatitude(), 1e-9);
        eventsAfterRestart.clear();
        // Both a freshly provided repository and the cleared one report nothing left.
        assertEquals(0, restarted.provideLocationEventRepository().all().size() + eventsAfterRestart.count());
    }

    @Test
    public void userPlacesAreRecognizedNearTheirPoint() {
        UserPlaceRepository userPlaces = module.provideUserPlaceRepository();
        UserPlace home = new UserPlace();
        home.id = 11;
        home.type = UserPlaceType.HOME;
        home.latitude = 48.85;
        home.longitude = 2.35;
        UserPlace office = new UserPlace();
        office.id = 12;
        office.type = UserPlaceType.WORK;
        office.latitude = 48.87;
        office.longitude = 2.33;
        userPlaces.save(Arrays.asList(home, office));

        // Home and work are found by the type of each saved place.
        assertEquals(11, userPlaces.getHome().id);
        assertEquals(12, userPlaces.getWork().id);
        // About 11 m away: home; about 110 m away: nothing.
        assertEquals(11, userPlaces.recognize(new GeoAddress("", 48.8501, 2.35)).id);
        assertNull(userPlaces.recognize(new GeoAddress("", 48.851, 2.35)));
        // An address made from a user place is that place wherever it points; no location, no place.
        GeoAddress fromOffice = office.toGeoAddress();
        fromOffice.latitude = 40.0;
        // The office address is moved far from its point and still matches the office.
        assertEquals(12, userPlaces.recognize(fromOffice).id);
        // An empty address matches no place.
        assertNull(userPlaces.recognize(GeoAddress.getEmpty()));
    }

    /**
     * Each picked address shares one point, so only type, typeId and address tell the entries
     * apart.
     */
    private static GeoAddress picked(GeoAddress.Type type, String typeId, String address) {
        GeoAddress geoAddress = new GeoAddress(address, 48.85, 2.35);
        geoAddress.type = type;
        geoAddress.typeId = typeId;
        geoAddress.address = address;
        return geoAddress;
    }

    private static List<String> addresses(List<GeoAddress> geoAddresses) {
        List<String> addresses = new ArrayList<>();
        for (GeoAddress geoAddress : geoAddresses) {
            addresses.add(geoAddress.address);
        }
        return addresses;
    }

    @Test
    public void searchHistoryKeepsTheNewestFirstWithoutRepeats() {
        GeoAddressSearchHistoryRepository history = module.provideGeoAddressSearchHistoryRepository();
        history.add(picked(GeoAddress.Type.ADDRESS, null, "A"));
        history.add(picked(GeoAddress.Type.POI, "7", "P"));
        history.add(picked(GeoAddress.Type.RIDE, "1", "R"));
        history.add(picked(GeoAddress.Type.ADDRESS, null, "B"));
        // A is added a second time, after B.
        history.add(picked(GeoAddress.Type.ADDRESS, null, "A"));
        for (int i = 1; i <= 6; i++) {
            // Six stations are added, one more than the history keeps.
            history.add(picked(GeoAddress.Type.BIKE_STATION, String.valueOf(i), "S" + i));
        }

        // The repeated A moves to the front without a second copy. Rides and stations are kept in
        // their own lists, not in this one.
        assertEquals(Arrays.asList("A", "B", "P"), addresses(history.getGeoAddressesHistory()));
        assertEquals(Arrays.asList("R"), addresses(history.getRidesHistory()));
        // Stations are newest first, and the oldest, S1, is dropped once six have been added.
        assertEquals(Arrays.asList("S6", "S5", "S4", "S3", "S2"), addresses(history.getBikeStationsHistory()));
        // A new module reads the same address history back.
        assertEquals(Arrays.asList("A", "B", "P"), addresses(new RepositoryModule(RuntimeEnvironment.getApplication())
                .provideGeoAddressSearchHistoryRepository().getGeoAddressesHistory()));
    }
}
