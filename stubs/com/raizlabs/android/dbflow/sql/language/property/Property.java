// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column holding values of type T, used to build conditions and assignments.
 */
public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * The table is the model class the column belongs to; the query that uses the property
     * names the table itself.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /**
     * "`column`=value": a condition in where(...) and and(...), an assignment in set(...).
     */
    public Operator<T> eq(T value) {
        return new Operator<>(QueryBuilder.quoteIfNeeded(columnName), value);
    }
}
