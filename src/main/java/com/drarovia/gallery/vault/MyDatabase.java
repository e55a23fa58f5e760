/*
 * Names the DBFlow database and its schema version through the @Database annotation constants.
 */
package com.drarovia.gallery.vault;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = MyDatabase.NAME, version = MyDatabase.VERSION)
public class MyDatabase {

    public static final String NAME = "gallery_database";

    public static final int VERSION = 1;
}
