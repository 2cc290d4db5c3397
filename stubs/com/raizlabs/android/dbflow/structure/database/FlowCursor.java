// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that reads a column by name and gives a default (0, null) when the column is absent
 * from the projection or NULL in the row.
 */
public class FlowCursor extends CursorWrapper {

    public static FlowCursor from(Cursor cursor) {
        return cursor instanceof FlowCursor ? (FlowCursor) cursor : new FlowCursor(cursor);
    }

    private FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private int valueIndex(String columnName) {
        int index = getColumnIndex(columnName);
        return (index != -1 && !isNull(index)) ? index : -1;
    }

    public String getStringOrDefault(String columnName) {
        int index = valueIndex(columnName);
        return index != -1 ? getString(index) : null;
    }

    public long getLongOrDefault(String columnName) {
        int index = valueIndex(columnName);
        return index != -1 ? getLong(index) : 0;
    }

    public int getIntOrDefault(String columnName) {
        int index = valueIndex(columnName);
        return index != -1 ? getInt(index) : 0;
    }

    public double getDoubleOrDefault(String columnName) {
        int index = valueIndex(columnName);
        return index != -1 ? getDouble(index) : 0;
    }
}
