package com.drarovia.gallery.data;

import android.content.Context;

import com.drarovia.gallery.Media;

/**
 * A folder holding media (a MediaStore bucket). Two albums are equal when they have the same path.
 */
public class Album {

    private final String path;
    private final long id;
    private final String name;
    private final int count;
    /**
     * The newest item of the album.
     */
    private Media cover;
    private boolean pinned = false;
    private boolean selected = false;

    public Album(Context context, String path, long id, String name, int count) {
        this.path = path;
        this.id = id;
        this.name = name;
        this.count = count;
    }

    void setCover(Media cover) {
        this.cover = cover;
    }

    /**
     * Takes the stored settings of this album and returns the album itself.
     */
    public Album withSettings(AlbumSettings settings) {
        pinned = settings.isPinned();
        return this;
    }

    public String getPath() {
        return path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Media getCover() {
        return cover;
    }

    public boolean isPinned() {
        return pinned;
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
     * Returns the new state: true when the album is now selected.
     */
    public boolean toggleSelected() {
        selected = !selected;
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Album && path.equals(((Album) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
