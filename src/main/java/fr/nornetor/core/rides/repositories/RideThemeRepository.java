package fr.nornetor.core.rides.repositories;

import fr.nornetor.core.rides.RideTheme;

import java.util.List;

/**
 * The ride themes (base data, kept from one refresh to the next).
 */
public interface RideThemeRepository {

    /** Every item, in stored order. */
    List<RideTheme> all();

    /** Replaces every item. */
    void save(List<RideTheme> items);

    boolean isEmpty();

    void clear();

    /** The item of that id, or null. */
    RideTheme get(long id);

    /** The items of those ids, in the ids' order (unknown ids skipped). */
    List<RideTheme> getFromIds(Iterable<Long> ids);
}
