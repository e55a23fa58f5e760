// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A piece of SQL with its values, written into a statement that binds them as parameters.
 */
public interface SQLOperator {

    /**
     * Appends the SQL with one "?" per value to sql, and the values in the same order to args.
     */
    void appendTo(StringBuilder sql, List<Object> args);
}
