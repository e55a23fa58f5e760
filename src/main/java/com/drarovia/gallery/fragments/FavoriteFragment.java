/*
 * Shows the user's favorite media as a day-grouped, three-column grid, and lets a selection be
 * copied, moved, deleted, locked into a vault or shared. LoadImages reads every FavoritePojo row
 * on a background thread and builds a Media from each row's path and date. Its onPostExecute
 * streams those items through an RxJava Observable, deletes rows whose files are gone, and hands
 * the rest to the static adapter sorted newest first. View creation, resume, a visibility change
 * once the view exists, and finished copy, move or delete actions all re-run LoadImages. Selection
 * changes come back through ActionsListener and invalidate the menu, so onPrepareOptionsMenu can
 * swap between normal and selection items.
 */
package com.drarovia.gallery.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.MediaUtil;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.adapters.FavTimelineAdapter;
import com.drarovia.gallery.adapters.TimelineAdapter;
import com.drarovia.gallery.ads.InterstialListner;
import com.drarovia.gallery.ads.Intestial;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.security.Security;
import com.drarovia.gallery.sort.GroupingMode;
import com.drarovia.gallery.sort.MediaComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;
import com.drarovia.gallery.utils.CameraUtils;
import com.drarovia.gallery.utils.CustomProgressDialog;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.utils.bottomsheet.AlbumChooser;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.views.MyGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements ActionsListener {

    /**
     * Editing Data
     */
    public static ArrayList<Media> media;
    /**
     * MediaStore Files URI for the external volume. internalDeleteMedia uses it to remove the
     * index row whose _data column matches a deleted file's path.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");
    /**
     * Replaced on each setupRecyclerView. Menu handling, selection toggling and LoadImages' final
     * step all read this one shared instance.
     */
    public static FavTimelineAdapter timelineAdapter;
    private FastScroller fastscroll;
    /**
     * True only when setUserVisibleHint last ran after the view had been created.
     */
    private boolean isViewShown = false;
    /**
     * Misc
     */
    Context context;
    /**
     * RecyclerViewCode
     */
    RecyclerView recyclerView;
    /**
     * CameraIntent
     */
    private String imageStoragePath;
    Menu menu;
    List<File> files;
    /**
     * A field rather than a local, because the anonymous copy and move callbacks read it when the
     * toast picks "Moved" or "Copied".
     */
    private boolean isMoved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        context = getActivity();
        recyclerView = rootView.findViewById(R.id.recycler_view);

        fastscroll = (FastScroller) rootView.findViewById(R.id.fastscroll);
        recyclerView.scheduleLayoutAnimation();
        files = new ArrayList<>();

        // Must run before LoadImages starts, because onPostExecute ends in setAdapterMedia, which
        // needs timelineAdapter to exist.
        setupRecyclerView();
        fastscroll.setRecyclerView(recyclerView);
        // Results arrive asynchronously, so the grid starts empty and fills when the load
        // completes.
        new LoadImages().execute();
        return rootView;
    }

    /**
     * Before onCreateView, getView is null and only the flag is cleared. Once the view exists, the
     * reload runs whether the page is becoming visible or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getView() != null) {
            isViewShown = true;
            if (Security.isFingerprintUsed()) {
                // With fingerprint security on, any fingerprint listening started by the private
                // page is stopped when this page's visibility changes.
                PrivateFragment.mFingerPrintAuthHelper.stopAuth();
            }
            new LoadImages().execute();
        } else {
            isViewShown = false;
        }
    }

    /**
     * The adapter gets the same layout manager as the RecyclerView, and it groups items by DAY,
     * matching the date-descending sort applied in setAdapterMedia.
     */
    private void setupRecyclerView() {
        TimelineAdapter.TimelineItemDecorator gridSpacingItemDecoration = new TimelineAdapter.TimelineItemDecorator(context, R.dimen.timeline_decorator_spacing);

        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        timelineAdapter = new FavTimelineAdapter(context, this, 3, false);
        timelineAdapter.setGridLayoutManager(gridLayoutManager);
        timelineAdapter.setGroupingMode(GroupingMode.DAY);
        recyclerView.setAdapter(timelineAdapter);
    }

    /**
     * Builds a Media for each image path in MediaStore that still exists on disk. A null cursor
     * returns an empty list, and rows whose file is missing are skipped.
     */
    public static ArrayList<Media> getImageLibrary(Context context) {
        ArrayList<Media> arrayList = new ArrayList();

        // Initialize Uri path to external media
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Choose desired columns
        String[] projection = {MediaStore.Images.Media.DATA};

        // Return all image file paths into cursor Object
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Access image Uris using DATA index from cursor
                File f = new File(cursor.getString(cursor.getColumnIndex(projection[0])));

                if (f.exists()) {

                    arrayList.add(new Media(f));
                }

            }

            cursor.close();
        }

        return arrayList;
    }


    /**
     * Updates our data collection with latest Media items received from RxJava.
     */
    private void setAdapterMedia(ArrayList<Media> list) {
        // Sorts the given list in place before handing it over, so the adapter always receives
        // newest-first order.
        Collections.sort(list, MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
        timelineAdapter.setMedia(list);
    }

    /**
     * Wraps the given Media items in an Observable that emits each of them and then completes.
     */
    private static Observable<Media> getMediaFromStorage(ArrayList<Media> list) {
        // A null or empty list emits nothing and just completes, which still reaches
        // setAdapterMedia with an empty list and clears the grid.
        return Observable.create(e -> {
            try {
                if (list != null && list.size() > 0) {
                    for (Media media : list) {
                        e.onNext(media);
                    }
                }
                e.onComplete();
            } catch (Exception exception) {
                // An exception thrown while emitting, including one from the subscriber's onNext,
                // is passed on as an error instead of completing.
                e.onError(exception);
            }
        });
    }

    public boolean editMode() {
        return timelineAdapter.isSelecting(); // true while the adapter is in selection mode
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so favorites changed in other screens show up here.
        new LoadImages().execute();
        if (Security.isFingerprintUsed()) {
            PrivateFragment.mFingerPrintAuthHelper.stopAuth();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_photo, menu);
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is copied into a local list before the switch. The copy and move callbacks
        // capture this snapshot, so a later change to the selection does not alter which files
        // they handle.
        List<File> files = new ArrayList<>();
        AlbumChooser albumChooser = new AlbumChooser();
        for (Media mediaItem : timelineAdapter.getSelectedMedia()) {
            files.add(new File(mediaItem.getPath()));
        }
        switch (item.getItemId()) {
            case R.id.item_camera:
                captureImage();
                return true;

            case R.id.item_copy_to_album:
                // The cast requires the host activity to be MainActivity, whose static mainAlbums
                // supplies the destinations offered.
                albumChooser.albumChooser("COPY", (MainActivity) getActivity(), MainActivity.mainAlbums, new AlbumChooser.Callback() {
                    @Override
                    public void onChooseResults(String data) {
                        // A copy leaves the originals in place, so favorite rows stay valid and
                        // only a reload follows.
                        isMoved = false;
                        CustomProgressDialog.copyMoveFiles(getActivity(), new File(data), files, isMoved, new CustomProgressDialog.Callback() {
                            @Override
                            public void onComplete(boolean result) {
                                Toast.makeText(getActivity(), ((result) ? ("Success Fully" + (isMoved ? " Moved" : " Copied")) : "Failed"), Toast.LENGTH_SHORT).show();
                                new LoadImages().execute();
                            }
                        });
                    }
                });
                return true;

            case R.id.item_move_to_album:
                albumChooser.albumChooser("MOVE", (MainActivity) getActivity(), MainActivity.mainAlbums, new AlbumChooser.Callback() {
                    @Override
                    public void onChooseResults(String data) {
                        // Set before copyMoveFiles so both the move call and the toast in its
                        // callback see a move.
                        isMoved = true;
                        CustomProgressDialog.copyMoveFiles(getActivity(), new File(data), files, isMoved, new CustomProgressDialog.Callback() {
                            @Override
                            public void onComplete(boolean result) {
                                Toast.makeText(getActivity(), (result ? ("Success Fully" + (isMoved ? "Moved" : "Copied")) : "Failed"), Toast.LENGTH_SHORT).show();
                                // After the move, favorite rows keyed by the old absolute paths of
                                // the files that left them are deleted, before the reload. A file
                                // that failed to move keeps its row.
                                for (File file : files) {
                                    FavoritePojo favoritePojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(file.getAbsolutePath())).querySingle();
                                    if (favoritePojo != null && !file.exists()) {
                                        favoritePojo.delete();
                                    }
                                }
                                new LoadImages().execute();

                            }
                        });
                    }
                });
                return true;


            case R.id.item_delete:
                // Not cancelable, so only the two buttons in the custom layout can close the
                // dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setCancelable(false);
                View dialogView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView text = (TextView) dialogView.findViewById(R.id.dialog_desc);
                Button delete = (Button) dialogView.findViewById(R.id.delete);
                Button cancel = (Button) dialogView.findViewById(R.id.cancel);

                text.setText(String.format("Delete %s images?", timelineAdapter.getSelectedMedia().size()));

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // For each selected item, the favorite row is removed, the file is deleted
                        // through internalDeleteMedia, and the item is dropped from the adapter.
                        for (Media medias : timelineAdapter.getSelectedMedia()) {
                            FavoritePojo favoritePojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(medias.getFile().getAbsolutePath())).querySingle();
                            if (favoritePojo != null) {
                                favoritePojo.delete();
                            }
                            internalDeleteMedia(getActivity(), medias.getPath());
                            timelineAdapter.removeItem(medias);
                        }
                        Log.e("Favorite: ", "" + MainActivity.photoMediaList.size());
                        // Rebuilds MainActivity's shared photo, album and video-album data so
                        // other tabs no longer show the deleted files.
                        MainActivity.displayPhotos(context);
                        MainActivity.displayAlbums(context);
                        MainActivity.displayVideoAlbums(context);
                        // Clears the selection before reloading, so the reloaded grid is not left
                        // in selection mode with stale picks.
                        timelineAdapter.clearSelected();
                        new LoadImages().execute();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // A transparent window background lets the custom dialog layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                return true;


            case R.id.item_vault:
                AlertDialog.Builder alertLockDialog = new AlertDialog.Builder(getActivity());
                alertLockDialog.setCancelable(false);
                // Reuses the delete dialog layout with the confirm button relabelled, so only the
                // text and the action differ.
                View dialogLockView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView txt = (TextView) dialogLockView.findViewById(R.id.dialog_desc);
                Button del = (Button) dialogLockView.findViewById(R.id.delete);
                Button cancels = (Button) dialogLockView.findViewById(R.id.cancel);
                del.setText("OK");
                txt.setText(String.format("Add %s images to vault?", timelineAdapter.getSelectedCount()));
                alertLockDialog.setView(dialogLockView);
                final AlertDialog alertDialogs = alertLockDialog.create();

                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogs.dismiss();
                        for (Media lockeditem : timelineAdapter.getSelectedMedia()) {
                            // The album is the parent folder's name. It is stored in VaultPojo
                            // next to the old and new paths.
                            String albumName = lockeditem.getFile().getParentFile().getName();
                            String oldPath = lockeditem.getFile().getAbsolutePath();
                            // The vault path plus the whole original path, e.g. /sdcard/a/IMG_1.jpg
                            // maps to ".../Vault/sdcard/a/IMG_1.jpg", so two selected files with
                            // the same name from different folders keep apart.
                            String newPath = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault").getAbsolutePath() + oldPath;
                            // Makes sure the vault folder exists. Nested subfolders for the new
                            // path are left to moveMedia, which receives the new path's parent.
                            FileUtils.createOrExistsDir(new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault"));

                            // Only a successful move records the VaultPojo, drops the favorite row
                            // and removes the item from the grid. Items that fail to move stay
                            // visible and stay favorites.
                            if (MediaHelper.moveMedia(getActivity(), lockeditem, new File(newPath).getParent())) {
                                (new VaultPojo(albumName, oldPath, newPath)).save();

                                FavoritePojo favoritePojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(oldPath)).querySingle();
                                if (favoritePojo != null) {
                                    favoritePojo.delete();
                                }

                                timelineAdapter.removeItem(lockeditem);
                            }
                        }
                        // No reload follows. The grid was already updated item by item through
                        // removeItem.
                        timelineAdapter.clearSelected();
                    }
                });

                cancels.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogs.dismiss();
                    }
                });


                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogs.show();

                return true;

            case R.id.item_whatsapp:

                // WhatsappActivity opens whether the ad is closed or fails to show. An install
                // click does nothing here.
                Intestial.showAd(getActivity(), new InterstialListner() {
                    @Override
                    public void onAdCloseClick() {
                        Intent intent = new Intent(getActivity(), WhatsappActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedClick() {
                        Intent intent = new Intent(getActivity(), WhatsappActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    @Override
                    public void onAdInstallClick() {

                    }
                });

                return true;

            case R.id.item_share1:
                Toast.makeText(context, "Please wait!", Toast.LENGTH_SHORT).show();
                // Shares the current selection as is. The selection is not cleared afterwards.
                MediaUtil.shareMedia(getContext(), timelineAdapter.getSelectedMedia());

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Launching camera app to capture image
     */
    private void captureImage() {
        // Request code 100 is what onActivityResult checks to recognize this capture.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        File mediaFile = CameraUtils.getOutputMediaFile(MainActivity.MEDIA_TYPE_IMAGE);
        if (mediaFile != null) {
            // Kept in a field because the camera result arrives later in onActivityResult, which
            // needs this path to refresh the gallery. When mediaFile is null, the previous path
            // stays.
            imageStoragePath = mediaFile.getAbsolutePath();

        }
        Uri fileUri = CameraUtils.getOutputMediaFileUri(getActivity(), mediaFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 100);
    }

    /**
     * Receiving activity result method will be called after closing the camera
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, the saved photo's path is passed to refreshGallery. Other request
                // codes fall through and are ignored.
                CameraUtils.refreshGallery(getActivity(), imageStoragePath);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getActivity(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public int getSelectedCount() {
        return timelineAdapter.getSelectedCount();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In selection mode, share, vault, delete, copy and move are shown, WhatsApp is hidden,
        // and the title becomes the selected count. Outside it, the reverse holds and the title
        // returns to the app name.
        boolean edit = editMode();
        getSelectedCount();
        if (edit) {
            menu.findItem(R.id.item_whatsapp).setVisible(false);
            menu.findItem(R.id.item_share1).setVisible(true);
            menu.findItem(R.id.item_vault).setVisible(true);
            menu.findItem(R.id.item_delete).setVisible(true);
            ((MainActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());
            ((MainActivity) getActivity()).setIcon(true);
            menu.findItem(R.id.item_copy_to_album).setVisible(true);
            menu.findItem(R.id.item_move_to_album).setVisible(true);
        } else {
            menu.findItem(R.id.item_share1).setVisible(false);
            menu.findItem(R.id.item_whatsapp).setVisible(true);
            menu.findItem(R.id.item_vault).setVisible(false);
            menu.findItem(R.id.item_delete).setVisible(false);
            ((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.app_name));
            ((MainActivity) getActivity()).setIcon(false);
            menu.findItem(R.id.item_copy_to_album).setVisible(false);
            menu.findItem(R.id.item_move_to_album).setVisible(false);
        }
        ((MainActivity) getActivity()).icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles select-all. With 5 of 5 selected it clears them and the title shows "0".
                // With 3 of 5 it calls selectAll and the title shows the new count.
                if (timelineAdapter.getSelectedCount() == timelineAdapter.getItemsCount()) {
                    timelineAdapter.clearSelected();
                    ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
                    ((MainActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());
                } else {
                    timelineAdapter.selectAll();
                    ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
                    ((MainActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());
                }
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Deletes in two steps: first through a FileProvider content URI, then by removing the
     * MediaStore row whose _data matches the path. An exception in the first step is swallowed and
     * leaves deleted false, which only reaches the log. The method always returns true.
     */
    public boolean internalDeleteMedia(Context context, String path) {

        File file = new File(path);
        boolean deleted = false;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri uri = getUriForFile(context, file);
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            deleted = !file.exists();
        } catch (Exception ignored) {
        }
        Log.e("hi", "Error when deleting file " + file.getAbsolutePath() + "  " + deleted);
        context.getContentResolver().delete(external, "_data=?",
                new String[]{file.getPath()});

        return true;
    }

    public Uri getUriForFile(Context context, File file) {
        // The authority is the app's package name plus ".provider". FileProvider throws
        // IllegalArgumentException for a file outside its configured paths, and
        // internalDeleteMedia's catch absorbs it.
        return FileProvider.getUriForFile(context, getActivity().getPackageName() + ".provider", file);
    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onSelectMode(boolean active) {
        // Invalidating the menu makes onPrepareOptionsMenu run again and switch between normal and
        // selection items.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionCountChanged(int count, int totalItems) {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * An inner, non-static class, so it can write the static media field and call the fragment's
     * setAdapterMedia.
     */
    public class LoadImages extends AsyncTask<Void, Void, ArrayList<Media>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Media> doInBackground(Void... voids) {
            // Reads every favorite row with no ordering. Sorting happens only in setAdapterMedia.
            List<FavoritePojo> favoritePojos = SQLite.select().from(FavoritePojo.class).queryList();

            // Replaces the static media list on each run. Each Media carries the date stored in
            // its favorite row.
            media = new ArrayList<>();
            for (FavoritePojo fpojo : favoritePojos) {
                media.add(new Media(new File(fpojo.getFilePath()), fpojo.getDate()));
            }
            return media;

        }


        @SuppressLint("CheckResult")
        @Override
        protected void onPostExecute(ArrayList<Media> getalllist) {
            super.onPostExecute(getalllist);
            // A new collector per run, filled on the main thread and passed to the adapter only on
            // completion.
            ArrayList<Media> finallist = new ArrayList<>();

            // Emission starts on an io thread, but observeOn moves the subscriber's work onto the
            // main thread, including the database lookup and delete and the adapter update.
            getMediaFromStorage(getalllist).subscribeOn(Schedulers.io())
                    /*
                    We'll listen to updates on the main (UI) thread.
                     */
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            // Drop favorites whose files no longer exist, keep the rest.
                            mediaFromStorage -> {

                                FavoritePojo favoritePojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(mediaFromStorage.getFile().getAbsolutePath())).querySingle();

                                // A row is deleted only when its file is missing and the row is
                                // found. Any other item, including a missing file with no matching
                                // row, is kept.
                                if (!mediaFromStorage.getFile().exists() && favoritePojo != null) {
                                    favoritePojo.delete();
                                } else {
                                    finallist.add(mediaFromStorage);
                                }

                            },
                            // Errors are ignored.
                            throwable -> {
                            },
                            // Send the collected items to the adapter
                            () -> setAdapterMedia(finallist));
        }


    }
}
