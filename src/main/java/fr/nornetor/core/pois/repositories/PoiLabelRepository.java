package fr.nornetor.core.pois.repositories;

import fr.nornetor.core.pois.PoiLabel;

import java.util.List;

/**
 * The POI labels (base data, kept from one refresh to the next).
 */
public interface PoiLabelRepository {

    /** Every item, in stored order. */
    List<PoiLabel> all();

    /** Replaces every item. */
    void save(List<PoiLabel> items);

    boolean isEmpty();

    void clear();

    /** The item of that id, or null. */
    PoiLabel get(long id);

    /** The labels of those ids, in the ids' order (unknown ids skipped); null gives none. */
    List<PoiLabel> getFromIds(long[] ids);
}
