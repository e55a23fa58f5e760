package com.drarovia.gallery;

import android.net.Uri;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.drarovia.gallery.timeline.TimelineItem;
import com.drarovia.gallery.utils.MimeTypeUtils;

import java.io.File;

/**
 * One picture or video file. Two Media are equal when they name the same path, so a Media built
 * again from the same file finds its twin in any list.
 */
public class Media implements TimelineItem {

    private final File file;
    /**
     * Milliseconds. The file's last modification, or the date given by the caller (favourites use
     * the time they were marked).
     */
    private final long dateModified;
    private final String mimeType;
    private boolean selected = false;

    public Media(File file) {
        this(file, file.lastModified());
    }

    public Media(File file, long dateModified) {
        this(file, dateModified, MimeTypeUtils.getMimeType(file.getAbsolutePath()));
    }

    public Media(File file, long dateModified, String mimeType) {
        this.file = file;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public long getDateModified() {
        return dateModified;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Glide cache key: the path with the file's current modification time and size, so an edited
     * file is loaded again instead of coming from the cache.
     */
    public Key getSignature() {
        return new ObjectKey(getPath() + "_" + file.lastModified() + "_" + file.length());
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns true only when the state changed.
     */
    public boolean setSelected(boolean selected) {
        if (this.selected == selected) {
            return false;
        }
        this.selected = selected;
        return true;
    }

    /**
     * Returns the new state: true when the item is now selected.
     */
    public boolean toggleSelected() {
        selected = !selected;
        return selected;
    }

    @Override
    public int getTimelineType() {
        return 102;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Media && getPath().equals(((Media) obj).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
