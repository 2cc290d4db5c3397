package fr.nornetor.core.pois.repositories;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.pois.Poi;

import java.util.List;

/**
 * The points of interest (base data, kept from one refresh to the next).
 */
public interface PoiRepository {

    /** Every item, in stored order. */
    List<Poi> all();

    /** Replaces every item. */
    void save(List<Poi> items);

    boolean isEmpty();

    /** The item of that id, or null. */
    Poi get(long id);

    /** The items of those ids, in the ids' order (unknown ids skipped). */
    List<Poi> getFromIds(Iterable<Long> ids);

    /** The POIs listing that category, in stored order. */
    List<Poi> getByCategory(long categoryId);

    /** The items in the bounds, edges included; null bounds give none. */
    List<Poi> inBounds(Bounds bounds);
}
