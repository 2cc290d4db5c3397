// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition of a WHERE clause. It writes its SQL with '?' placeholders and adds the values to
 * bind, in order, to bindArgs.
 */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> bindArgs);
}
