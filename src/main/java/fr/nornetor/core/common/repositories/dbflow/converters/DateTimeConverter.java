/*
 * Converts DateTime fields to and from a text column through Joda's ISO formatters.
 */
package fr.nornetor.core.common.repositories.dbflow.converters;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Stores a DateTime as an ISO 8601 string that keeps its offset ("2024-05-01T08:30:00.000+02:00").
 * Null stays null both ways.
 */
public class DateTimeConverter extends TypeConverter<String, DateTime> {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime();
    /**
     * withOffsetParsed keeps the offset written in the text instead of converting it to the
     * default zone, so a value reads back with the offset it was stored with.
     */
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String getDBValue(DateTime model) {
        return model == null ? null : PRINTER.print(model);
    }

    @Override
    public DateTime getModelValue(String data) {
        // Text that is not in an ISO form makes parseDateTime throw.
        return data == null ? null : PARSER.parseDateTime(data);
    }
}
