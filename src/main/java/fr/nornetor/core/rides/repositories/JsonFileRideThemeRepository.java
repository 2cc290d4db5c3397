/*
 * Keeps ride themes in the JSON-file store named "ride_themes"; the base class keys each theme by
 * the id field that idOf returns.
 */
package fr.nornetor.core.rides.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.rides.RideTheme;

/**
 * RideTheme items as JSON in the app's files.
 */
public class JsonFileRideThemeRepository extends JsonFileIdRepository<RideTheme> implements RideThemeRepository {

    public JsonFileRideThemeRepository(Context context) {
        super(context, "ride_themes", RideTheme.class);
    }

    @Override
    protected long idOf(RideTheme item) {
        return item.id;
    }
}
