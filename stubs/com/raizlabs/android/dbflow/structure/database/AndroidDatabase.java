// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * DatabaseWrapper on an android.database.sqlite.SQLiteDatabase. Query arguments keep their type
 * (bound through the cursor factory), so a REAL column is compared with a REAL value.
 */
public class AndroidDatabase implements DatabaseWrapper {

    private final SQLiteDatabase database;

    public AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return new AndroidDatabaseStatement(database.compileStatement(rawQuery));
    }

    @Override
    public FlowCursor rawQuery(String query, final List<Object> bindArgs) {
        return FlowCursor.from(database.rawQueryWithFactory((db, driver, editTable, sqliteQuery) -> {
            for (int i = 0; i < bindArgs.size(); i++) {
                AndroidDatabaseStatement.bind(sqliteQuery, i + 1, bindArgs.get(i));
            }
            return new SQLiteCursor(driver, editTable, sqliteQuery);
        }, query, null, null));
    }
}
