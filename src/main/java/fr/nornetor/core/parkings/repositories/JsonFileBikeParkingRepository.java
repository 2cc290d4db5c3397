/*
 * Stores BikeParking items as JSON through JsonFileIdRepository, which gets each item's id and map
 * point, and adds a lookup by the id's decimal text.
 */
package fr.nornetor.core.parkings.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.parkings.BikeParking;

/**
 * BikeParking items as JSON in the app's files.
 */
public class JsonFileBikeParkingRepository extends JsonFileIdRepository<BikeParking> implements BikeParkingRepository {

    public JsonFileBikeParkingRepository(Context context) {
        super(context, "bike_parkings", BikeParking.class);
    }

    @Override
    protected long idOf(BikeParking item) {
        return item.id;
    }

    @Override
    protected GeoPoint pointOf(BikeParking item) {
        return item.getPoint();
    }

    @Override
    public BikeParking get(String id) {
        // The text must be a decimal long: "42" gives get(42L). Long.parseLong throws
        // NumberFormatException on null or on any other text.
        return get(Long.parseLong(id));
    }
}
