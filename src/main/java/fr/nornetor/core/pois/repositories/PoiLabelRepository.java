package fr.nornetor.core.pois.repositories;

import fr.nornetor.core.pois.PoiLabel;

import java.util.List;

/**
 * The POI labels (base data, kept from one refresh to the next).
 */
public interface PoiLabelRepository {

    /** Replaces every item. */
    void save(List<PoiLabel> items);

    /** The labels of those ids, in the ids' order (unknown ids skipped); null gives none. */
    List<PoiLabel> getFromIds(long[] ids);
}
