package com.drarovia.gallery.data;

/**
 * What HandlingAlbums stores for one album folder.
 */
public class AlbumSettings {

    private final boolean pinned;

    AlbumSettings(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }
}
