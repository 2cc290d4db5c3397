/*
 * Keeps ride sets in the JSON-file store named "ride_sets"; the base class keys each set by the id
 * field that idOf returns.
 */
package fr.nornetor.core.rides.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.rides.RideSet;

/**
 * RideSet items as JSON in the app's files.
 */
public class JsonFileRideSetRepository extends JsonFileIdRepository<RideSet> implements RideSetRepository {

    public JsonFileRideSetRepository(Context context) {
        super(context, "ride_sets", RideSet.class);
    }

    @Override
    protected long idOf(RideSet item) {
        return item.id;
    }
}
