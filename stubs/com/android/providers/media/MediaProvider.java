package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Android host's MediaStore provider (authority "media"), which Robolectric lacks;
 * written for this project. Register it with
 * {@code Robolectric.setupContentProvider(MediaProvider.class, "media")}.
 *
 * <p>The files on disk are the only record: every call lists the pictures and videos under
 * {@link Environment#getExternalStorageDirectory()} (recursively) into an in-memory SQLite table with
 * the MediaStore columns, then runs the caller's projection, selection, arguments and sort order
 * against it, the way the host's provider runs them against its database. Like the host it leaves
 * out hidden files and folders and folders holding a ".nomedia" file.
 *
 * <p>URIs: {@code content://media/<volume>/images/media[/id]}, {@code .../video/media[/id]} and
 * {@code .../file[/id]} (pictures and videos together), for the volumes "external" and
 * "external_primary". A file keeps its _id for the life of the provider.
 */
public class MediaProvider extends ContentProvider {

    private static final String FILES = "files";
    private static final String IMAGES = "images";
    private static final String VIDEO = "video";

    // Column names as the host spells them; date_taken is kept beside the host's datetaken
    // (same value) for callers that use that spelling.
    private static final String CREATE_FILES = "CREATE TABLE " + FILES + " ("
            + "_id INTEGER PRIMARY KEY, "
            + "_data TEXT, "
            + "_display_name TEXT, "
            + "title TEXT, "
            + "mime_type TEXT, "
            + "media_type INTEGER, "
            + "bucket_id INTEGER, "
            + "bucket_display_name TEXT, "
            + "date_added INTEGER, "
            + "date_modified INTEGER, "
            + "datetaken INTEGER, "
            + "date_taken INTEGER, "
            + "size INTEGER, "
            + "width INTEGER, "
            + "height INTEGER, "
            + "duration INTEGER, "
            + "parent INTEGER, "
            + "orientation INTEGER)";

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/x-ms-bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("heif", "image/heif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3gpp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("ts", "video/mp2ts");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
    }

    /**
     * A path keeps its id even after its file is gone, so a file deleted and written again at the
     * same path gets its old _id back; the host's database gives a new row a new _id.
     */
    private final Map<String, Long> ids = new HashMap<>();
    private long nextId = 1;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, for the life of this provider; the host keeps its
        // database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL(CREATE_FILES);
        db.execSQL("CREATE VIEW " + IMAGES + " AS SELECT * FROM " + FILES
                + " WHERE media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        db.execSQL("CREATE VIEW " + VIDEO + " AS SELECT * FROM " + FILES
                + " WHERE media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Target target = new Target(uri);
        refresh();
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM " + target.table + target.where(selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        MatrixCursor result;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            // Copied out, so the next call's refresh cannot change rows this caller has not read yet.
            result = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
            Object[] row = new Object[cursor.getColumnCount()];
            while (cursor.moveToNext()) {
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = cursor.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        default:
                            row[i] = null;
                    }
                }
                result.addRow(row);
            }
        } finally {
            cursor.close();
        }
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /**
     * Deletes the files of the matching rows; their rows go with them, since every call lists the
     * disk again. Returns the number of files deleted.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        refresh();
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT _data FROM " + target.table + target.where(selection), selectionArgs);
        try {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    count++;
                }
            }
        } finally {
            cursor.close();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Target target = new Target(uri);
        if (target.id < 0) {
            if (IMAGES.equals(target.table)) {
                return MediaStore.Images.Media.CONTENT_TYPE;
            } else if (VIDEO.equals(target.table)) {
                return MediaStore.Video.Media.CONTENT_TYPE;
            }
            return null;
        }
        refresh();
        Cursor cursor = db.rawQuery("SELECT mime_type FROM " + target.table + target.where(null), null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The row of a file comes from the file itself, so inserting only names the _data path's
     * row; it is listed once the file exists.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        return ContentUris.withAppendedId(target.base, idFor(new File(path).getAbsolutePath()));
    }

    /**
     * Nothing is stored beside the files, so an update changes nothing; it reports the number of
     * rows the selection matches.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        refresh();
        Cursor cursor = db.rawQuery("SELECT _id FROM " + target.table + target.where(selection), selectionArgs);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    // Lists the disk into the files table again.
    private void refresh() {
        File root = Environment.getExternalStorageDirectory();
        db.beginTransaction();
        try {
            db.delete(FILES, null, null);
            addFolder(root, root);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void addFolder(File root, File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addFolder(root, file);
            } else {
                addFile(root, file);
            }
        }
    }

    private void addFile(File root, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            return;
        }
        boolean video = mimeType.startsWith("video/");
        String path = file.getAbsolutePath();
        File folder = file.getParentFile();
        long modified = file.lastModified();

        ContentValues values = new ContentValues();
        values.put("_id", idFor(path));
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("mime_type", mimeType);
        values.put("media_type", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("date_added", modified / 1000);
        values.put("date_modified", modified / 1000);
        values.put("size", file.length());
        // Folders get no row here, so a nonzero parent names an id that no row holds, whereas the
        // host's files table also lists folders.
        values.put("parent", folder.equals(root) ? 0 : idFor(folder.getAbsolutePath()));

        long dateTaken = modified;
        int width = 0;
        int height = 0;
        int orientation = 0;
        long duration = 0;
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                orientation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                // Not a readable video: listed without its metadata, as the host's scanner does.
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
            if ("image/jpeg".equals(mimeType)) {
                try {
                    ExifInterface exif = new ExifInterface(path);
                    orientation = exifRotation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL));
                    long taken = exifDateTaken(exif);
                    if (taken > 0) {
                        dateTaken = taken;
                    }
                } catch (IOException e) {
                    // No readable EXIF: the file's own date stands.
                }
            }
        }
        values.put("datetaken", dateTaken);
        values.put("date_taken", dateTaken);
        values.put("width", width);
        values.put("height", height);
        values.put("orientation", orientation);
        values.put("duration", duration);
        db.insert(FILES, null, values);
    }

    // The camera's original date in milliseconds: with its recorded offset, else read as local time.
    private static long exifDateTaken(ExifInterface exif) {
        String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (date == null) {
            return -1;
        }
        String offset = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL);
        try {
            if (offset != null) {
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US).parse(date + offset).getTime();
            }
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    // Degrees clockwise for an EXIF orientation value.
    private static int exifRotation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 270;
            default:
                return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long idFor(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    // The table (or view) a URI names, and the row id when the URI ends with one.
    private static class Target {
        final String table;
        final long id;
        final Uri base;

        Target(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String volume = segments.isEmpty() ? "" : segments.get(0);
            if (!"media".equals(uri.getAuthority())
                    || !(MediaStore.VOLUME_EXTERNAL.equals(volume) || MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume))) {
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
            }
            int idIndex;
            if (segments.size() >= 2 && "file".equals(segments.get(1))) {
                table = FILES;
                idIndex = 2;
            } else if (segments.size() >= 3 && "images".equals(segments.get(1)) && "media".equals(segments.get(2))) {
                table = IMAGES;
                idIndex = 3;
            } else if (segments.size() >= 3 && "video".equals(segments.get(1)) && "media".equals(segments.get(2))) {
                table = VIDEO;
                idIndex = 3;
            } else {
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
            }
            if (segments.size() == idIndex + 1) {
                id = Long.parseLong(segments.get(idIndex));
            } else if (segments.size() == idIndex) {
                id = -1;
            } else {
                throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
            }
            Uri.Builder builder = uri.buildUpon().path(null);
            for (int i = 0; i < idIndex; i++) {
                builder.appendPath(segments.get(i));
            }
            base = builder.clearQuery().build();
        }

        // The WHERE clause: the row id, if any, and the caller's selection in brackets, as the
        // host's provider wraps it.
        String where(String selection) {
            String clause = id < 0 ? "" : "_id = " + id;
            if (!TextUtils.isEmpty(selection)) {
                clause = clause.isEmpty() ? "(" + selection + ")" : clause + " AND (" + selection + ")";
            }
            return clause.isEmpty() ? "" : " WHERE " + clause;
        }
    }
}
