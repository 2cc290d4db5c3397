package fr.nornetor.core.bikestations.repositories;

import fr.nornetor.core.bikestations.UserBikeStation;

import java.util.List;

/**
 * The user's favourite bike stations, as the server last gave them.
 */
public interface UserBikeStationRepository {

    /** Every item, in stored order. */
    List<UserBikeStation> all();

    /** Replaces every item. */
    void save(List<UserBikeStation> items);

    boolean isEmpty();

    /** Adds the item, or replaces the stored one of the same id. */
    void add(UserBikeStation item);

    /** Forgets the item of that id. */
    void remove(long id);
}
