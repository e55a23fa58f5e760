/*
 * Shows the albums from CPHelper in a two-column grid and runs the album actions on the toolbar:
 * taking a photo with the camera, making an album by copying chosen photos into a new folder,
 * deleting the media of selected albums, and opening WhatsappActivity after an ad. Every album
 * load goes through the static display(), which fills MainActivity.mainAlbums and the static
 * adapter, so code holding only a Context can start a reload. The visibility hint and onResume
 * decide when to reload, using photoAlbumSize and isAlbumRefresh. The adapter reports selection
 * changes through ActionsListener, which invalidates the menu so onPrepareOptionsMenu can redraw
 * the delete item, title and select-all icon. Making an album chains a name and location dialog, a
 * directory picker and a bottom-sheet photo chooser that loads MediaStore images in the
 * background.
 */
package com.drarovia.gallery.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.AppUtils;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.adapters.AlbumsAdapter;
import com.drarovia.gallery.adapters.SelectionPhotoAdapter;
import com.drarovia.gallery.ads.InterstialListner;
import com.drarovia.gallery.ads.Intestial;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.data.AlbumsHelper;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.data.HandlingAlbums;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.security.Security;
import com.drarovia.gallery.utils.CameraUtils;
import com.drarovia.gallery.utils.CustomProgressDialog;
import com.drarovia.gallery.utils.bottomsheet.AlbumChooser;
import com.drarovia.gallery.views.SpacesItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AlbumFragment extends BaseFragment implements ActionsListener {

    private FastScroller fastscroll;
    private RecyclerView recyclerView;
    /**
     * Set by nothing in this class and read by nothing in it.
     */
    String parent;

    /**
     * Adapter of the bottom-sheet photo chooser; newChooser replaces it each time it opens, and
     * LoadImages and the confirm button read it.
     */
    private SelectionPhotoAdapter onlyPhotoAdapter;
    /**
     * Static so the static display() can replace its rows; onCreateView assigns it, so display()
     * needs a view to have been created first.
     */
    public static AlbumsAdapter adapter;
    /**
     * Read in onResume to force a reload, and cleared when the newest load completes.
     */
    public static boolean isAlbumRefresh =false;
    Menu menu;
    /**
     * Passed to CameraUtils.getOutputMediaFile to ask for an image file.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;


    /**
     * Path of the file the camera was told to write, kept so onActivityResult can add that file to
     * the gallery.
     */
    private String imageStoragePath;
    /**
     * Request code matched in onActivityResult to spot the camera result.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private boolean isViewShown = false;
    /**
     * Size of mainAlbums when the last reload was started from the visibility hint or onResume; 0
     * means no size has been recorded yet, which forces a reload.
     */
    private int photoAlbumSize=0;

    public AlbumFragment() {
        // Required empty public constructor
    }
    /**
     * MediaStore Files table of the external volume; internalDeleteMedia deletes index rows from
     * it by path.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private HandlingAlbums db() {
        return HandlingAlbums.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        // Grid of two columns with spacing that matches the column count; the decoration is
        // skipped when no context is attached.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        fastscroll=(FastScroller)rootView.findViewById(R.id.fastscroll);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        if (getContext() != null)
            recyclerView.addItemDecoration(new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.grid_margin), 2));


        // Passing this as the listener makes selection changes reach onSelectMode and
        // onSelectionCountChanged.
        adapter = new AlbumsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.scheduleLayoutAnimation();
        // The fast scroller needs the list bound so that it can follow and drive its scroll
        // position.
        fastscroll.setRecyclerView(recyclerView);

        // Because mainAlbums is replaced with an empty list just above, the size check is true and
        // display() runs on each view creation.
        MainActivity.mainAlbums = new ArrayList<>();
        if (MainActivity.mainAlbums.size() == 0) {
            display(getActivity());
        }
        else {
            getAlbumFromStorage(MainActivity.mainAlbums).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(album -> {
                adapter.add(album);
            }, errors -> {

            }, () -> {
                adapter.clearSelected();
            });

        }
        return rootView;
    }

    /**
     * The list that the newest display() call fills. Loads overlap (MainActivity's at start, one
     * per album deleted), so each fills its own list and only the newest, once complete, is shown.
     */
    private static ArrayList<Album> latestLoad;

    /**
     * Rebuilds the albums from scratch on the io thread, attaching each album's stored settings,
     * then, if no newer load has started, makes them mainAlbums and the adapter's rows at once on
     * the main thread. The database is closed only after every album has been mapped.
     */
    public static void display(Context c) {
        ArrayList<Album> albums = new ArrayList<>();
        latestLoad = albums;
        SQLiteDatabase db = HandlingAlbums.getInstance(c).getReadableDatabase();
        CPHelper.getAlbums(c, MainActivity.excuded, AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                .subscribeOn(Schedulers.io()).map(album -> album
                .withSettings(HandlingAlbums.getSettings(db, album.getPath())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(album -> {
                    albums.add(album);

                }, Throwable::printStackTrace, () -> {
                    // Rows are replaced only after the full list is collected, so duplicates
                    // can be removed over the whole set.
                    db.close();
                    if (albums != latestLoad) {
                        return;
                    }
                    // removeDuplicates edits albums in place and returns that same list, so the
                    // loop below adds the deduplicated albums and mainAlbums shares the list with
                    // it.
                    MainActivity.mainAlbums = removeDuplicates(albums);
                    adapter.clear();
                    for (Album album : albums) {
                        adapter.add(album);
                    }
                    // A fresh list starts with nothing selected, which also puts the menu back out
                    // of edit mode.
                    adapter.clearSelected();
                    if (isAlbumRefresh == true) {
                        isAlbumRefresh = false;
                    }
                });

    }


    /**
     * Runs when the pager shows or hides this page. A shown page stops any fingerprint
     * authentication and cancels MainActivity's cancellation signal. It then reloads when the
     * album count differs from the one last recorded, or when none was recorded: with 5 albums and
     * 5 recorded nothing reloads, and with 6 albums and 5 recorded 6 is stored and display()
     * starts. The count is read before the reload finishes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getView() != null) {
            isViewShown = true;
            if (Security.isFingerprintUsed()) {
                PrivateFragment.mFingerPrintAuthHelper.stopAuth();
            }
            MainActivity.mCancellationSignal.cancel();

            if (MainActivity.mainAlbums.size() != photoAlbumSize ||photoAlbumSize==0) {
                // Emptying the rows first leaves the grid blank until the new load completes.
                adapter.clear();
                photoAlbumSize = MainActivity.mainAlbums.size();

                display(getActivity());
            }
        } else {
            isViewShown = false;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is not cleared here; display() clears it on completion, so a resume before then
        // reloads again.
        if (isAlbumRefresh == true) {
            adapter.clear();
            photoAlbumSize = MainActivity.mainAlbums.size();
            display(getActivity());


        }
    }


    /**
     * Replays a list as an Observable on the io thread; a null or empty list completes at once and
     * emits nothing.
     */
    private static Observable<Media> getMediaFromStorage(ArrayList<Media> mediaList) {
        return Observable.create(emitter -> {
            try {
                if (mediaList != null && mediaList.size() > 0)
                    for (Media media : mediaList)
                        emitter.onNext(media);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Deduplicates the list in place when called, before anything subscribes, then emits each
     * album once.
     */
    private static Observable<Album> getAlbumFromStorage(ArrayList<Album> albumList) {
        ArrayList<Album> uniqueAlbums = removeDuplicates(albumList);
        return Observable.create(emitter -> {
            try {
                if (uniqueAlbums != null && uniqueAlbums.size() > 0)
                    for (Album album : uniqueAlbums)
                        emitter.onNext(album);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Keeps the first copy of each element by equals and hashCode, in the order they first appear,
     * and rewrites the given list instead of making a new one: [A, B, A, C] becomes [A, B, C] and
     * the same list object is returned.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        // Create a new LinkedHashSet
        Set<T> set = new LinkedHashSet<>();

        // Add the elements to set
        set.addAll(list);

        // Clear the list
        list.clear();

        // add the elements of set
        // with no duplicates to the list
        list.addAll(set);

        // return the list
        return list;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Kept in a field, but this class reads the Menu passed to onPrepareOptionsMenu.
        this.menu = menu;
        inflater.inflate(R.menu.menu_album, menu);
    }

    public boolean editMode() {

        return adapter.selecting();
    }

    public int getSelectedCount() {

        return adapter.getSelectedCount();
    }

    // hide or show delete menu icon
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In edit mode the title shows the selected count, for example "3", and the icon takes its
        // selected look; otherwise the title is the app name.
        if (editMode()) {
            // The return value is not used.
            getSelectedCount();
            menu.findItem(R.id.item_delete).setVisible(true);

            ((MainActivity) getActivity()).setActionBarTitle("" + adapter.getSelectedCount());
            ((MainActivity) getActivity()).setIcon(true);

        } else {
            menu.findItem(R.id.item_delete).setVisible(false);
            ((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.app_name));
            ((MainActivity) getActivity()).setIcon(false);

        }
        ((MainActivity) getActivity()).icon.setOnClickListener(v -> {
            if (adapter.getSelectedCount() == adapter.getItemCount()) {

                adapter.clearSelected();

                ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
                ((MainActivity) getActivity()).setActionBarTitle("" + adapter.getSelectedCount());

            } else {

                adapter.selectAll();

                ((MainActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
                ((MainActivity) getActivity()).setActionBarTitle("" + adapter.getSelectedCount());
            }



        });

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {


            case R.id.item_camera:
                captureImage();
                return true;
            case R.id.item_create_album:
                createNewAlbum(getActivity());
                return true;
            case R.id.item_delete:


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setCancelable(false);
                View mView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView tv = (TextView) mView.findViewById(R.id.dialog_desc);
                Button delete = (Button) mView.findViewById(R.id.delete);
                Button cancel = (Button) mView.findViewById(R.id.cancel);
                // The count comes from the selected albums as the dialog is built.
                tv.setText(String.format("Delete %s album?", adapter.getSelectedAlbums().size()));

                dialogBuilder.setView(mView);
                AlertDialog alertDialog = dialogBuilder.create();



                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Kept for the callbacks, which may run after the fragment has left its
                        // activity.
                        Context context = getActivity();

                        // Each selected album is handled on its own. Its media are streamed from
                        // CPHelper on the io thread and each file is deleted on the main thread.
                        // When an album's stream completes, that album is removed from the
                        // adapter, display() reloads, and PhotoFragment is marked for refresh.
                        // Albums therefore finish in any order, and each one starts its own
                        // reload.
                        for (Album album : adapter.getSelectedAlbums()) {
                            CPHelper.getMedia(getActivity(), album).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(media -> {
                                internalDeleteMedia(context, media.getPath());
                            }, e -> {
                                // An error ends that album's stream, so its completion callback
                                // does not run and the album stays in the adapter.
                                Log.wtf("asd", e);

                            }, () -> {
                                adapter.removeAlbum(album);
                                display(context);
                                PhotoFragment.isRefresh = true;
                                adapter.clearSelected();


                            });

                        }
                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();


                    }
                });
                // The transparent window background lets the dialog layout's own shape show
                // through.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                return true;
            case R.id.item_whatsapp:
                // The screen opens once the ad is closed or fails to show; the install callback
                // does nothing.
                Intestial.showAd(getActivity(), new InterstialListner() {
                    @Override
                    public void onAdCloseClick() {
                        Intent i = new Intent(getActivity(), WhatsappActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    }

                    @Override
                    public void onAdFailedClick() {
                        Intent i = new Intent(getActivity(), WhatsappActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    }

                    @Override
                    public void onAdInstallClick() {

                    }
                });

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Capturing Camera Image will lauch camera app requrest image capture
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no file can be made, imageStoragePath keeps its earlier value.
        File file = CameraUtils.getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (file != null) {
            imageStoragePath = file.getAbsolutePath();
        }

        Uri fileUri = CameraUtils.getOutputMediaFileUri(getActivity(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageStoragePath set in captureImage names the photo to add to the gallery.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // A result code other than RESULT_OK or RESULT_CANCELED is reported as a failure.
            if (resultCode == Activity.RESULT_OK) {

                // successfully captured the image

                CameraUtils.refreshGallery(getActivity(), imageStoragePath);



            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getActivity(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }
    /**
     * Interface for listening the chooser events
     */
    public interface CallbackResult {
        void onCallbackResult(List<File> files);
    }


    /**
     * Shows a bottom sheet with a three-column grid of device photos, already in selection mode.
     * LoadImages fills it in the background, starting from an empty list. The sheet cannot be
     * cancelled, so the confirm button is its way out. Confirming turns each selected Media path
     * into a File and passes the list to result; when result is null, the sheet stays open.
     */
    public void newChooser(final Activity activity, final CallbackResult result) {


        ArrayList<Media> images = new ArrayList<>();

        View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_picker, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        // The sheet's parent view is the one the behavior controls; opening it fully expanded
        // shows the grid without dragging.
        BottomSheetBehavior.from((View) contentView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        RecyclerView recyclerView=(RecyclerView)contentView.findViewById(R.id.recyclerView_in_photo_fragment);
        ImageView currect=(ImageView) contentView.findViewById(R.id.currect);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if (getContext() != null)
            recyclerView.addItemDecoration(new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.grid_margin), 3));


        onlyPhotoAdapter = new SelectionPhotoAdapter(getContext(), images, AlbumFragment.this, R.layout.photo_grid_each_item,R.id.imageView_in_item);
        recyclerView.setAdapter(onlyPhotoAdapter);
        onlyPhotoAdapter.clearSelected();
        onlyPhotoAdapter.startSelection();
        new LoadImages(images).execute();



        currect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<File> fileList = new ArrayList<>();


                for (Media media : onlyPhotoAdapter.getSelected()) {
                    fileList.add(new File(media.getPath()));
                }
                if (result != null) {
                    dialog.dismiss();
                    result.onCallbackResult(fileList);
                }

            }
        });

        dialog.show();

    }

    /**
     * Queries MediaStore off the main thread through the application context, then passes each
     * found image into onlyPhotoAdapter on the main thread.
     */
    public class LoadImages extends AsyncTask<Void, Void, ArrayList<Media>> {
    List<Media> mediaList;

    public LoadImages(List<Media> images) {
        this.mediaList=images;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Media> doInBackground(Void... voids) {

        return getImageLibrary(AppUtils.getContext());
    }

    @Override
    protected void onPostExecute(ArrayList<Media> images) {
        super.onPostExecute(images);
        getMediaFromStorage(images)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(media -> {onlyPhotoAdapter.add(media);

                    }, errors -> {

                    }, () -> {

                    }
            );
    }
}

    /**
     * Reads only the file path column of external images, in the provider's default order, and
     * keeps only paths that still exist on disk. A null cursor gives an empty list.
     */
    public static ArrayList<Media> getImageLibrary(Context context) {
        ArrayList<Media> mediaList=new ArrayList<Media>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(cursor.getColumnIndex(projection[0])));
                if (file.exists()) {
                    mediaList.add(new Media(file));
                }
            }
            cursor.close();
        }

        return mediaList;
    }



    /**
     * Asks for an album name and a parent folder. The directory picker allows a single folder
     * under external storage, and writes that path with a trailing slash into choose_storage.
     * Create then opens the photo chooser and copies the chosen files to the folder text plus the
     * name: picking /sdcard/Pictures and typing Trip targets /sdcard/Pictures/Trip.
     */
    public void createNewAlbum(Activity activity) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        View mView = activity.getLayoutInflater().inflate(R.layout.create_new_dialog, null);

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.DIR_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        final FilePickerDialog dialog = new FilePickerDialog(activity, properties);
        dialog.setTitle("Select a File");


        TextView title = mView.findViewById(R.id.dialog_title);
        final EditText editText = mView.findViewById(R.id.edit_text);
        Button create = mView.findViewById(R.id.create);
        Button cancel = mView.findViewById(R.id.cancel);
        final TextView choose_storage = mView.findViewById(R.id.choose_storage);

        final AlbumChooser chooser = new AlbumChooser();
        dialogBuilder.setView(mView);
        final AlertDialog alertDialog = dialogBuilder.create();



        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A name of only spaces counts as empty, but the name is added to the path
                // untrimmed.
                if (editText.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "Please enter name", Toast.LENGTH_SHORT).show();
                }
                else {

                    alertDialog.dismiss();
                    newChooser(getActivity(), new CallbackResult() {
                        @Override
                        public void onCallbackResult(List<File> files) {
                            CustomProgressDialog.copyMoveFiles(getActivity(), new File(choose_storage.getText().toString()+editText.getText().toString()), files, false, new CustomProgressDialog.Callback() {
                                @Override
                                public void onComplete(boolean b) {
                                    Toast.makeText(getActivity(), b ? "Success Fully Copied" : "Failed", Toast.LENGTH_SHORT).show();
                                    // Only a successful copy reloads the albums and marks
                                    // PhotoFragment for refresh.
                                    if (b) {
                                        display(getActivity());
                                        PhotoFragment.isRefresh = true;
                                    }

                                }
                            });
                        }

                    });

                }

            }
        });


        choose_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();


            }
        });

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] paths) {
                dialog.dismiss();
                choose_storage.setText(paths[0]+"/");
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }


    /**
     * Deletes one file in two steps. First it deletes through a content URI from this app's
     * FileProvider, then it removes the MediaStore Files rows whose path matches, so the index
     * drops the entry whether or not the first step worked. Any exception from the first step,
     * including FileProvider rejecting a path outside its roots, is caught. fileDeleted is logged
     * but not returned, and the method returns true in every case.
     */
    public boolean internalDeleteMedia(Context context, String path) {
        File f = new File(path);

        ContentResolver resolver = context.getContentResolver();
        boolean fileDeleted = false;
        try {

            Uri uri = getUriForFile(context, f);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            fileDeleted = !f.exists();

        } catch (Exception e) {
        }

        Log.e("hi", "Error when deleting file " + f.getAbsolutePath() + "  " + fileDeleted);
        context.getContentResolver().delete(
                external,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{f.getPath()});

        return true;
    }

    public Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".provider", which must match a provider declared
        // for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }


    @Override
    public void onSelectMode(boolean mode) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionCountChanged(int counter, int max) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemSelected(int position) {

    }
}
