// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import java.util.List;

/**
 * An open database: statements are compiled with '?' placeholders and their values bound, never
 * written into the SQL.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    DatabaseStatement compileStatement(String rawQuery);

    /** Runs a query whose '?' placeholders take bindArgs in order (typed: Long, Double, String, null...). */
    FlowCursor rawQuery(String query, List<Object> bindArgs);
}
