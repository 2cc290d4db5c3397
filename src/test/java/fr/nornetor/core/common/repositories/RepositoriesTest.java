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

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.repositories.ReportRepository;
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

    private RepositoryModule module;

    @Before
    public void setUp() {
        module = new RepositoryModule(RuntimeEnvironment.getApplication());
    }

    private static Report report(double latitude, double longitude, String description) {
        Report report = new Report();
        report.latitude = latitude;
        report.longitude = longitude;
        report.description = description;
        report.address = "1 rue de Rivoli, Paris";
        report.reportTypeId = 3;
        return report;
    }

    private static List<Long> ids(List<Report> reports) {
        List<Long> ids = new ArrayList<>();
        for (Report report : reports) {
            ids.add(report.id);
        }
        return ids;
    }

    @Test
    public void reportsAreSavedFoundInBoundsAndForgottenOnceSent() {
        ReportRepository repository = module.provideReportRepository(module.provideReportTypeRepository());
        Report inside = report(48.85, 2.35, "Pothole");
        Report withoutDescription = report(48.86, 2.36, null);
        Report onNorthEdge = report(48.9, 2.35, "Edge");
        Report outside = report(49.5, 2.35, "Far");
        Report sent = report(48.87, 2.37, "Accepted");
        sent.created = new DateTime(2024, 5, 1, 8, 30);
        for (Report report : Arrays.asList(inside, withoutDescription, onNorthEdge, outside, sent)) {
            repository.save(report);
        }
        assertTrue(inside.id > 0 && withoutDescription.id > inside.id);

        // Strictly inside the bounds only; null bounds give nothing.
        Bounds paris = new Bounds(2.3, 2.4, 48.9, 48.8);
        assertEquals(Arrays.asList(inside.id, withoutDescription.id, sent.id), ids(repository.inBounds(paris)));
        assertTrue(repository.inBounds(null).isEmpty());

        // A saved report is read back whole; saving it again updates its row.
        Report loaded = repository.get(String.valueOf(sent.id));
        assertEquals(sent.created.getMillis(), loaded.created.getMillis());
        assertEquals("1 rue de Rivoli, Paris", loaded.address);
        loaded.description = "Accepted, fixed";
        repository.save(loaded);
        assertEquals("Accepted, fixed", repository.get(String.valueOf(sent.id)).description);
        assertNull(repository.get("9999"));

        // Reports not yet sent are the ones without created; one sent is forgotten (even with no description).
        assertEquals(Arrays.asList(inside.id, withoutDescription.id, onNorthEdge.id, outside.id), ids(repository.allNotSynced()));
        repository.removeNotSynced(report(48.86, 2.36, null));
        repository.removeNotSynced(inside);
        assertEquals(Arrays.asList(onNorthEdge.id, outside.id), ids(repository.allNotSynced()));
        assertEquals(Arrays.asList(sent.id), ids(repository.inBounds(paris)));
    }

    private static LocationEvent fix(double latitude, double longitude, long time, float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setSpeed(speed);
        return new LocationEvent(location);
    }

    @Test
    public void userTracesAreSavedAndForgottenOnceSent() {
        UserTraceRepository repository = module.provideUserTraceRepository();
        List<LocationEvent> ride = Arrays.asList(fix(48.85, 2.35, 1714545000000L, 4),
                fix(48.852, 2.352, 1714545060000L, 5), fix(48.855, 2.356, 1714545120000L, 6));
        UserTrace trace = new UserTrace(ride);
        trace.computedRouteId = "route-1";
        repository.save(trace);
        UserTrace sent = new UserTrace(ride);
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
        assertEquals(trace.datetimes.get(2).getMillis(), loaded.datetimes.get(2).getMillis());
        assertEquals(trace.endDateTime.getMillis(), loaded.endDateTime.getMillis());
        assertTrue(loaded.isValid());

        repository.removeNotSynced(loaded);
        assertTrue(repository.allNotSynced().isEmpty());
    }
}
