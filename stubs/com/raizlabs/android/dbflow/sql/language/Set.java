// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "UPDATE table SET `column`=?, ..."; where(...) picks the rows.
 */
public class Set<T> {

    private final Class<T> table;

    private final SQLOperator[] assignments;

    Set(Class<T> table, SQLOperator[] assignments) {
        this.table = table;
        this.assignments = assignments;
    }

    public Where<T> where(SQLOperator... conditions) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(FlowManager.getModelAdapter(table).getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        Where.appendJoined(sql, args, Arrays.asList(assignments), ",");
        return new Where<>(table, sql.toString(), args, conditions);
    }
}
