/*
 * Stores PoiLabel items as JSON through JsonFileIdRepository and lets callers look labels up from
 * a plain long array.
 */
package fr.nornetor.core.pois.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.pois.PoiLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * PoiLabel items as JSON in the app's files.
 */
public class JsonFilePoiLabelRepository extends JsonFileIdRepository<PoiLabel> implements PoiLabelRepository {

    public JsonFilePoiLabelRepository(Context context) {
        super(context, "poi_labels", PoiLabel.class);
    }

    @Override
    protected long idOf(PoiLabel item) {
        return item.id;
    }

    @Override
    public synchronized List<PoiLabel> getFromIds(long[] ids) {
        List<Long> idList = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                idList.add(id);
            }
        }
        return getFromIds(idList);
    }
}
