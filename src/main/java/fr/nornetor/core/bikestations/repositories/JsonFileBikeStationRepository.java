package fr.nornetor.core.bikestations.repositories;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.common.IdList;
import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        return item.getPoint();
    }

    @Override
    public BikeStation get(String id) {
        return get(Long.parseLong(id));
    }

    @Override
    public List<BikeStation> get(IdList ids) {
        return getFromIds(ids);
    }

    @Override
    public synchronized void update(List<BikeStation> stations) {
        Map<Long, Integer> positions = new HashMap<>();
        List<BikeStation> stored = items();
        for (int i = 0; i < stored.size(); i++) {
            positions.put(stored.get(i).id, i);
        }
        for (BikeStation station : stations) {
            Integer position = positions.get(station.id);
            if (position != null) {
                stored.set(position, station);
            } else {
                positions.put(station.id, stored.size());
                stored.add(station);
            }
        }
        write();
    }
}
