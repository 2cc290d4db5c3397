package fr.nornetor.core.common.repositories.dbflow.converters;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import fr.nornetor.core.engine.GeoLineString;

/**
 * A GeoLineString is stored in its own string form: "lat,lon,alt;lat,lon,alt;...".
 * Null stays null both ways.
 */
public class GeoLineStringConverter extends TypeConverter<String, GeoLineString> {

    @Override
    public String getDBValue(GeoLineString model) {
        return model == null ? null : model.toString();
    }

    @Override
    public GeoLineString getModelValue(String data) {
        return GeoLineString.parse(data);
    }
}
