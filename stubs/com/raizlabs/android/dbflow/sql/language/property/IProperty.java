// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table; the generated _Table classes list their columns with this type.
 */
public interface IProperty {
}
