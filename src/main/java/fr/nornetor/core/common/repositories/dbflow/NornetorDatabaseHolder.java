/*
 * Gathers for DBFlow the converters that turn the app's own field types into storable values,
 * along with the database definition and its tables.
 */
package fr.nornetor.core.common.repositories.dbflow;

import com.raizlabs.android.dbflow.config.DatabaseHolder;

import fr.nornetor.core.common.DateTimeList;
import fr.nornetor.core.common.DoubleList;
import fr.nornetor.core.common.repositories.dbflow.converters.DateTimeConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.DateTimeListConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.DoubleListConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.GeoLineStringConverter;
import fr.nornetor.core.engine.GeoLineString;

import org.joda.time.DateTime;

/**
 * Registers the app's type converters (by model field type) and its database, which registers the
 * tables' adapters. Handed to FlowManager.init (see RepositoryModule).
 */
public final class NornetorDatabaseHolder extends DatabaseHolder {

    /**
     * Converters are keyed by the class of the model field, so any field of one of these four
     * types is stored through its converter's string form.
     */
    public NornetorDatabaseHolder() {
        typeConverters.put(DateTime.class, new DateTimeConverter());
        typeConverters.put(DateTimeList.class, new DateTimeListConverter());
        typeConverters.put(DoubleList.class, new DoubleListConverter());
        typeConverters.put(GeoLineString.class, new GeoLineStringConverter());
        // The instance is not kept, because its constructor already registers each table adapter
        // with this holder.
        new NornetorDatabase(this);
    }
}
