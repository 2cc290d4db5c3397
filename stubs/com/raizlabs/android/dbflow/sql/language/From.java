// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

/**
 * "SELECT ... FROM table" or "DELETE FROM table", before its WHERE clause. Without where() the
 * query takes every row.
 */
public class From<T> {

    final String action;
    final Class<T> table;

    From(String action, Class<T> table) {
        this.action = action;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<T>(this, OperatorGroup.clause(conditions));
    }
}
