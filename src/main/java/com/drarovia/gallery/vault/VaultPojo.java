package com.drarovia.gallery.vault;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A file hidden in the vault: the name of the album it came from, its original path (from) and
 * its path inside the vault (to). VaultPojo_Table reads and writes the fields directly, so they
 * stay package-visible.
 */
@Table(database = MyDatabase.class)
public class VaultPojo extends BaseModel {

    @PrimaryKey(autoincrement = true)
    int id;

    @Column
    String albumName;

    @Column
    String from;

    @Column
    String to;

    public VaultPojo() {
    }

    public VaultPojo(String albumName, String from, String to) {
        this.albumName = albumName;
        this.from = from;
        this.to = to;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
