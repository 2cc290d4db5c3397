package fr.nornetor.core.common.repositories;

import android.content.Context;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JsonFileRepository of items that have a numeric id (and, for some, a place on the map).
 */
public abstract class JsonFileIdRepository<T> extends JsonFileRepository<T> {

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    protected JsonFileIdRepository(Context context, String name, Class<T> itemClass) {
        super(context, name, itemClass);
    }

    // --- METHODS -----------------------------------------------------------------------------------

    protected abstract long idOf(T item);

    /** Where the item lies; null for items with no place. */
    protected GeoPoint pointOf(T item) {
        return null;
    }

    /** The item of that id, or null. */
    public synchronized T get(long id) {
        for (T item : items()) {
            if (idOf(item) == id) {
                return item;
            }
        }
        return null;
    }

    /** The items of those ids, in the ids' order; unknown ids are skipped. Null gives an empty list. */
    public synchronized List<T> getFromIds(Iterable<Long> ids) {
        List<T> found = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                T item = id != null ? get(id) : null;
                if (item != null) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** The items lying in the bounds (edges included), in stored order. Null bounds give none. */
    public synchronized List<T> inBounds(Bounds bounds) {
        List<T> found = new ArrayList<>();
        if (bounds != null) {
            for (T item : items()) {
                GeoPoint point = pointOf(item);
                if (point != null && bounds.contains(point)) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** Adds the item, or replaces the stored one of the same id. */
    public synchronized void add(T item) {
        List<T> stored = items();
        for (int i = 0; i < stored.size(); i++) {
            if (idOf(stored.get(i)) == idOf(item)) {
                stored.set(i, item);
                write();
                return;
            }
        }
        stored.add(item);
        write();
    }

    /** Forgets the item of that id. */
    public synchronized void remove(long id) {
        for (Iterator<T> iterator = items().iterator(); iterator.hasNext(); ) {
            if (idOf(iterator.next()) == id) {
                iterator.remove();
            }
        }
        write();
    }
}
