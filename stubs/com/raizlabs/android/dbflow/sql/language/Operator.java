// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * "`column`=?" with its value. A null value is written as NULL: as a condition it then matches
 * no row, as an assignment it clears the column.
 */
public class Operator<T> implements SQLOperator {

    private final String columnName;

    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        sql.append(columnName);
        if (value == null) {
            sql.append("=NULL");
        } else {
            sql.append("=?");
            args.add(value);
        }
    }
}
