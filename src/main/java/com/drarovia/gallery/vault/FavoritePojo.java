package com.drarovia.gallery.vault;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A favourite: the file's absolute path and the time it was marked (ms). FavoritePojo_Table reads
 * and writes the fields directly, so they stay package-visible.
 */
@Table(database = MyDatabase.class)
public class FavoritePojo extends BaseModel {

    @PrimaryKey(autoincrement = true)
    int id;

    @Column
    String filePath;

    @Column
    long date;

    public FavoritePojo() {
    }

    public FavoritePojo(String filePath, long date) {
        this.filePath = filePath;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDate() {
        return date;
    }
}
