// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole query: its SQL has '?' placeholders and the compared values are bound when it runs.
 */
public class Where<T> {

    private final From<T> from;
    private final OperatorGroup conditions;

    Where(From<T> from, OperatorGroup conditions) {
        this.from = from;
        this.conditions = conditions;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    private boolean isDelete() {
        return from.action.startsWith("DELETE");
    }

    /**
     * The compared values go out as '?' arguments bound when the query runs, whereas DBFlow's
     * operators write their values into the SQL text.
     */
    private String sql(String action, List<Object> bindArgs, String suffix) {
        StringBuilder query = new StringBuilder(action).append(" FROM ")
                .append(FlowManager.getModelAdapter(from.table).getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, bindArgs);
        }
        return query.append(suffix).toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(from.table);
    }

    /** Runs a SELECT and gives its cursor; runs a DELETE and gives null. */
    public FlowCursor query() {
        return query(database());
    }

    public FlowCursor query(DatabaseWrapper wrapper) {
        if (isDelete()) {
            execute(wrapper);
            return null;
        }
        List<Object> bindArgs = new ArrayList<>();
        return wrapper.rawQuery(sql(from.action, bindArgs, ""), bindArgs);
    }

    private List<T> load(String suffix) {
        List<Object> bindArgs = new ArrayList<>();
        String query = sql(from.action, bindArgs, suffix);
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = database().rawQuery(query, bindArgs);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public List<T> queryList() {
        return load("");
    }

    /** The first matching row, or null. */
    public T querySingle() {
        List<T> models = load(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    public long count() {
        return count(database());
    }

    public long count(DatabaseWrapper wrapper) {
        List<Object> bindArgs = new ArrayList<>();
        FlowCursor cursor = wrapper.rawQuery(sql("SELECT COUNT(*)", bindArgs, ""), bindArgs);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /** Runs the query: a DELETE removes the matching rows. */
    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper wrapper) {
        if (!isDelete()) {
            FlowCursor cursor = query(wrapper);
            cursor.close();
            return;
        }
        List<Object> bindArgs = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(sql(from.action, bindArgs, ""));
        try {
            for (int i = 0; i < bindArgs.size(); i++) {
                statement.bindValue(i + 1, bindArgs.get(i));
            }
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
