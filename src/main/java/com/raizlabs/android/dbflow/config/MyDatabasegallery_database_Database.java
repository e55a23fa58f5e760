/*
 * Describes the gallery_database database to DBFlow: the constructor registers the adapters for
 * the favorite and vault tables with the holder. The overrides fix the name and report foreign
 * keys, consistency checks, backup and in-memory storage as all off.
 */
package com.raizlabs.android.dbflow.config;

import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.MyDatabase;
import com.drarovia.gallery.vault.VaultPojo_Table;

/**
 * Manages the database tables and configuration of {@link
 * com.drarovia.gallery.vault.MyDatabase}.
 */

public final class MyDatabasegallery_database_Database extends DatabaseDefinition {
  /**
   * Both adapters are bound to this definition and added to the holder here, so the tables are
   * known as soon as the definition is constructed.
   */
  public MyDatabasegallery_database_Database(DatabaseHolder holder) {
    addModelAdapter(new FavoritePojo_Table(this), holder);
    addModelAdapter(new VaultPojo_Table(this), holder);
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return MyDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "gallery_database";
  }

  @Override
  public final int getDatabaseVersion() {
    // The version is read from MyDatabase, so a schema change is reported by raising the constant
    // there.
    return MyDatabase.VERSION;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }
}
