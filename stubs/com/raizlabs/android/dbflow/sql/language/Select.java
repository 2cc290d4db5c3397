// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

/**
 * SELECT of whole rows (or COUNT(*), from SQLite.selectCountOf()).
 */
public class Select {

    private final String projection;

    public Select() {
        this("*");
    }

    Select(String projection) {
        this.projection = projection;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<T>("SELECT " + projection, table);
    }
}
