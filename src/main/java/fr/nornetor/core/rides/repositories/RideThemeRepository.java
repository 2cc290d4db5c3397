package fr.nornetor.core.rides.repositories;

import fr.nornetor.core.rides.RideTheme;

import java.util.List;

/**
 * The ride themes (base data, kept from one refresh to the next).
 */
public interface RideThemeRepository {

    /** Replaces every item. */
    void save(List<RideTheme> items);

    /** The items of those ids, in the ids' order (unknown ids skipped). */
    List<RideTheme> getFromIds(Iterable<Long> ids);
}
