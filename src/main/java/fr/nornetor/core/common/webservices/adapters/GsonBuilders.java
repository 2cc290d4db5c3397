/*
 * Lazily builds one Gson shared by every caller and registers a Joda DateTime adapter on it. The
 * adapter writes the full ISO 8601 form and reads any ISO form back, keeping the offset found in
 * the text instead of converting to the device zone.
 */
package fr.nornetor.core.common.webservices.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * The app's shared Gson: the backend's payloads and the objects kept in the preferences go through
 * it. Joda DateTime values are ISO 8601 strings (their offset kept).
 */
public class GsonBuilders {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    private static Gson instance;

    // --- PUBLIC METHODS ---------------------------------------------------------------------------------------------------------------------------------------- //

    public static synchronized Gson getInstance() {
        // The method is synchronized, so two threads asking at once still get the same instance.
        if (instance == null) {
            // nullSafe wraps the adapter so a JSON null maps to a null DateTime and back without
            // reaching write or read.
            instance = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe())
                    .create();
        }
        return instance;
    }

    // --- ADAPTERS ---------------------------------------------------------------------------------------------------------------------------------------------- //

    /** Joda DateTime as an ISO 8601 string */
    static class DateTimeAdapter extends TypeAdapter<DateTime> {

        /**
         * withOffsetParsed makes the parsed DateTime carry the offset found in the string rather
         * than the default zone.
         */
        private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
        private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime();

        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            out.value(PRINTER.print(value));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            return PARSER.parseDateTime(in.nextString());
        }
    }
}
