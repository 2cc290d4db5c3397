/*
 * Stores the user's favourite stations as JSON under the name "user_bike_stations", with
 * JsonFileIdRepository doing the storage.
 */
package fr.nornetor.core.bikestations.repositories;

import android.content.Context;

import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.common.repositories.JsonFileIdRepository;

/**
 * UserBikeStation items as JSON in the app's files.
 */
public class JsonFileUserBikeStationRepository extends JsonFileIdRepository<UserBikeStation> implements UserBikeStationRepository {

    public JsonFileUserBikeStationRepository(Context context) {
        super(context, "user_bike_stations", UserBikeStation.class);
    }

    @Override
    protected long idOf(UserBikeStation item) {
        // Items are keyed by the favourite's own id, not by idBikeStation, so lookups and removal
        // by id use the favourite's id rather than the station's.
        return item.id;
    }
}
