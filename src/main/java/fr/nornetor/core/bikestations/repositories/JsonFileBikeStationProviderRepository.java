/*
 * Stores shared-bike systems as JSON under the name "bike_station_providers", leaving reading,
 * writing and lookups to JsonFileIdRepository. idOf tells the base class which id each item is
 * stored under.
 */
package fr.nornetor.core.bikestations.repositories;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.common.repositories.JsonFileIdRepository;

/**
 * BikeStationProvider items as JSON in the app's files.
 */
public class JsonFileBikeStationProviderRepository extends JsonFileIdRepository<BikeStationProvider> implements BikeStationProviderRepository {

    public JsonFileBikeStationProviderRepository(Context context) {
        super(context, "bike_station_providers", BikeStationProvider.class);
    }

    @Override
    protected long idOf(BikeStationProvider item) {
        return item.id;
    }
}
