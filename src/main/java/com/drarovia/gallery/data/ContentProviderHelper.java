/*
 * Looks up album data for a media path through MediaStore. getAlbumId queries the external files
 * table for the row whose DATA column equals the path and reads its PARENT column.
 * getAlbumFromMedia uses that id together with the file's parent folder to build an Album.
 */
package com.drarovia.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

@Deprecated
public class ContentProviderHelper {
    @Deprecated
    public static long getAlbumId(Context context, String imagePath) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String selection = MediaStore.Images.Media.DATA + " =?";
        String[] columns = {MediaStore.Files.FileColumns.PARENT};
        String[] selectionArguments = {imagePath};
        Cursor cursor = cr.query(uri, columns, selection, selectionArguments, null);
        // Returns -1 when the cursor is null or the query matched no row.
        long albumId = -1;
        // The cursor is closed on both branches, whether or not a row was read.
        if (cursor != null && cursor.moveToFirst()) {
            albumId = cursor.getLong(0);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return albumId;
    }

    @Deprecated
    public static Album getAlbumFromMedia(Context context, String mediaPath) {
        File file = new File(mediaPath);
        File folder = file.getParentFile();
        // Returns null when the path has no parent or the parent is not a directory, and then no
        // query is made.
        if (folder != null && folder.isDirectory()) {
            long albumId = getAlbumId(context, mediaPath);
            return new Album(context, folder.getPath(), albumId, folder.getName(), 0);
        }
        return null;
    }
}
