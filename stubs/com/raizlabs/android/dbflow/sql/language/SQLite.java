// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Starts the queries: SQLite.select().from(Model.class).where(...).queryList(),
 * SQLite.selectCountOf().from(...).where(...).hasData(db),
 * SQLite.update(Model.class).set(...).where(...).execute().
 */
public final class SQLite {

    private SQLite() {
    }

    /**
     * Selects every column.
     */
    public static Select select() {
        return new Select("*");
    }

    /**
     * Selects the number of matching rows.
     */
    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
