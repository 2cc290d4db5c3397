package fr.nornetor.core.pois.repositories;

import fr.nornetor.core.pois.PoiCategory;

import java.util.List;

/**
 * The POI categories (base data, kept from one refresh to the next). A main category has no parent (parentId 0).
 */
public interface PoiCategoryRepository {

    /** Every item, in stored order. */
    List<PoiCategory> all();

    /** Replaces every item. */
    void save(List<PoiCategory> items);

    boolean isEmpty();

    void clear();

    /** The item of that id, or null. */
    PoiCategory get(long id);

    /** The items of those ids, in the ids' order (unknown ids skipped). */
    List<PoiCategory> getFromIds(Iterable<Long> ids);

    /** The main categories that hold at least one POI (directly or through a sub-category), in stored order. */
    List<PoiCategory> getNonEmptyMainCategories();
}
