/*
 * Shows the media of one album in a three-column grid and lets the user select items to copy,
 * move, delete, share or move into a vault folder. The album comes from the static album field,
 * set before launch, while the intent supplies the title and a mode character; 'v' loads videos
 * and any other value loads general media. Each load disposes the previous subscription, clears
 * the adapter, reads items on an io thread and adds them on the main thread. Selection changes in
 * the adapter invalidate the options menu, and onPrepareOptionsMenu then switches the toolbar
 * between the album title and a selection count with the action items.
 */
package com.drarovia.gallery.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.MediaUtil;
import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.MediaAdapter;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.utils.CustomProgressDialog;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.utils.bottomsheet.AlbumChooser;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.views.SpacesItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    /**
     * Read on every resume to choose what to load; being static, it must be set before this
     * activity starts and holds whichever album was set last.
     */
    public static Album album;
    /**
     * Files table URI for the external volume, used by internalDeleteMedia to drop rows by their
     * _data path.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");
    public ImageView icon ;
    public ArrayList<Media> mediaList;
    TextView textView;
    private RecyclerView recyclerView;

    private MediaAdapter mediaAdapter;
    /**
     * Set just before copyMoveFiles runs and read again by the toast, which picks "Moved" or
     * "Copied" from it.
     */
    private boolean isMoved;
    private FastScroller fastscroll;
    Context context;
    private TextView txtTitle;
    private Menu menu;
    private LinearLayout linearToolbar;
    String nameOfAlbum;
    /**
     * 'v' selects video loading and the video wording in the delete dialog; every other value is
     * treated as general media.
     */
    private char whoCalled;
    Toolbar toolbar;
    /** The running load; a newer load or destroy disposes it, so it adds nothing after a clear. */
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor("#FFFFFF");
        }
            setContentView(R.layout.activity_album);
        context=this;
            toolbar = findViewById(R.id.my_toolbar_in_albumActivity);
            setSupportActionBar(toolbar);
        icon=findViewById(R.id.icon);
        txtTitle=findViewById(R.id.txtTitle);
        linearToolbar=findViewById(R.id.linearToolbar);
            // Pins the orientation the activity started in, so turning the device does not rotate
            // the screen.
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            recyclerView = findViewById(R.id.recycler_view);
            fastscroll = findViewById(R.id.fastscroll);
            mediaList=new ArrayList();
            Intent intent = getIntent();
            nameOfAlbum = intent.getStringExtra("FOLDER_NAME");
            // Defaults to 'p' when the extra is absent; only 'v' is ever tested.
            whoCalled = intent.getCharExtra("WHO_CALLED", 'p');
            // The title is shown in the custom txtTitle view, so the action bar's own title is
            // blanked to avoid showing it twice.
            if (getSupportActionBar() != null) {
                txtTitle.setText(nameOfAlbum);
                getSupportActionBar().setTitle("");
            }
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            // The dimension is returned in pixels and truncated to int; the column count 3 must
            // match the grid layout manager's span.
            int spacing = (int) getResources().getDimension(R.dimen.grid_margin2);
            recyclerView.addItemDecoration(new SpacesItemDecoration(spacing, 3));
            // Both branches register the same behaviour: entering or leaving selection mode and
            // each count change invalidate the menu, which reruns onPrepareOptionsMenu.
            if (whoCalled == 'v') {
                mediaAdapter = new MediaAdapter(this, new ActionsListener() {
                    @Override
                    public void onSelectMode(boolean state) {
                        invalidateOptionsMenu();

                    }

                    @Override
                    public void onSelectionCountChanged(int count, int size) {
                        invalidateOptionsMenu();

                    }

                    @Override
                    public void onItemSelected(int count) {

                    }

                });
            } else {
                mediaAdapter = new MediaAdapter(this, new ActionsListener() {
                    @Override
                    public void onSelectMode(boolean state) {
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onSelectionCountChanged(int count, int size) {
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onItemSelected(int count) {

                    }
                });
            }
            recyclerView.setAdapter(mediaAdapter);
            recyclerView.scheduleLayoutAnimation();
            fastscroll.setRecyclerView(recyclerView);
            // Starts with nothing selected; no media is loaded here, since onResume does the first
            // load.
            mediaAdapter.clearSelected();

    }
    @Override
    protected void onResume() {
        // Reloads every time the activity comes to the front, so files changed on other screens
        // show up here.
        super.onResume();
        if (whoCalled == 'v') {
            getVideos(album);
        } else {
            getMedia(album);
        }
    }
    /**
     * Disposes any running load before clearing, so items from an older stream cannot land in the
     * new list. Items arrive one by one on the main thread; errors are only logged and the grid
     * keeps whatever had arrived. On completion the selection is cleared and the grid scrolls to
     * the adapter's stored position.
     */
    public void getMedia(Album album) {

            if (loading != null) loading.dispose();
            mediaAdapter.clear();
            loading = CPHelper.getMedia(context, album).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(media -> {
                        // Items whose getFile() is null are skipped and never shown.
                        if (media.getFile() != null) {
                            mediaAdapter.add(media);
                        }
                    }, e -> Log.wtf("asd", e), () -> {
                        mediaAdapter.clearSelected();
                        recyclerView.getLayoutManager().scrollToPosition(mediaAdapter.getScrollPosition());
                    });

    }



    /**
     * Same flow as getMedia, but the stream comes from CPHelper.getVideoMedia.
     */
    public void getVideos(Album album) {

            if (loading != null) loading.dispose();
            mediaAdapter.clear();
            loading = CPHelper.getVideoMedia(context, album).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(video -> {
                        if (video.getFile() != null) {
                            mediaAdapter.add(video);
                        }
                    }, e -> Log.wtf("asd", e), () -> {
                        mediaAdapter.clearSelected();
                        recyclerView.getLayoutManager().scrollToPosition(mediaAdapter.getScrollPosition());
                    });

    }

    @Override
    protected void onDestroy() {
        // Disposed before super so no pending item or completion reaches the adapter after the
        // activity is gone.
        if (loading != null) loading.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press with a selection only clears it; a second press leaves the
        // activity.
        if (mediaAdapter.getSelectedCount() > 0) {
            mediaAdapter.clearSelected();
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.album_activity_menu, menu);
        // All items are inflated here; their visibility is decided in onPrepareOptionsMenu from
        // the selection state.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is copied into File objects once, before the switch, and the chooser and
        // progress callbacks use this list even after the selection is cleared.
        List<File> files = new ArrayList();
        AlbumChooser albumChooser=new AlbumChooser();
        for (Media model : mediaAdapter.getSelected()) {
            files.add(new File(model.getPath()));
        }
        switch (item.getItemId()) {

            case R.id.copy_to_album: {
                // Offers the albums held in MainActivity.mainAlbums; the copy starts only after
                // the user picks one.
                albumChooser.albumChooser("COPY", AlbumActivity.this, MainActivity.mainAlbums
                        , new AlbumChooser.Callback() {
                    @Override
                    public void onChooseResults(String path) {
                        isMoved = false;
                        CustomProgressDialog.copyMoveFiles(AlbumActivity.this, new File(path), files, isMoved, new CustomProgressDialog.Callback() {
                            @Override
                            public void onComplete(boolean result) {
                                Toast.makeText(AlbumActivity.this, result ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();
                                // Notifies observers of the external files URI so lists built from
                                // it can reload.
                                getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
                                mediaAdapter.clearSelected();
                                for (int i = 0; i < files.size(); i++) {

                                    // Built from the parent of the chosen path plus the source
                                    // file name; for a path "/storage/A/B" and a file "c.jpg" this
                                    // gives "/storage/A/c.jpg".
                                    String nPath = new File(new File(path).getParentFile() + "/" + files.get(i).getName()).toString();
                                    // Each new copy is handed to the media scanner so it gets a
                                    // row in the media store.
                                    MediaScannerConnection.scanFile(AlbumActivity.this, new String[]{nPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.e("onScanCompleted: ", "DONE!");
                                        }
                                    });
                                }
                                // Reloads from the store so the grid matches the files after the
                                // copy.
                                if (whoCalled == 'v') {
                                       getVideos(album);
                                } else {
                                       getMedia(album);
                                }
                            }
                        });
                    }
                });
                return true;
            }
                case R.id.delete: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Not cancellable, so only the two buttons close the dialog.
                    builder.setCancelable(false);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.delete_dialog, null);
                    TextView dialog_msg = dialogLayout.findViewById(R.id.dialog_desc);
                    Button delete_btn = dialogLayout.findViewById(R.id.delete);
                    Button cancel_btn = dialogLayout.findViewById(R.id.cancel);
                    if (whoCalled == 'v') {
                        // The count comes from the current selection size.
                        dialog_msg.setText(String.format("Delete %s video?", mediaAdapter.getSelected().size()));
                    } else {
                        dialog_msg.setText(String.format("Delete %s images?", mediaAdapter.getSelected().size()));
                    }
                    builder.setView(dialogLayout);
                    final AlertDialog alertDialog = builder.create();
                    delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Each selected item is deleted in turn; the grid is rebuilt from the
                            // store afterwards, so an item whose delete did not succeed appears
                            // again.
                            for (final Media med : mediaAdapter.getSelected()) {
                                internalDeleteMedia(context, med.getPath());
                                mediaList.remove(med);
                            }

                            if (whoCalled == 'v') {
                                mediaAdapter.clear();
                                getVideos(album);
                                // Static flags let the other screens know they should reload when
                                // next shown.
                                VideoFragment.isVideoRefresh = true;
                            } else {
                                mediaAdapter.clear();
                                getMedia(album);
                                AlbumFragment.isAlbumRefresh = true;
                                PhotoFragment.isRefresh = true;
                            }
                        }
                    });
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // A transparent window background leaves only the dialog layout's own
                    // background visible.
                    ColorDrawable colorDrawable=new ColorDrawable(Color.TRANSPARENT);
                    alertDialog.getWindow().setBackgroundDrawable(colorDrawable);
                    alertDialog.show();
                    return true;
                }
                // Same flow as copy, with isMoved set to true and no per-file media scan before
                // the reload.
                case R.id.move_to_album: {
                    albumChooser.albumChooser("MOVE", AlbumActivity.this, MainActivity.mainAlbums
                            , new AlbumChooser.Callback() {
                        @Override
                        public void onChooseResults(String path) {
                            isMoved = true;
                            CustomProgressDialog.copyMoveFiles(AlbumActivity.this, new File(path), files, isMoved, new CustomProgressDialog.Callback() {
                                @Override
                                public void onComplete(boolean result) {
                                    Toast.makeText(AlbumActivity.this, result ? "Success Fully" + (isMoved ? " Moved" : " Copied") : "Failed", Toast.LENGTH_SHORT).show();

                                    getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
                                    mediaAdapter.clearSelected();

                                    if (whoCalled == 'v') {
                                        getVideos(album);
                                    } else {
                                        getMedia(album);
                                    }
                                }
                            });
                        }
                    });
                    return true;
                }
                case R.id.share: {
                    Toast.makeText(context, "Please wait!", Toast.LENGTH_SHORT).show();
                    // Shares the current selection; the toast above is shown first because sharing
                    // may take a moment.
                    MediaUtil.shareMedia(context, mediaAdapter.getSelected());
                    return true;
                }
                case R.id.vault : {
                    // Move each selected item into the vault folder and record where it came from
                    for (Media med : mediaAdapter.getSelected()) {
                        // The parent folder name is stored with the paths so the vault record
                        // keeps the album each item came from.
                        String bucketName = med.getFile().getParentFile().getName();
                        String oldPath = med.getFile().getAbsolutePath();
                        // The whole original path is repeated under the vault folder, so same-named
                        // files from different albums keep apart.
                        String newPath = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault").getAbsolutePath() + oldPath;
                        // The vault root is created if absent before any item is moved into it.
                        FileUtils.createOrExistsDir(new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault"));
                            // A local isMoved, not the field. The target is the parent of newPath;
                            // for "/storage/emulated/0/DCIM/a.jpg" it is the vault folder followed
                            // by "/storage/emulated/0/DCIM".
                            boolean isMoved = MediaHelper.moveMedia(this, med, new File(newPath).getParent());
                            if (isMoved) {
                                // A record is saved and the item removed from the grid only when
                                // the move succeeded, so a failed item stays listed.
                                VaultPojo vaultPojo = new VaultPojo(bucketName, oldPath, newPath);
                                vaultPojo.save();
                                mediaAdapter.remove(med);

                            }
                    }
                    if (whoCalled == 'v') {
                        getVideos(album);
                    } else {
                        getMedia(album);
                    }

                    return true;
                }
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean selecting = mediaAdapter.selecting();
        // The whatsapp item is hidden in both states.
        menu.findItem(R.id.whatsapp).setVisible(false);
        if (selecting) {
            menu.findItem(R.id.share).setVisible(true);
            menu.findItem(R.id.vault).setVisible(true);
            menu.findItem(R.id.delete).setVisible(true);
            // While selecting, the title shows the selected count instead of the album name.
            txtTitle.setText(""+mediaAdapter.getSelectedCount());
            linearToolbar.setVisibility(View.VISIBLE);
            menu.findItem(R.id.copy_to_album).setVisible(true);
            menu.findItem(R.id.move_to_album).setVisible(true);

        } else {
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.vault).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            txtTitle.setText(nameOfAlbum);
            linearToolbar.setVisibility(View.GONE);
            menu.findItem(R.id.copy_to_album).setVisible(false);
            menu.findItem(R.id.move_to_album).setVisible(false);
        }
        // A new listener is set on every menu refresh. If every item is selected it clears the
        // selection, otherwise it selects all; with 5 items and 3 selected, a tap selects all 5.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaAdapter.getSelectedCount() == mediaAdapter.getItemCount()){
                    mediaAdapter.clearSelected();
                    icon.setImageResource(R.drawable.ic_checkdark);
                    txtTitle.setText(""+mediaAdapter.getSelectedCount());
                }else {
                    mediaAdapter.selectAll();
                    icon.setImageResource(R.drawable.ic_fillcheckdark);
                    txtTitle.setText(""+mediaAdapter.getSelectedCount());
                }

            }
        });
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Deletes through the content resolver using a FileProvider URI, then, once the file is gone,
     * removes any MediaStore files row whose _data equals the path. An exception in the first step
     * is caught; the file then stays, keeps its row and false is returned.
     */
    public boolean internalDeleteMedia(Context context, String filePath) {
        File fdelete = new File(filePath);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        boolean isDeleted = false;
        try {
            isDeleted = false;
            uri = getUriForFile(context, fdelete);
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            // Success is judged by whether the file is gone, not by the number of rows the
            // resolver reports deleted.
            isDeleted = !fdelete.exists();
        } catch (Exception e) {
        }
        Log.e("hi", "Error when deleting file " + fdelete.getAbsolutePath() + "  " + isDeleted);
        // Runs only when the file is gone, so a file that stays keeps its row and is listed again.
        if (isDeleted)
            context.getContentResolver().delete(external, "_data=?", new String[]{fdelete.getPath()});
        return isDeleted;
    }
    /**
     * The authority is the package name plus ".provider"; FileProvider throws
     * IllegalArgumentException for a file outside its configured paths, which internalDeleteMedia
     * catches.
     */
    public Uri getUriForFile(Context context, File mediaFile) {
        return FileProvider.getUriForFile(context, getPackageName() + ".provider", mediaFile);
    }

}
