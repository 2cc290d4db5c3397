// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.List;

/**
 * One comparison of a column with a value: `column` op ?. The value is converted to its column type
 * first when the column has a type converter. Comparing with null ("is"/"eq" null) means IS NULL.
 */
public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final TypeConverter converter;
    private String operation;
    private Object value;
    private boolean hasValue;

    public Operator(String columnName, TypeConverter converter) {
        this.columnName = columnName;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    private Operator<T> compare(String operation, Object modelValue) {
        this.operation = operation;
        this.value = (converter != null && modelValue != null) ? converter.getDBValue(modelValue) : modelValue;
        this.hasValue = true;
        return this;
    }

    public Operator<T> is(T value) {
        return compare("=", value);
    }

    public Operator<T> eq(T value) {
        return is(value);
    }

    public Operator<T> lessThan(T value) {
        return compare("<", value);
    }

    public Operator<T> greaterThan(T value) {
        return compare(">", value);
    }

    public Operator<T> isNull() {
        this.operation = " IS NULL";
        this.hasValue = false;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> bindArgs) {
        query.append('`').append(columnName).append('`');
        if (!hasValue) {
            query.append(operation);
        } else if (value == null) {
            query.append(" IS NULL");
        } else {
            query.append(operation).append('?');
            bindArgs.add(value);
        }
    }
}
