/*
 * Shows a bottom sheet listing albums and reports the folder path the user picks, either an
 * existing album or a new one, through a Callback. albumChooser inflates the sheet, wires an
 * AlbumChooserAdapter whose row taps dismiss the sheet and forward the album path, and routes the
 * "create new album" row into createNewAlbum. createNewAlbum opens a second dialog that joins a
 * directory chosen in a file picker with a typed name, then hands that string back to
 * albumChooser's listener. The dialog, its views and the callbacks live in static fields, so every
 * instance shares them and each albumChooser call replaces them.
 */
package com.drarovia.gallery.utils.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drarovia.gallery.R;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.fastScroll.FastScroller;

import java.io.File;
import java.util.ArrayList;

public class AlbumChooser {
    private LinearLayout createNewAlbum;
    /**
     * Static, so listeners dismiss whichever sheet was built last, not necessarily the one that
     * was open when a chooser instance was created.
     */
    private static BottomSheetDialog mBottomSheetDialog;
    private static ImageView closeSheet;
    private static TextView dialogTitle;
    private static RecyclerView recyclerView;
    private FastScroller fastscroll;
    private static Callback callback;
    private static Callbacks callbacks;

    /**
     * Builds and shows the sheet in one call; nothing is returned, and the result arrives later
     * through callback once the user picks or creates an album.
     */
    public void albumChooser(String title, Activity context, ArrayList<Album> albums, final Callback callback) {
        AlbumChooser.callback = callback;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.album_chooser_layout, null);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        // Not cancelable, so the back key and outside touches don't close the sheet; only the
        // close button or a choice does.
        mBottomSheetDialog.setCancelable(false);
        // The parent only exists after setContentView, because the sheet dialog wraps the content
        // in its own container; moving this above that call would pass null.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        // Starts fully expanded so the list isn't cut to the peek height.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeSheet = view.findViewById(R.id.close_sheet);
        dialogTitle = view.findViewById(R.id.dialog_title);
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);
        createNewAlbum = view.findViewById(R.id.create_new_album);

        // The caller passes just the verb, for example "MOVE" becomes "MOVE TO ALBUM".
        dialogTitle.setText(title + " TO ALBUM");
        // The adapter reports a raw album path; it is resolved to an absolute path before reaching
        // the caller, and a path that is already absolute passes through unchanged.
        AlbumChooserAdapter mAdapter = new AlbumChooserAdapter(context, albums, new AlbumChooserAdapter.Callback() {
            @Override
            public void onChooseResult(String path) {
                // With a null callback the tap does nothing and the sheet stays open.
                if (callback != null) {
                    // Dismiss comes before the callback so the sheet is gone before the caller
                    // reacts.
                    mBottomSheetDialog.dismiss();
                    callback.onChooseResults(new File(path).getAbsolutePath());
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.scheduleLayoutAnimation();
        // Attached after the adapter is set so the scroller sees the populated list.
        fastscroll.setRecyclerView(recyclerView);
        createNewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike an existing album, the new-album path is forwarded exactly as built, with
                // no absolute-path conversion.
                createNewAlbum(context, new Callbacks() {
                    @Override
                    public void onChooseResults(String path) {
                        if (callback != null) {
                            mBottomSheetDialog.dismiss();
                            callback.onChooseResults(path);
                        }
                    }
                });
            }
        });

        closeSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        // Shown last, after every listener is wired.
        mBottomSheetDialog.show();
    }

    /**
     * Asks for a new album location and name; the result is the picker's directory plus "/" plus
     * the typed name, for example "/storage/emulated/0/DCIM/" + "Trips".
     */
    public void createNewAlbum(Activity activity, final Callbacks callback) {
        callbacks = callback;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.create_new_dialog, null);
        DialogProperties properties = new DialogProperties();
        // Single selection of directories only, starting at external storage, so the picker yields
        // one folder path.
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.DIR_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        FilePickerDialog filePickerDialog = new FilePickerDialog(activity, properties);
        filePickerDialog.setTitle("Select a File");
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        final EditText editText = dialogView.findViewById(R.id.edit_text);
        final Button okBtn = dialogView.findViewById(R.id.create);
        Button cancel = dialogView.findViewById(R.id.cancel);
        final TextView chooseStorage = dialogView.findViewById(R.id.choose_storage);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only names are rejected with a toast and the dialog stays
                // open; a name like " Trips" passes, and its untrimmed text is used in the path.
                if (editText.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "Please enter name", Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.dismiss();
                    // The chosen storage text already ends with "/" once a directory was picked
                    callback.onChooseResults(chooseStorage.getText().toString() + editText.getText().toString());
                }
            }
        });

        // Tapping the storage label opens the directory picker; its choice is written back into
        // this label.
        chooseStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filePickerDialog.show();
            }
        });
        filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // In single mode files holds the one chosen directory, for example
                // "/storage/emulated/0/DCIM" becomes "/storage/emulated/0/DCIM/" in the label.
                if (callback != null) {
                    filePickerDialog.dismiss();
                    chooseStorage.setText(files[0] + "/");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // A transparent window background lets only the inflated layout's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Receives the final path from albumChooser.
     */
    public interface Callback {
        void onChooseResults(String path);
    }

    /**
     * Same shape as Callback, used for the path handed from createNewAlbum to albumChooser's
     * listener.
     */
    public interface Callbacks {
        void onChooseResults(String path);
    }
}
