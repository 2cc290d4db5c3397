package fr.nornetor.core.userplaces.repositories;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.userplaces.UserPlace;

import java.util.List;

/**
 * The user's places (home, work, favourites), as the server last gave them.
 */
public interface UserPlaceRepository {

    /** Every item, in stored order. */
    List<UserPlace> all();

    /** Replaces every item. */
    void save(List<UserPlace> items);

    boolean isEmpty();

    /** The item of that id, or null. */
    UserPlace get(long id);

    /** Adds the item, or replaces the stored one of the same id. */
    void add(UserPlace item);

    /** Forgets the item of that id. */
    void remove(long id);

    /** The user's home, or null. */
    UserPlace getHome();

    /** The user's work place, or null. */
    UserPlace getWork();

    /** The user place an address stands for: the one it was made from, else the nearest one within 30 metres of its point; null if none. */
    UserPlace recognize(GeoAddress geoAddress);
}
