// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.annotation;

/**
 * Marks the primary key field of a model. With autoincrement, SQLite assigns the id on insert.
 */
public @interface PrimaryKey {

    boolean autoincrement() default false;
}
