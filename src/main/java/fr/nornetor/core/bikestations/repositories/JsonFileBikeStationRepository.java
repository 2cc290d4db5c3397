/*
 * Stores shared-bike stations as JSON under the name "bike_stations" through JsonFileIdRepository,
 * which holds the items. This class gives each station's id and position, and maps the string and
 * IdList lookups of BikeStationRepository onto the base class.
 */
package fr.nornetor.core.bikestations.repositories;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoPoint;

import java.util.List;

/**
 * BikeStation items as JSON in the app's files.
 */
public class JsonFileBikeStationRepository extends JsonFileIdRepository<BikeStation> implements BikeStationRepository {

    public JsonFileBikeStationRepository(Context context) {
        super(context, "bike_stations", BikeStation.class);
    }

    @Override
    protected long idOf(BikeStation item) {
        return item.id;
    }

    @Override
    protected GeoPoint pointOf(BikeStation item) {
        // The point is built from the station's latitude and longitude and handed to the base
        // class.
        return item.getPoint();
    }

    @Override
    public BikeStation get(String id) {
        // Parsed with Long.parseLong: "42" looks up id 42, and an id that is not decimal throws
        // NumberFormatException.
        return get(Long.parseLong(id));
    }

    @Override
    public List<BikeStation> get(IdList ids) {
        return getFromIds(ids);
    }
}
