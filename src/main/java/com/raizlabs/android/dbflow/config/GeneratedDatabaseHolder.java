package com.raizlabs.android.dbflow.config;

/**
 * Holds every database of the app. FlowManager.init loads this class by name; creating each
 * database definition registers its tables here.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new MyDatabasegallery_database_Database(this);
  }
}
