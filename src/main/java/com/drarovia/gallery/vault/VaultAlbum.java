package com.drarovia.gallery.vault;

/**
 * One album of the private vault: the original folder name, the vault path of the item shown as
 * cover, and how many vault items came from that folder.
 */
public class VaultAlbum {

    private final String albumName;
    private final String albumFirstMedia;
    private final int count;

    public VaultAlbum(String albumName, String albumFirstMedia, int count) {
        this.albumName = albumName;
        this.albumFirstMedia = albumFirstMedia;
        this.count = count;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumFirstMedia() {
        return albumFirstMedia;
    }

    public int getCount() {
        return count;
    }
}
