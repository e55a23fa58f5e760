// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.annotation;

/**
 * Marks a model class stored as a table of the given database. The generated _Table adapter
 * carries the schema; nothing reads this annotation at run time.
 */
public @interface Table {

    Class<?> database();
}
