/*
 * Holds a subset of AlbumChooser's static dialog fields and two one-method path callback
 * interfaces, but declares no methods, so nothing here builds or shows a dialog.
 */
package com.drarovia.gallery.utils.bottomsheet;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MediaPickerChooser {
    private LinearLayout createNewAlbum;
    private static BottomSheetDialog mBottomSheetDialog;
    private static ImageView closeSheet;
    private static TextView dialogTitle;
    private static RecyclerView recyclerView;
    private static Callback callback;
    private static Callbacks callbacks;

     public interface Callback {
        void onChooseResults(String path);
    }
    public interface Callbacks {
        void onChooseResults(String path);
    }
}
