/*
 * Shows every MediaStore item as a three-column grid grouped by day, and runs the actions on the
 * current selection: copy or move to an album, move to the vault, share, delete, plus camera
 * capture. Loading goes through the static display(), which fills MainActivity.photoMediaList off
 * the main thread and then replays a copy into the static timelineAdapter. display() is started by
 * onResume, setUserVisibleHint and copy/move completions. Selection state lives in the adapter,
 * and its callbacks invalidate the menu so onPrepareOptionsMenu can switch which actions show.
 * timelineAdapter is created in setupRecyclerView during onCreateView, so display() needs a
 * created view first.
 */
package com.drarovia.gallery.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.ImageView;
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
import com.drarovia.gallery.PreferenceManager;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.adapters.TimelineAdapter;
import com.drarovia.gallery.ads.InterstialListner;
import com.drarovia.gallery.ads.Intestial;
import com.drarovia.gallery.data.AlbumsHelper;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.data.HandlingAlbums;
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

public class PhotoFragment extends BaseFragment implements ActionsListener {

    /**
     * Static so that the static display() can reach it. It is replaced with a new adapter on each
     * onCreateView.
     */
    public static TimelineAdapter timelineAdapter;
    /**
     * Size of MainActivity.photoMediaList when setUserVisibleHint last started a load. A value of
     * zero forces the next visible call to reload.
     */
    public static int Photosize = 0;

    RecyclerView recyclerView;

    private FastScroller fastscroll;

    Context context;

    /**
     * Files table on the external volume. internalDeleteMedia deletes the row whose DATA column
     * matches a path from it.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");
    private static ImageView myImage;
    ArrayList<Media> mediaList;
    Menu menu;
    private Paint mColorCorrectionPaint;
    private boolean isViewShown = false;
    private boolean isMoved;
    /**
     * Absolute path the camera is asked to write to. It is set in captureImage and read in
     * onActivityResult, and keeps its previous value when CameraUtils returns no file.
     */
    private String imageStoragePath;

    /**
     * While true, setUserVisibleHint reloads even when the list size has not changed. Only the
     * final completion of display() sets it back to false.
     */
    public static boolean isRefresh = false;

    /**
     * The list that the newest display() call fills. Loads overlap (resume, visibility, move and
     * copy), so each fills its own list and only the newest, once complete, is shown.
     */
    private static ArrayList<Media> latestLoad;

