package com.drarovia.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Per-folder settings of the albums: excluded folders (left out of the album lists) and pinned
 * albums (sorted first).
 */
public class HandlingAlbums extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "albums_settings.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ALBUMS = "albums";
    private static final String ALBUM_PATH = "path";
    private static final String ALBUM_EXCLUDED = "excluded";
    private static final String ALBUM_PINNED = "pinned";

    private static HandlingAlbums instance;
    private final Context context;

    private HandlingAlbums(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized HandlingAlbums getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new HandlingAlbums(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (" +
                ALBUM_PATH + " TEXT PRIMARY KEY, " +
                ALBUM_EXCLUDED + " INTEGER DEFAULT 0, " +
                ALBUM_PINNED + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
        onCreate(db);
    }

    /**
     * Every caller gets the one shared database and closes it when its own load ends, while other
     * loads may still read settings from it. Each call therefore takes a reference of its own, so
     * a caller's close() only gives back that reference.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    public ArrayList<String> getExcludedFolders(Context context) {
        ArrayList<String> folders = new ArrayList<>();
        Cursor cursor = super.getReadableDatabase().query(TABLE_ALBUMS, new String[]{ALBUM_PATH},
                ALBUM_EXCLUDED + "=?", new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            folders.add(cursor.getString(0));
        }
        cursor.close();
        return folders;
    }

    /**
     * The stored settings of the album at path; defaults for an album never stored.
     */
    public static AlbumSettings getSettings(SQLiteDatabase db, String path) {
        Cursor cursor = db.query(TABLE_ALBUMS, new String[]{ALBUM_PINNED},
                ALBUM_PATH + "=?", new String[]{path}, null, null, null);
        boolean pinned = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return new AlbumSettings(pinned);
    }
}
