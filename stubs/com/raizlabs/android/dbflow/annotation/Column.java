// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.annotation;

/**
 * Marks a model field stored as a column of its table.
 */
public @interface Column {
}
