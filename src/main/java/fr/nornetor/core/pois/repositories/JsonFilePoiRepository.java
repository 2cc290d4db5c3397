/*
 * Stores Poi items as JSON through JsonFileIdRepository, which gets each item's id and map point,
 * and adds a scan by category.
 */
package fr.nornetor.core.pois.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.pois.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Poi items as JSON in the app's files.
 */
public class JsonFilePoiRepository extends JsonFileIdRepository<Poi> implements PoiRepository {

    public JsonFilePoiRepository(Context context) {
        super(context, "pois", Poi.class);
    }

    @Override
    protected long idOf(Poi item) {
        return item.id;
    }

    @Override
    protected GeoPoint pointOf(Poi item) {
        return item.getPoint();
    }

    @Override
    public synchronized List<Poi> getByCategory(long categoryId) {
        List<Poi> found = new ArrayList<>();
        for (Poi poi : items()) {
            if (poi.categories != null && poi.categories.contains(categoryId)) {
                found.add(poi);
            }
        }
        return found;
    }
}
