// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * "SELECT columns FROM table", read as it is or narrowed by where(...).
 */
public class From<T> {

    private final Class<T> table;

    private final String columns;

    From(Class<T> table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    public Where<T> where(SQLOperator... conditions) {
        String sql = "SELECT " + columns + " FROM " + FlowManager.getModelAdapter(table).getTableName();
        return new Where<>(table, sql, new ArrayList<>(), conditions);
    }

    /**
     * Every row of the table, in insertion order.
     */
    public List<T> queryList() {
        return where().queryList();
    }
}