    /**
     * Inflates the grid and creates the adapter through setupRecyclerView before the fast scroller
     * is attached, because the scroller needs the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        context = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);
        mediaList = new ArrayList<>();

        recyclerView.scheduleLayoutAnimation();
        setupRecyclerView();
        fastscroll.setRecyclerView(recyclerView);
        // An empty shared list makes the next setUserVisibleHint see a size of zero or a changed
        // size, so it starts a load.
        MainActivity.photoMediaList = new ArrayList<>();
        return view;
    }

    /**
     * Reloads in two stages. First all MediaStore media are collected into photoMediaList off the
     * main thread; on completion, unless a newer load has started, a copy of that list is replayed
     * into the adapter. timelineAdapter must already exist, so onCreateView must have run first.
     */
    public static void display(Context context) {
        ArrayList<Media> list = new ArrayList<>();
        MainActivity.photoMediaList = list;
        latestLoad = list;

        HandlingAlbums db = HandlingAlbums.getInstance(context);
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        CPHelper.getAllMediaFromMediaStore(context, AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(media -> {

                            // Items with no file are dropped, so later code such as the vault
                            // action can call getFile().getParentFile() without a null check.
                            if (media.getFile() != null) {
                                list.add(media);
                            }
                        },
                        e -> {
                            myDataBase.close();
                            e.printStackTrace();
                        },
                        () -> {
                            // The database handle opened above is closed here once the
                            // MediaStore query has completed, or above when it fails.
                            myDataBase.close();
                            // Example: a move completion calls display() while an onResume load is
                            // still querying. The first list is then no longer latestLoad, so its
                            // completion returns here, and only the second load reaches the
                            // adapter.
                            if (list != latestLoad) {
                                return;
                            }
                            timelineAdapter.clearMedia();
                            // With isLaunch false, later onResume calls also start display().
                            PreferenceManager.getInstance().putBoolean("isLaunch", false);
                            // Items are added one by one on the main thread. The grid is notified
                            // once at completion, not per item. A copy is replayed, since deletes
                            // and moves to the vault remove from the list on the main thread.
                            getMediaFromStorage(new ArrayList<>(list)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            media -> {
                                                timelineAdapter.add(media);
                                            },
                                            e -> {
                                            },
                                            () -> {
                                                timelineAdapter.notifyDataSetChanged();
                                                // Day headers are built once from the full set,
                                                // after every item has been added.
                                                timelineAdapter.buildTimelineItems();
                                                if (isRefresh) {
                                                    isRefresh = false;
                                                }
                                            }
                                    );
                        }
                );
    }

    /**
     * Returns before doing anything while the fragment has no view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            isViewShown = true;
        } else {
            isViewShown = false;
            return;
        }

        // Fingerprint authentication of the private tab is stopped on every call that has a view,
        // whether this tab is becoming visible or hidden.
        if (Security.isFingerprintUsed()) {
            PrivateFragment.mFingerPrintAuthHelper.stopAuth();
        }
        // Photosize records the size from before the reload, and display() then swaps in a new
        // empty list. Trace: the first call sees 0, loads and fills 120. The next call sees 120 !=
        // 0, so it loads again and stores 120. A call after that sees 120 == 120 and does not
        // reload unless isRefresh is set.
        if (MainActivity.photoMediaList.size() != Photosize || Photosize == 0) {
            timelineAdapter.clearMedia();
            Photosize = MainActivity.photoMediaList.size();
            Log.e("setUserVisibleHint: ", MainActivity.photoMediaList.size() + "display");
            display(getActivity());
        } else if (isRefresh) {
            // Checked only when the size check above started no load, so one call starts at most
            // one display(). isRefresh is only cleared in display's final completion.
            Log.e("setUserVisibleHint: ", MainActivity.photoMediaList.size() + "isRefresh");
            timelineAdapter.clearMedia();
            Photosize = MainActivity.photoMediaList.size();
            display(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.photoMediaList = new ArrayList<>();
        if (MainActivity.photoMediaList.size() != 0 && !isRefresh) {
            timelineAdapter.clearMedia();
            getMediaFromStorage(MainActivity.photoMediaList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            media -> {
                                if (media.getFile() != null)
                                    timelineAdapter.add(media);
                            },
                            e -> {
                            },
                            () -> {
                                timelineAdapter.notifyDataSetChanged();
                                timelineAdapter.buildTimelineItems();
                            }
                    );

        } else {
            // A load starts only once isLaunch is false, which display()'s own completion sets.
            // Until then the grid is just left cleared.
            timelineAdapter.clearMedia();
            if (!PreferenceManager.getInstance().getBoolean("isLaunch")) {
                display(getActivity());
            }
        }
    }

    private void setAdapterMedia(ArrayList<Media> mediaList) {
        Collections.sort(mediaList, MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
        timelineAdapter.setMedia(mediaList);
    }

    /**
     * The layout manager and the adapter both use three columns. The adapter also gets the same
     * layout manager object.
     */
    private void setupRecyclerView() {
        TimelineAdapter.TimelineItemDecorator decoration = new TimelineAdapter.TimelineItemDecorator(context,
                R.dimen.timeline_decorator_spacing);

        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(context, 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready for reuse before they are rebound.
        recyclerView.setItemViewCacheSize(20);


        timelineAdapter = new TimelineAdapter(context, this, 3, false);
        timelineAdapter.setGridLayoutManager(gridLayoutManager);
        // Day grouping makes the adapter place a header over each calendar day's items.
        timelineAdapter.setGroupingMode(GroupingMode.DAY);
        recyclerView.setAdapter(timelineAdapter);

    }


    /**
     * Emits each item of the list in order and then completes. A null or empty list completes at
     * once. Because ArrayList iterators are fail-fast, a change to the list during iteration
     * throws, and that exception reaches subscribers as onError.
     */
    private static Observable<Media> getMediaFromStorage(ArrayList<Media> mediaList) {
        return Observable.create(emitter -> {
            try {
                if (mediaList != null) {
                    if (mediaList.size() > 0)
                        for (Media media : mediaList) {

                            emitter.onNext(media);
                        }
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });

    }


    /**
     * Invalidating the menu makes the framework call onPrepareOptionsMenu, which switches between
     * selection actions and normal actions.
     */
    @Override
    public void onSelectMode(boolean selecting) {
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onSelectionCountChanged(int count, int mediaCount) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * True while the adapter is in selection mode. onPrepareOptionsMenu reads it to pick the
     * visible actions.
     */
    public boolean editMode() {
        return timelineAdapter.isSelecting();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.menu = menu;
        menuInflater.inflate(R.menu.menu_photo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Paths of the selected items are gathered before the switch. Only the copy and move cases
        // use them.
        List<File> sourceFiles = new ArrayList<>();
        AlbumChooser albumChooser = new AlbumChooser();
        for (Media media : timelineAdapter.getSelectedMedia()) {
            sourceFiles.add(new File(media.getPath()));

        }
        switch (menuItem.getItemId()) {
            case R.id.item_camera:
                captureImage();
                return true;
            case R.id.item_move_to_album:
                albumChooser.albumChooser("MOVE", (MainActivity) getActivity(), MainActivity.mainAlbums, albumName -> {
                    // The field is set before the copy starts so that the completion toast reads
                    // "Moved". The grid reloads whether or not the copy succeeded.
                    isMoved = true;
                    CustomProgressDialog.copyMoveFiles(getActivity(), new File(albumName), sourceFiles, isMoved, successful -> {
                        Toast.makeText(getActivity(), successful ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();
                        display(context);
                        timelineAdapter.clearSelected();
                        getActivity().invalidateOptionsMenu();
                    });
                });
                return true;
            case R.id.item_copy_to_album:
                albumChooser.albumChooser("COPY", (MainActivity) getActivity(), MainActivity.mainAlbums, albumName -> {
                    // Same flow as the move case, but with isMoved false, so the toast reads
                    // "Copied".
                    isMoved = false;
                    CustomProgressDialog.copyMoveFiles(getActivity(), new File(albumName), sourceFiles, isMoved, successful -> {
                        Toast.makeText(getActivity(), successful ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();
                        display(context);
                        timelineAdapter.clearSelected();
                        getActivity().invalidateOptionsMenu();
                    });
                });
                return true;
            case R.id.item_whatsapp:
                // The WhatsApp screen opens after the ad is closed or fails to show. An install
                // click opens nothing.
                Intestial.showAd(getActivity(), new InterstialListner() {
                    @Override
                    public void onAdInstallClick() {

                    }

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
                });

                return true;
            case R.id.item_vault:
                // The delete dialog layout is reused here, with its confirm button relabelled
                // "OK".
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                View customLayout = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView dialogDesc = customLayout.findViewById(R.id.dialog_desc);
                Button delete = customLayout.findViewById(R.id.delete);
                Button cancel = customLayout.findViewById(R.id.cancel);
                delete.setText("OK");
                dialogDesc.setText(String.format("Add %s images to vault?", timelineAdapter.getSelectedCount()));
                builder.setView(customLayout);
                AlertDialog alertDialogs = builder.create();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogs.dismiss();
                        for (Media media : timelineAdapter.getSelectedMedia()) {
                            // The album is the parent folder's name, for example "Camera" for
                            // /storage/emulated/0/DCIM/Camera/a.jpg.
                            String albumName = media.getFile().getParentFile().getName();
                            String from = media.getFile().getAbsolutePath();
                            // The whole original path is repeated under the vault folder, so same-named
                            // files from different albums keep apart.
                            String vaultFile = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault").getAbsolutePath() + from;
                            boolean success = FileUtils.createOrExistsDir(new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault"));
                            // The target is the parent of vaultFile, so the file keeps its name.
                            // For example, /storage/emulated/0/DCIM/Camera/a.jpg moves into the
                            // vault folder plus /storage/emulated/0/DCIM/Camera.
                            boolean isMoved = MediaHelper.moveMedia(getActivity(), media, new File(vaultFile).getParent());

                            // Only items that moved lose their favourite row, get a vault record
                            // of album, original and vault path, and leave the grid and shared
                            // list. Items that failed stay in the grid, but the selection is
                            // cleared for all.
                            if (isMoved) {
                                FavoritePojo favoritePojo = SQLite.select()
                                        .from(FavoritePojo.class)
                                        .where(FavoritePojo_Table.filePath.eq(from))
                                        .querySingle();
                                if (favoritePojo != null) {
                                    favoritePojo.delete();
                                }
                                VaultPojo vaultPojo = new VaultPojo(albumName, from, vaultFile);
                                vaultPojo.save();
                                timelineAdapter.removeItem(media);
                                MainActivity.photoMediaList.remove(media);
                            }
                        }
                        timelineAdapter.clearSelected();
                        // Tells the album screen that its data changed and must be reloaded.
                        AlbumFragment.isAlbumRefresh = true;
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogs.dismiss();
                    }
                });
                // The window background is fully transparent, so only the custom layout's own
                // background shows.
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogs.show();
                return true;
            case R.id.item_share1:
                Toast.makeText(context, "Please wait!", Toast.LENGTH_SHORT).show();
                MediaUtil.shareMedia(getContext(), timelineAdapter.getSelectedMedia());
                return true;
            case R.id.item_delete:
                AlertDialog.Builder builders = new AlertDialog.Builder(getActivity());
                builders.setCancelable(false);
                View customLayouts = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView dialogDescs = customLayouts.findViewById(R.id.dialog_desc);
                Button deletes = customLayouts.findViewById(R.id.delete);
                Button cancels = customLayouts.findViewById(R.id.cancel);
                dialogDescs.setText(String.format("Delete %s images?", timelineAdapter.getSelectedMedia().size()));
                builders.setView(customLayouts);
                AlertDialog alertDialog = builders.create();
                deletes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The favourite row is removed before the delete is attempted, so it is
                        // gone even when the file survives. Only items that are gone from disk
                        // leave the grid and shared list.
                        for (Media media : timelineAdapter.getSelectedMedia()) {
                            FavoritePojo favoritePojo = SQLite.select()
                                    .from(FavoritePojo.class)
                                    .where(FavoritePojo_Table.filePath.eq(media.getFile().getAbsolutePath()))
                                    .querySingle();
                            if (favoritePojo != null) {
                                favoritePojo.delete();
                            }
                            boolean isDeleted = internalDeleteMedia(getActivity(), media.getPath());
                            if (isDeleted) {
                                timelineAdapter.removeItem(media);
                                MainActivity.photoMediaList.remove(media);
                            }
                        }
                        timelineAdapter.clearSelected();
                        AlbumFragment.isAlbumRefresh = true;
                    }
                });
                cancels.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                return true;
            default:

                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Request code 100 is the value onActivityResult checks for.
     */
    private void captureImage() {

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = CameraUtils.getOutputMediaFile(MainActivity.MEDIA_TYPE_IMAGE);
        if (file != null) {
            imageStoragePath = file.getAbsolutePath();
        }

        // set the image file name
        i.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(getActivity(), file));

        // start the image capture Intent
        startActivityForResult(i, 100);

    }

    /**
     * A successful capture scans the written file into the gallery. The other results only show a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // successfully captured the image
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

        // Selection mode shows share, vault, delete, copy and move and puts the selected count in
        // the title. Otherwise only WhatsApp shows, and the title is the app name.
        boolean selectmode = editMode();
        int count = getSelectedCount();
        if (selectmode) {
            menu.findItem(R.id.item_whatsapp).setVisible(false);
            menu.findItem(R.id.item_share1).setVisible(true);
            menu.findItem(R.id.item_vault).setVisible(true);
            menu.findItem(R.id.item_delete).setVisible(true);
            ((MainActivity) getActivity()).setActionBarTitle(timelineAdapter.getSelectedCount() + "");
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

                if (timelineAdapter.getSelectedCount() == timelineAdapter.getItemsCount()) {
                    timelineAdapter.clearSelected();

                    ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
                    ((MainActivity) getActivity()).setActionBarTitle(timelineAdapter.getSelectedCount() + "");

                } else {
                    timelineAdapter.selectAll();
                    ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
                    ((MainActivity) getActivity()).setActionBarTitle(timelineAdapter.getSelectedCount() + "");

                }
            }
        });

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Deletes through the FileProvider content URI first. Then it also removes any MediaStore
     * Files row whose DATA column equals this path. Returns whether the file is gone after both.
     */
    public boolean internalDeleteMedia(Context context, String path) {
        File file = new File(path);
        boolean deleted = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uriToDelete = getUriForFile(context, file);
            if (uriToDelete != null) {
                resolver.delete(uriToDelete, null, null);
            }
            deleted = !file.exists();

        } catch (Exception e) {
        }
        Log.e("hi", "Error when deleting file " + file.getAbsolutePath() + "  " + deleted);


        context.getContentResolver().delete(external, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});
        return !file.exists();
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
     * provider's configured paths. internalDeleteMedia catches that.
     */
    public Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getActivity().getPackageName() + ".provider", file);
    }

}
