// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.annotation;

/**
 * Marks the class that names a database and its schema version. The generated
 * DatabaseDefinition subclass repeats both values; nothing reads this annotation at run time.
 */
public @interface Database {

    String name();

    int version();
}
