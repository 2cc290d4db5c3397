// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

/**
 * A compiled statement; bind indexes start at 1.
 */
public interface DatabaseStatement {

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindNull(int index);

    void bindStringOrNull(int index, String value);

    /** Binds a value by its type: integral numbers and booleans as INTEGER, decimals as REAL, null as NULL. */
    void bindValue(int index, Object value);

    long executeInsert();

    long executeUpdateDelete();

    long simpleQueryForLong();

    void close();
}
