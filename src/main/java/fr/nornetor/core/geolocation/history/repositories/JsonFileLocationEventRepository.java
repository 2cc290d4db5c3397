/*
 * Records ride fixes. addFromLocation converts a Location to a LocationEvent, adds it to an
 * in-memory list and appends it as one UTF-8 JSON line to repositories/location_events.jsonl under
 * the app's files directory. events() loads that list lazily from the file on first access, and it
 * then serves every read; clear empties both list and file. The public methods share the object's
 * lock, so appends and reads do not interleave. The enabled switch is only a stored preference,
 * and addFromLocation does not check it.
 */
package fr.nornetor.core.geolocation.history.repositories;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.webservices.adapters.GsonBuilders;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.utils.ExceptionsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Each event is one JSON line appended to a file of the app's files, so a fix costs one short
 * write however long the ride. The recording switch is the preference "location_events_enabled".
 */
public class JsonFileLocationEventRepository implements LocationEventRepository {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    private static final String PREFS_ENABLED = "location_events_enabled";

    // --- FIELDS ------------------------------------------------------------------------------------

    private final Context context;
    private final File file;
    private final Gson gson = GsonBuilders.getInstance();
    private List<LocationEvent> events;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public JsonFileLocationEventRepository(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.file = new File(new File(this.context.getFilesDir(), "repositories"), "location_events.jsonl");
    }

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public boolean isEnabled() {
        return Prefs.getBoolean(context, PREFS_ENABLED);
    }

    @Override
    public void enable() {
        Prefs.editBoolean(context, PREFS_ENABLED, true);
    }

    @Override
    public void disable() {
        Prefs.editBoolean(context, PREFS_ENABLED, false);
    }

    @Override
    public synchronized LocationEvent addFromLocation(Location location) {
        LocationEvent event = new LocationEvent(location);
        // events() runs before the append, so a first load reads the file without this line;
        // appending first would load the line and then add it a second time.
        events().add(event);
        File directory = file.getParentFile();
        try {
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            // The file is opened in append mode, and the trailing newline keeps one event per line
            // for events() to read.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(gson.toJson(event) + "\n");
            }
        } catch (IOException e) {
            // A failed write is reported, but the event stays in memory and is still returned, so
            // memory and file can differ.
            ExceptionsHandler.handle(e);
        }
        return event;
    }

    @Override
    public synchronized List<LocationEvent> all() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(events());
    }

    @Override
    public synchronized long count() {
        return events().size();
    }

    @Override
    public synchronized LocationEvent getFirst() {
        return events().isEmpty() ? null : events().get(0);
    }

    @Override
    public synchronized LocationEvent getLast() {
        return events().isEmpty() ? null : events().get(events().size() - 1);
    }

    @Override
    public synchronized void clear() {
        events = new ArrayList<>();
        // The list is emptied first; if deletion fails, the old lines are read back only by a new
        // instance's first load.
        if (file.exists() && !file.delete()) {
            ExceptionsHandler.handle(new IOException("Cannot delete " + file));
        }
    }

    private List<LocationEvent> events() {
        if (events == null) {
            events = new ArrayList<>();
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A line cut short by a crash is skipped.
                        try {
                            // A blank line parses to null and is dropped; a malformed line throws,
                            // is reported, and reading goes on with the next line.
                            LocationEvent event = gson.fromJson(line, LocationEvent.class);
                            if (event != null) {
                                events.add(event);
                            }
                        } catch (RuntimeException e) {
                            ExceptionsHandler.handle(e);
                        }
                    }
                } catch (IOException e) {
                    // A read error keeps the events parsed so far, and because events is no longer
                    // null the file is not read again.
                    ExceptionsHandler.handle(e);
                }
            }
        }
        return events;
    }
}
