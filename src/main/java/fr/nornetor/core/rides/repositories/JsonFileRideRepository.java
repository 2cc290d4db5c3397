/*
 * Keeps rides in the JSON-file store named "rides". It gives the base class each ride's id as its
 * key and the ride's start point as its location.
 */
package fr.nornetor.core.rides.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.rides.Ride;

/**
 * Ride items as JSON in the app's files.
 */
public class JsonFileRideRepository extends JsonFileIdRepository<Ride> implements RideRepository {

    public JsonFileRideRepository(Context context) {
        super(context, "rides", Ride.class);
    }

    @Override
    protected long idOf(Ride item) {
        return item.id;
    }

    @Override
    protected GeoPoint pointOf(Ride item) {
        // A ride is placed by its start coordinates, not by its line, so a ride whose line crosses
        // an area but starts outside it is placed outside.
        return new GeoPoint(item.latitude, item.longitude);
    }
}
