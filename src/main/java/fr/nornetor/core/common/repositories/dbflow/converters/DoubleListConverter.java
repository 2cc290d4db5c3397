package fr.nornetor.core.common.repositories.dbflow.converters;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import fr.nornetor.core.common.DoubleList;

/**
 * A DoubleList is stored in its own string form: the values separated by commas.
 * Null stays null both ways.
 */
public class DoubleListConverter extends TypeConverter<String, DoubleList> {

    @Override
    public String getDBValue(DoubleList model) {
        return model == null ? null : model.toString();
    }

    @Override
    public DoubleList getModelValue(String data) {
        return DoubleList.parse(data);
    }
}
