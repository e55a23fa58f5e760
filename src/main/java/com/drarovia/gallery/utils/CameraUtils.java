package com.drarovia.gallery.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.drarovia.gallery.activities.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtils {

    /**
     * A new, not yet existing file for the camera in Pictures/Hello Camera, e.g.
     * IMG_20200803_141500.jpg for MEDIA_TYPE_IMAGE or VID_….mp4 for MEDIA_TYPE_VIDEO. Null when the
     * folder cannot be created or the type is unknown.
     */
    public static File getOutputMediaFile(int type) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MainActivity.GALLERY_DIRECTORY_NAME);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == MainActivity.MEDIA_TYPE_IMAGE) {
            return new File(folder, "IMG_" + timeStamp + "." + MainActivity.IMAGE_EXTENSION);
        } else if (type == MainActivity.MEDIA_TYPE_VIDEO) {
            return new File(folder, "VID_" + timeStamp + "." + MainActivity.VIDEO_EXTENSION);
        }
        return null;
    }

    /**
     * The content URI the camera app writes into, through this app's FileProvider. Null when there
     * is no file.
     */
    public static Uri getOutputMediaFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Has the media store index the file at path, so the new photo shows in the gallery.
     */
    public static void refreshGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
