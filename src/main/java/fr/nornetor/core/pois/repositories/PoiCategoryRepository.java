package fr.nornetor.core.pois.repositories;

import fr.nornetor.core.pois.PoiCategory;

import java.util.List;

/**
 * The POI categories (base data, kept from one refresh to the next). A main category has no parent (parentId 0).
 */
public interface PoiCategoryRepository {

    /** Replaces every item. */
    void save(List<PoiCategory> items);

    boolean isEmpty();

    /** The items of those ids, in the ids' order (unknown ids skipped). */
    List<PoiCategory> getFromIds(Iterable<Long> ids);

    /** The main categories that hold at least one POI (directly or through a sub-category), in stored order. */
    List<PoiCategory> getNonEmptyMainCategories();
}
