/*
 * Shows one album's media in a three-column grid, as videos when mWho is 'v' and through the
 * general media query otherwise, and acts on a selection of items. Each onResume clears the
 * adapter and streams items from CPHelper on an io thread into it on the main thread; when the
 * stream completes, the selection is cleared and the grid scrolls back to the position saved when
 * an item was picked. Selection callbacks from the adapter invalidate the options menu, and
 * onPrepareOptionsMenu reads the selection to choose the visible actions and update the host
 * AlbumSingleActivity's title and toolbar. onOptionsItemSelected copies or moves files through
 * AlbumChooser and CustomProgressDialog, moves them into a vault folder with a VaultPojo record,
 * deletes them after a confirmation dialog, or shares them. Each of these actions then reloads the
 * grid, and move and delete also raise refresh flags on other fragments.
 */
package com.drarovia.gallery.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.MediaUtil;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.AlbumSingleActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.adapters.MediaAdapter;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.utils.CustomProgressDialog;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.utils.bottomsheet.AlbumChooser;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.views.SpacesItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleMediaFragment extends Fragment {



    /**
     * Each mode keeps its own saved first-visible grid position: the listener writes it when an
     * item is selected, and the next load of that mode scrolls back to it when it completes.
     */
    private    int prevPositionPIC = 0;
    private    int prevPositionVID = 0;



    /**
     * mWho and mAlbum are static and set only by newInstance. Every instance shares them, and the
     * latest call decides what all of them show. They are not kept in fragment arguments.
     * mActivity is this instance's own host, set in onCreate, so a destroyed activity is not kept.
     */
    private Activity mActivity;
    /**
     * 'v' makes onResume and every reload call getVideos; any other value goes to getMedia.
     */
    private static char mWho;


    private RecyclerView recyclerView;
    /** The running load; a new load disposes it, so two loads never add to the grid at once. */
    private Disposable loading;
    private ArrayList<Media> mediaList;
    private FastScroller fastscroll;
    public MediaAdapter mediaAdapter;
    private static Album mAlbum;
    /**
     * MediaStore's Files table on the external volume; internalDeleteMedia removes rows from it by
     * file path.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");

    public static SingleMediaFragment newInstance(Album album,char who) {
        mAlbum = album;
        mWho=who;
        return new SingleMediaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for the adapter, the loads and the dialogs, including callbacks that
        // run after the chooser or progress dialog finishes.
        mActivity = getActivity();
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        initView(rootView);
        mediaList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The span count given to the decoration must equal the grid's span count of 3 for the
        // gaps to match the columns.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.grid_margin2), 3));

        // The two adapters differ only in which saved-position field their onItemSelected writes.
        if (mWho == 'v') {

            mediaAdapter = new MediaAdapter(mActivity, new ActionsListener() {
                @Override
                public void onItemSelected(int position) {
                    // The position saved is the grid's first visible item, not the tapped one:
                    // tapping item 40 while the top row starts at item 30 stores 30.
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = 0;
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    prevPositionVID = firstVisibleItem;
                }

                @Override
                public void onSelectMode(boolean enabled) {
                    // Invalidating makes the system call onPrepareOptionsMenu again, which
                    // rebuilds the menu and toolbar from the adapter's current selection.
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onSelectionCountChanged(int count, int total) {
                    getActivity().invalidateOptionsMenu();
                }
            });
        } else {

            mediaAdapter = new MediaAdapter(mActivity, new ActionsListener() {
                @Override
                public void onItemSelected(int position) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = 0;
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    prevPositionPIC=firstVisibleItem;
                }

                @Override
                public void onSelectMode(boolean enabled) {
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onSelectionCountChanged(int count, int total) {
                    getActivity().invalidateOptionsMenu();
                }
            });

        }
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.scheduleLayoutAnimation();
        fastscroll.setRecyclerView(recyclerView);
        // A freshly created view starts with no items selected.
        mediaAdapter.clearSelected();
        return rootView;
    }

    private void initView(View rootView) {

        recyclerView = rootView.findViewById(R.id.recycler_view);
        fastscroll = rootView.findViewById(R.id.fastscroll);
    }

    /**
     * A back press with items selected only clears the selection. With nothing selected, it
     * removes the fragment tagged ALBUM_FRAGMENT and passes the back press to the activity; if no
     * fragment has that tag, the press does nothing.
     */
    public void onBackPressed() {
        Fragment albumFragment = getActivity().getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT");
        if (mediaAdapter.getSelectedCount() > 0) {
            mediaAdapter.clearSelected();
            getActivity().invalidateOptionsMenu();
        } else {


            if (albumFragment != null) {

                getFragmentManager().beginTransaction().remove(albumFragment).commit();

                getActivity().onBackPressed();


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so files changed while another screen was in front show up
        // here.
        if (mWho == 'v') {

            getVideos(mAlbum);

        } else getMedia(mAlbum);
    }

    public void getMedia(Album album) {


        // Clearing first and disposing the previous subscription before subscribing keeps items
        // from an older load out of the new list.
        mediaAdapter.clear();
        if (loading != null) loading.dispose();


        // The query runs on an io thread and each item is added on the main thread, because
        // adapter changes must happen on the UI thread. An error is only logged, and the
        // completion block does not run, so the selection is not cleared and no scroll takes
        // place.
        loading = CPHelper.getMedia(mActivity, album)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        media -> {
                            mediaAdapter.add(media);
                        },
                        error -> { Log.wtf("asd", error); },
                        () ->{ mediaAdapter.clearSelected();  recyclerView.scrollToPosition(prevPositionPIC);}
                );
    }

    public void getVideos(Album album) {
        mediaAdapter.clear();
        if (loading != null) loading.dispose();

        // Same as getMedia, but the items come from the video query and the scroll restores
        // prevPositionVID.
        loading = CPHelper.getVideoMedia(mActivity, album)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        media -> {
                            mediaAdapter.add(media);
                        },
                        error -> { Log.wtf("asd", error); },
                        () ->{ mediaAdapter.clearSelected();        recyclerView.scrollToPosition(prevPositionVID);}
                );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated once; which items show is decided in onPrepareOptionsMenu every
        // time the menu is invalidated.
        inflater.inflate(R.menu.album_activity_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While selecting, whatsapp is hidden and the other six actions are shown, and the title
        // shows the selected count. Otherwise all seven are hidden and the title shows the album
        // name. The casts require the host to be an AlbumSingleActivity; any other host throws
        // ClassCastException.
        boolean select = mediaAdapter.selecting();
        if (select) {
            menu.findItem(R.id.whatsapp).setVisible(false);
            menu.findItem(R.id.share).setVisible(select);
            menu.findItem(R.id.vault).setVisible(select);
            menu.findItem(R.id.delete).setVisible(select);
            ((AlbumSingleActivity) getActivity()).txtTitle.setText("" + mediaAdapter.getSelectedCount());
            ((AlbumSingleActivity) getActivity()).linearToolbar.setVisibility(View.VISIBLE);
            menu.findItem(R.id.copy_to_album).setVisible(select);
            menu.findItem(R.id.move_to_album).setVisible(select);
        } else {
            menu.findItem(R.id.whatsapp).setVisible(select);
            menu.findItem(R.id.share).setVisible(select);
            menu.findItem(R.id.vault).setVisible(select);
            menu.findItem(R.id.delete).setVisible(select);
            ((AlbumSingleActivity) getActivity()).txtTitle.setText(mAlbum.getName());
            ((AlbumSingleActivity) getActivity()).linearToolbar.setVisibility(View.GONE);
            menu.findItem(R.id.copy_to_album).setVisible(select);
            menu.findItem(R.id.move_to_album).setVisible(select);
        }
        ((AlbumSingleActivity) getActivity()).icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaAdapter.getSelectedCount() == mediaAdapter.getItemCount()) {
                    mediaAdapter.clearSelected();
                    ((AlbumSingleActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
                    ((AlbumSingleActivity) getActivity()).txtTitle.setText("" + mediaAdapter.getSelectedCount());
                } else {
                    mediaAdapter.selectAll();
                    ((AlbumSingleActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
                    ((AlbumSingleActivity) getActivity()).txtTitle.setText("" + mediaAdapter.getSelectedCount());
                }
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected files are captured before the switch, so the copy and move callbacks use
        // the selection as it was when the menu item was tapped.
        List<File> files = new ArrayList<>();
        AlbumChooser albumChooser = new AlbumChooser();

        for (Media media : mediaAdapter.getSelected()) {
            files.add(new File(media.getPath()));
        }

        switch (item.getItemId()) {
            case R.id.copy_to_album:
                albumChooser.albumChooser("COPY", mActivity, MainActivity.mainAlbums, new AlbumChooser.Callback() {
                    @Override
                    public void onChooseResults(String path) {
                        // The field is set before the call so the completion toast can read which
                        // operation ran.
                        isMoved = false;

                        CustomProgressDialog.copyMoveFiles(mActivity, new File(path), files, isMoved,
                                new CustomProgressDialog.Callback() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        Toast.makeText(mActivity, success ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();
                                        // Notifying the external Files URI tells content observers
                                        // of MediaStore to reload.
                                        mActivity.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
                                        mediaAdapter.clearSelected();
                                        for (int i = 0; i < files.size(); i++) {

                                            // Each scanned path is the chosen path's parent plus
                                            // the file's name: for a chosen path
                                            // /sdcard/Pics/Album and IMG_1.jpg, the scan is of
                                            // /sdcard/Pics/IMG_1.jpg.
                                            MediaScannerConnection.scanFile(mActivity, new String[]{new File(new File(path).getParentFile() + "/" + files.get(i).getName()).toString()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            Log.e("onScanCompleted: ", "DONE!");
                                                        }
                                                    });
                                        }
                                        // The current album is reloaded through the same method
                                        // onResume uses.
                                        if (mWho == 'v') {
                                            getVideos(mAlbum);
                                        } else getMedia(mAlbum);


                                    }
                                });
                    }
                });
                return true;
            case R.id.move_to_album:
                albumChooser.albumChooser("MOVE", mActivity, MainActivity.mainAlbums, new AlbumChooser.Callback() {
                    @Override
                    public void onChooseResults(String path) {

                        isMoved = true;

                        CustomProgressDialog.copyMoveFiles(mActivity, new File(path), files, isMoved,
                                new CustomProgressDialog.Callback() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        Toast.makeText(mActivity, success ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();
                                        mActivity.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
                                        mediaAdapter.clearSelected();
                                        // After a move, the current album is reloaded. The static
                                        // refresh flags are then raised: VideoFragment's in video
                                        // mode, AlbumFragment's and PhotoFragment's otherwise.
                                        if (mWho == 'v') {

                                            getVideos(mAlbum);

                                            VideoFragment.isVideoRefresh=true;

                                        } else{
                                            getMedia(mAlbum);

                                            AlbumFragment.isAlbumRefresh=true;
                                            PhotoFragment.isRefresh=true;  }


                                    }
                                });
                    }
                });
                return true;
            case R.id.vault:
                // The parent folder's name becomes the VaultPojo album name, which
                // PrivateVideoFragment later groups by.
                for (Media media : mediaAdapter.getSelected()) {
                    String name = media.getFile().getParentFile().getName();
                    String from = media.getFile().getAbsolutePath();
                    File f = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault");
                    // Target is the vault folder plus the whole original path, for example
                    // ".../Vault/sdcard/a/IMG_1.jpg" for /sdcard/a/IMG_1.jpg, so two files with the
                    // same name from different albums keep apart.
                    String to = f.getAbsolutePath() + from;

                    // Only the vault root is created here; moveMedia is given the target's parent
                    // directory, for example .../Vault/sdcard/a.
                    FileUtils.createOrExistsDir(f);
                    String path = new File(to).getParent();
                    // The favorite record is removed, the vault row saved and the item dropped
                    // from the grid only when moveMedia reports success; a file that fails to move
                    // keeps its place and its database rows.
                    if (MediaHelper.moveMedia(mActivity, media, path)) {
                        FavoritePojo favoritePojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(from)).querySingle();
                        if (favoritePojo != null)    favoritePojo.delete();
                        VaultPojo vaultPojo = new VaultPojo(name, from, to);
                        vaultPojo.save();
                        mediaAdapter.remove(media);
                    }
                }
                if (mWho == 'v') {
                    getVideos(mAlbum);
                } else getMedia(mAlbum);

                return true;
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // A dialog that cannot be cancelled closes only through its two buttons.
                builder.setCancelable(false);

                LayoutInflater inflater = mActivity.getLayoutInflater();
                View alertView = inflater.inflate(R.layout.delete_dialog, null);
                TextView txtDesc = alertView.findViewById(R.id.dialog_desc);
                Button btnDelete = alertView.findViewById(R.id.delete);
                Button btnCancel = alertView.findViewById(R.id.cancel);

                // The count is the selection size, so three selected photos read "Delete 3
                // images?".
                txtDesc.setText(mWho == 'v' ? String.format("Delete %s video?", mediaAdapter.getSelected().size()) : String.format("Delete %s images?", mediaAdapter.getSelected().size()));

                builder.setView(alertView);
                final AlertDialog alertDialog = builder.create();
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // For each selected item, its favorite row, if there is one, is removed,
                        // then the file and its MediaStore row are deleted. Afterwards the grid is
                        // cleared and reloaded and the other screens' refresh flags are raised.
                        for (Media media : mediaAdapter.getSelected()) {
                            FavoritePojo favoritePojo = SQLite.select().
                                    from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(media.getFile().getAbsolutePath())).querySingle();
                            if (favoritePojo != null)
                                favoritePojo.delete();
                            internalDeleteMedia(mActivity, media.getPath());

                            mediaList.remove(media);
                        }
                        if (mWho == 'v') {
                            mediaAdapter.clear();
                            getVideos(mAlbum);

                            VideoFragment.isVideoRefresh=true;

                        } else {

                            mediaAdapter.clear();
                            getMedia(mAlbum);

                            AlbumFragment.isAlbumRefresh=true;
                            PhotoFragment.isRefresh=true;
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // A transparent window background lets the custom dialog layout's own background
                // and shape show.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                return true;

            case R.id.share:
                Toast.makeText(mActivity, "Please wait!", Toast.LENGTH_SHORT).show();
                // The whole current selection is handed to MediaUtil.shareMedia.
                MediaUtil.shareMedia(mActivity, mediaAdapter.getSelected());
                return true;
        }

        // Items this fragment does not handle are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the copy and move flows share this field; the most recent chooser result sets it before
     * its progress dialog starts.
     */
    private boolean isMoved;

    /**
     * Works in two steps. First it deletes through a FileProvider URI for the file; any exception,
     * such as a path outside the provider's configured roots, is swallowed, and the deleted flag
     * only feeds the log line. Then it deletes the MediaStore row whose DATA column equals the
     * path. It returns true on every path.
     */
    public boolean internalDeleteMedia(Context context, String path) {
        File file = new File(path);
        boolean deleted = false;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            Uri uri = getUriForFile(context,file);
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }

            deleted = !file.exists();
        } catch (Exception ignored) {

        }

        Log.e("hi", "Error when deleting file " + file.getAbsolutePath() + "  " + deleted);
        context.getContentResolver()
                .delete(external,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});

        return true;
    }

    public Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".provider" and must match the provider declared
        // in the manifest. getActivity() requires the fragment to be attached at the time of the
        // call.
        return FileProvider.getUriForFile(context, getActivity().getPackageName() + ".provider", file);
    }

}
