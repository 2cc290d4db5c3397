package fr.nornetor.core.common.repositories.dbflow.converters;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import fr.nornetor.core.common.DateTimeList;

/**
 * A DateTimeList is stored in its own string form: ISO 8601 instants separated by commas.
 * Null stays null both ways.
 */
public class DateTimeListConverter extends TypeConverter<String, DateTimeList> {

    @Override
    public String getDBValue(DateTimeList model) {
        return model == null ? null : model.toString();
    }

    @Override
    public DateTimeList getModelValue(String data) {
        return DateTimeList.parse(data);
    }
}
