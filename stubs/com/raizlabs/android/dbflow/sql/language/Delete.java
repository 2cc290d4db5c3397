// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

/**
 * DELETE of the rows that the WHERE clause matches (all rows without one).
 */
public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<T>("DELETE", table);
    }
}
