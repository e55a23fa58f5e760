// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT or UPDATE with its conditions (joined with AND). Every value is passed to SQLite as a
 * bound parameter, never written into the SQL text.
 */
public class Where<T> {

    private final Class<T> table;

    private final String sql;

    private final List<Object> args;

    Where(Class<T> table, String statement, List<Object> statementArgs, SQLOperator[] conditions) {
        this.table = table;
        StringBuilder sql = new StringBuilder(statement);
        this.args = new ArrayList<>(statementArgs);
        if (conditions.length > 0) {
            sql.append(" WHERE ");
            appendJoined(sql, args, Arrays.asList(conditions), " AND ");
        }
        this.sql = sql.toString();
    }

    static void appendJoined(StringBuilder sql, List<Object> args, List<SQLOperator> operators, String separator) {
        for (int i = 0; i < operators.size(); i++) {
            if (i > 0) {
                sql.append(separator);
            }
            operators.get(i).appendTo(sql, args);
        }
    }

    /**
     * The matching rows in insertion order (no ORDER BY: SQLite scans the table by row id, and
     * AUTOINCREMENT ids only grow). Never null.
     */
    public List<T> queryList() {
        return query(sql);
    }

    /**
     * The first matching row, or null when no row matches.
     */
    public T querySingle() {
        List<T> models = query(sql + " LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * For selectCountOf(): true when at least one row matches.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        DatabaseStatement statement = compile(wrapper);
        try {
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Runs an UPDATE.
     */
    public void execute() {
        DatabaseStatement statement = compile(FlowManager.getDatabaseForTable(table).getWritableDatabase());
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private DatabaseStatement compile(DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindStringOrNull(i + 1, arg.toString());
            }
        }
        return statement;
    }

    private List<T> query(String query) {
        // rawQuery binds text; SQLite converts it for INTEGER columns, so `id`=? still matches.
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = args.get(i).toString();
        }
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = FlowManager.getDatabaseForTable(table).getWritableDatabase().rawQuery(query, selectionArgs);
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
}
