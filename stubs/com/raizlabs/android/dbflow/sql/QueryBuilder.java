// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql;

/**
 * SQL text helpers.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    /**
     * Wraps a bare name in backticks ("from" becomes "`from`"), so that column names that are
     * SQL keywords stay usable. A name already in backticks is returned as it is.
     */
    public static String quoteIfNeeded(String name) {
        if (name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
