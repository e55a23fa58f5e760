/*
 * Shows every video album in a two-column grid and lets the user select albums and delete all
 * videos in them. Albums come from CPHelper on an io thread, each paired with settings read from
 * the HandlingAlbums database. A finished load becomes both MainActivity.mainVideoAlbums and the
 * rows of the static adapter. Loads start when the view is created, when the tab becomes visible
 * with a changed album count, on resume while isVideoRefresh is set, and after each deleted album.
 * Adapter selection callbacks invalidate the options menu, so onPrepareOptionsMenu keeps the
 * delete item, title and select-all icon in step with the selection.
 */
package com.drarovia.gallery.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.adapters.VideoAlbumAdapter;
import com.drarovia.gallery.ads.InterstialListner;
import com.drarovia.gallery.ads.Intestial;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.data.AlbumsHelper;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.data.HandlingAlbums;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.views.SpacesItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VideoFragment extends BaseFragment implements ActionsListener {

    /**
     * Static so that display() and the delete callbacks reach the current adapter; each
     * onCreateView replaces it with a new one bound to the new view.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoAlbumAdapter adapter;
    /**
     * MediaStore's Files table on the external volume, used to drop a row by its file path after
     * deletion.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");
    /**
     * Public so that other screens can request a reload on the next onResume; a display() that
     * completes as the newest load clears it.
     */
    public static boolean isVideoRefresh;
    /**
     * Album count recorded at the last reload started from setUserVisibleHint; zero forces the
     * next visible hint to reload.
     */
    public static int videoAlbumSize;
    /**
     * Only files whose parent directory path equals this string are deleted by deleteRecursive.
     */
    String parent;
    Menu menu;
    private FastScroller fastscroll;
    private boolean isViewShown = false;
    private RecyclerView recyclerView;

    public VideoFragment() {
        // Required empty
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);

        // Two columns here must match the column count passed to SpacesItemDecoration below, or
        // the spacing is computed for the wrong grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));


        if (getContext() != null)

            recyclerView.addItemDecoration
                    (new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.grid_margin), 2));
        adapter = new VideoAlbumAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.scheduleLayoutAnimation();
        fastscroll.setRecyclerView(recyclerView);

        // The shared list is reset to empty here, so the size check below starts a fresh load
        // through display().
        MainActivity.mainVideoAlbums = new ArrayList<>();

        if (MainActivity.mainVideoAlbums.size() == 0) {
            display(getActivity());
        } else {

            getAlbumFromStorage(MainActivity.mainVideoAlbums)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(album -> adapter.add(album), throwable -> {

                    }, () -> {
                        adapter.clearSelected();
                    });
        }

        return view;
    }

    /**
     * The list that the newest display() call fills. Loads overlap (MainActivity's at start, one
     * per album deleted), so each fills its own list and only the newest, once complete, is shown.
     */
    private static ArrayList<Album> latestLoad;

    /**
     * Collects every video album into a list of its own, with its stored settings attached on the
     * io thread. Then, if no newer load has started, the finished list becomes
     * MainActivity.mainVideoAlbums and the adapter's rows at once, on the main thread.
     */
    public void display(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        // Recording this list as the newest lets the completion handler recognise loads that were
        // overtaken while they ran.
        latestLoad = albums;

        SQLiteDatabase albumDatabase = HandlingAlbums.getInstance(context).getReadableDatabase();

        Observable<Album> observable = CPHelper.getVideoAlbum(context, MainActivity.excuded,
                AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                .subscribeOn(Schedulers.io())
                .map(album -> album.withSettings(HandlingAlbums.getSettings(albumDatabase, album.getPath())));

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(album -> albums.add(album),
                        throwable -> {
                            throwable.printStackTrace();
                        }, () -> {
                            albumDatabase.close();
                            // Identity comparison: if a later display() call has replaced
                            // latestLoad, this older result is dropped, so rows from two loads
                            // never mix.
                            if (albums != latestLoad) {
                                return;
                            }
                            MainActivity.mainVideoAlbums = AlbumFragment.removeDuplicates(albums);
                            // Clearing before adding replaces the rows instead of appending to
                            // whatever an earlier load put there.
                            adapter.clear();
                            for (Album album : albums) {
                                adapter.add(album);
                            }
                            adapter.clearSelected();
                            isVideoRefresh = false;
                        });
    }


    /**
     * An Observable that emits each album of the given list
     */
    private Observable<Album> getAlbumFromStorage(ArrayList<Album> mainVideoAlbums) {
        // Emits the albums of the given list in order, then completes; a null or empty list just
        // completes, and an exception thrown while emitting is passed to onError.
        return Observable.create(e -> {
            try {

                if (mainVideoAlbums != null && mainVideoAlbums.size() > 0) {
                    for (Album album : mainVideoAlbums) {
                        e.onNext(album);
                    }
                }

                e.onComplete();
            } catch (Exception any) {
                e.onError(any);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is non-null only once onCreateView has run, so the adapter exists in this
        // branch.
        if (getView() != null) {

            isViewShown = true;

            MainActivity.mCancellationSignal.cancel();

            // Reloads when the shared list's size differs from the recorded one, or nothing was
            // recorded; for example a recorded 5 and a current 4 clears the grid, records 4 and
            // loads again.
            if (MainActivity.mainVideoAlbums.size() != videoAlbumSize || videoAlbumSize == 0) {
                adapter.clear();

                // The size is taken before the new load finishes, so it records the list as it
                // stands now, not the result of the load started below.
                videoAlbumSize = MainActivity.mainVideoAlbums.size();

                display(getActivity());
            }


        } else {
            isViewShown = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set to true by other code to ask for a fresh list when this screen returns to the
        // foreground.
        if (isVideoRefresh) {

            adapter.clear();
            videoAlbumSize = MainActivity.mainVideoAlbums.size();
            display(getActivity());

        }

    }

    //Menu


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_video, menu);
    }

    public boolean editMode() {
        return adapter.selecting();
    }

    public int getSelectedCount() {
        return adapter.getSelectedCount();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean isEditMode = editMode();
        int selectedCount = getSelectedCount();

        // Edit mode means the adapter has a selection in progress; the title then shows the
        // selected count, for instance "3".
        if (isEditMode) {
            menu.findItem(R.id.item_delete).setVisible(true);
            ((MainActivity) getActivity()).setActionBarTitle(adapter.getSelectedCount() + "");
            ((MainActivity) getActivity()).setIcon(true);
        } else {
            menu.findItem(R.id.item_delete).setVisible(false);
            ((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.app_name));
            ((MainActivity) getActivity()).setIcon(false);
        }
        MainActivity activity = (MainActivity) getActivity();
        // Replaces the shared toolbar icon's listener on each menu preparation so that it acts on
        // this fragment's adapter.
        MainActivity.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between all and none: with 5 of 5 selected it clears the selection; with
                // 3 of 5 it selects all and the title becomes "5".
                if (adapter.getSelectedCount() == adapter.getItemCount()) {
                    adapter.clearSelected();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.icon.setImageResource(R.drawable.ic_checkdark);
                    ((MainActivity) getActivity()).setActionBarTitle(adapter.getSelectedCount() + "");
                } else {
                    adapter.selectAll();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.icon.setImageResource(R.drawable.ic_fillcheckdark);
                    ((MainActivity) getActivity()).setActionBarTitle(adapter.getSelectedCount() + "");
                }
            }
        });
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

                switch (item.getItemId()) {
            case R.id.item_whatsapp:
                // The WhatsappActivity is opened both when the interstitial is closed and when it
                // fails to show, so the user reaches it either way; an install click opens
                // nothing.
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

            case R.id.item_delete:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so only the dialog's own delete and cancel buttons close it.
                builder.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView textView = (TextView) view.findViewById(R.id.dialog_desc);
                final Button delete = (Button) view.findViewById(R.id.delete);
                Button cancel = (Button) view.findViewById(R.id.cancel);

                textView.setText(String.format("Delete %s albums?", adapter.getSelectedCount()));

                builder.setView(view);
                final AlertDialog alertDialog = builder.create();
                delete.setOnClickListener(new android.view.View.OnClickListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Kept for the callbacks, which may run after the fragment has left its
                        // activity.
                        Context context = getActivity();
                        Album selectedAlbum = null;
                        List<Album> albumList = adapter.getSelectedAlbums();
                        // For each selected album its videos are queried on an io thread and
                        // deleted one by one on the main thread; albums are processed
                        // independently and may finish in any order.
                        final Collection<Media> mediaList = new ArrayList<>(albumList.size());

                        for (Album album : albumList) {
                            selectedAlbum = album;
                            Observable<Media> albumVideos = CPHelper.getVideoMedia(getActivity(), album)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());


                            // The lambda below needs an effectively final copy of the album for
                            // this iteration.
                            Album finalSelectedAlbum = selectedAlbum;
                            albumVideos.subscribe(
                                    media -> {
                                        String path = media.getPath();
                                        internalDeleteMedia(context, path);
                                    },
                                    throwable -> {
                                        Log.wtf("asd", throwable);
                                    },
                                    () -> {
                                        // On completion the album's row goes at once, then
                                        // display() reloads the whole list; when several albums
                                        // are deleted, each completion starts a load and
                                        // latestLoad keeps only the newest.
                                        adapter.removeAlbum(finalSelectedAlbum);
                                        display(context);
                                        // Tells PhotoFragment that media have changed so that it
                                        // reloads too.
                                        PhotoFragment.isRefresh = true;
                                        adapter.clearSelected();

                                    }
                            );

                        }

                    }
                });

                cancel.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });
                // A transparent window background leaves only the inflated delete_dialog layout
                // visible, without the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks a directory tree depth-first; directories themselves are never deleted, only plain
     * files that sit directly in the directory named by parent.
     */
    public void deleteRecursive(Media media)

    {
        File fileOrDirectory = media.getFile();
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(new Media(child));
            }
        }


        Log.e("deleteRecursive: ", media.getPath());
        if (!fileOrDirectory.isDirectory())
            if (media.getFile().getParent().equals(parent)) {
                internalDeleteMedia(getActivity(), media.getPath());
            }
    }

    /**
     * First deletes through a FileProvider URI built for the file; any exception there, such as
     * the file lying outside the provider's configured paths, is swallowed. Then the MediaStore
     * row whose DATA column equals the path is deleted. fileDeleted only feeds the log, and the
     * result is true in every case.
     */
    public boolean internalDeleteMedia(Context c, String sdCardFileName) {

        File file = new File(sdCardFileName);

        boolean fileDeleted = false;
        final ContentResolver resolver = c.getContentResolver();
        try {
            Uri uri = getUriForFile(c, file);
            if (null != uri) {
                resolver.delete(uri, null, null);
            }
            fileDeleted = !file.exists();

        } catch (Exception e) {

        }

        Log.e("hi", "Error when deleting file " + file.getAbsolutePath() + "  "

                + fileDeleted);


        // remove the file's entry from the media store as well
        c.getContentResolver().delete(external, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{file.getPath()});

        return true;
    }

    /**
     * The authority is the app's package name plus ".provider" and must match the provider
     * declared in the manifest; FileProvider throws IllegalArgumentException when the file is
     * outside its configured roots.
     */
    public Uri getUriForFile(Context c, File f) {

        return FileProvider.getUriForFile(
                c,
                c.getPackageName() + ".provider",
                f
        );


    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onSelectMode(boolean selectMode) {
        // Entering or leaving select mode makes the system call onPrepareOptionsMenu again, which
        // toggles the delete item and the title.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionCountChanged(int selectedCont, int totalCount) {
        // Each selection change refreshes the menu so that the title keeps showing the current
        // selected count.
        getActivity().invalidateOptionsMenu();

    }

}
