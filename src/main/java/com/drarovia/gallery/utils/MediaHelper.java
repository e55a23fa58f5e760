package com.drarovia.gallery.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.drarovia.gallery.Media;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class MediaHelper {

    /**
     * Moves the file of media into targetFolder under the same name, creating the folder. Returns
     * true when the file is there and gone from its old place. The media store forgets the old
     * path and learns the new one, except in app-private folders (the vault), which stay out of it.
     */
    public static boolean moveMedia(Context context, Media media, String targetFolder) {
        File source = media.getFile();
        File target = new File(targetFolder, source.getName());
        if (source.equals(target)) {
            return true;
        }
        if (!moveFile(source, target)) {
            return false;
        }
        forgetInMediaStore(context, source);
        if (!target.getAbsolutePath().contains("/Android/data/")) {
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        }
        return true;
    }

    /**
     * Renames source to target; where that fails (another file system) copies it and deletes the
     * original. The target's folder is created if missing.
     */
    static boolean moveFile(File source, File target) {
        File folder = target.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        try {
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return source.delete();
    }

    /**
     * Drops the media-store row of a path whose file has moved away.
     */
    static void forgetInMediaStore(Context context, File oldFile) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{oldFile.getAbsolutePath()});
    }
}
