/*
 * Stores GeoAgglo items through the JSON file repository base under the name "geo_agglos", handing
 * that base each item's numeric id field through idOf.
 */
package fr.nornetor.core.geoagglos.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.geoagglos.GeoAgglo;

/**
 * GeoAgglo items as JSON in the app's files.
 */
public class JsonFileGeoAggloRepository extends JsonFileIdRepository<GeoAgglo> implements GeoAggloRepository {

    public JsonFileGeoAggloRepository(Context context) {
        super(context, "geo_agglos", GeoAgglo.class);
    }

    @Override
    protected long idOf(GeoAgglo item) {
        return item.id;
    }
}
