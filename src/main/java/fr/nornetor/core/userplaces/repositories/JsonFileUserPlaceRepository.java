/*
 * Keeps user places in a JSON file named "user_places" through JsonFileIdRepository, keyed by each
 * place's id. On top of the stored items it adds home and work lookups by type. It also recognises
 * an address as a stored place: first through the address's own id link, then by the nearest place
 * within RECOGNITION_DISTANCE metres.
 */
package fr.nornetor.core.userplaces.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;

/**
 * UserPlace items as JSON in the app's files.
 */
public class JsonFileUserPlaceRepository extends JsonFileIdRepository<UserPlace> implements UserPlaceRepository {

    public JsonFileUserPlaceRepository(Context context) {
        super(context, "user_places", UserPlace.class);
    }

    @Override
    protected long idOf(UserPlace item) {
        // The key is the place's server id, so a place still at id 0 is keyed 0.
        return item.id;
    }

    /** Metres within which an address is taken for a user place. */
    public static final int RECOGNITION_DISTANCE = 30;

    /**
     * Returns the first item of that type in stored order, or null; a later one of the same type
     * is not reached.
     */
    private synchronized UserPlace getByType(UserPlaceType type) {
        for (UserPlace userPlace : items()) {
            if (userPlace.type == type) {
                return userPlace;
            }
        }
        return null;
    }

    @Override
    public UserPlace getHome() {
        return getByType(UserPlaceType.HOME);
    }

    @Override
    public UserPlace getWork() {
        return getByType(UserPlaceType.WORK);
    }

    @Override
    public synchronized UserPlace recognize(GeoAddress geoAddress) {
        if (geoAddress == null) {
            return null;
        }
        if (geoAddress.isFavorite() && geoAddress.typeId != null) {
            // An id that matches no stored place falls through to the distance check instead of
            // returning null.
            UserPlace userPlace = get(Long.parseLong(geoAddress.typeId));
            if (userPlace != null) {
                return userPlace;
            }
        }
        GeoPoint point = geoAddress.toGeoPoint();
        if (point == null) {
            return null;
        }
        UserPlace nearest = null;
        // The search starts at the limit and tests with <=, so it keeps only places within 30 m
        // and, on a tie, the later one. For example, places at 12 m and 25 m give the 12 m one,
        // while a single place at 31 m gives null.
        float nearestDistance = RECOGNITION_DISTANCE;
        for (UserPlace userPlace : items()) {
            float distance = point.distanceTo(userPlace.getPoint());
            if (distance <= nearestDistance) {
                nearest = userPlace;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
