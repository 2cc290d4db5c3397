// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column holding values of type T; each operator method starts a condition on it.
 */
public class Property<T> implements IProperty<Property<T>> {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    /** The converter applied to compared values; none for a plain column. */
    protected TypeConverter getConverter() {
        return null;
    }

    protected Operator<T> operator() {
        return new Operator<T>(columnName, getConverter());
    }

    public Operator<T> is(T value) {
        return operator().is(value);
    }

    public Operator<T> eq(T value) {
        return operator().eq(value);
    }

    public Operator<T> lessThan(T value) {
        return operator().lessThan(value);
    }

    public Operator<T> greaterThan(T value) {
        return operator().greaterThan(value);
    }

    public Operator<T> isNull() {
        return operator().isNull();
    }

    @Override
    public String toString() {
        return "`" + columnName + "`";
    }
}
