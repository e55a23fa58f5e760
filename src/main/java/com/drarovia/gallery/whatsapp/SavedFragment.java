/*
 * Shows the files of a "Saved Status" folder under the shared Pictures directory as a three-column
 * grid grouped by day. A load runs each time the fragment becomes visible. LoadImages calls fetch
 * on a background thread, then on the main thread passes the result through an Observable into a
 * list that setAdapterMedia sorts newest first and hands to WhatsappTimelineAdapter. Loads need
 * the views that onCreateView sets up, so setUserVisibleHint starts one only once rootView exists.
 * The fragment also acts as the adapter's ActionsListener.
 */
package com.drarovia.gallery.whatsapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.sort.GroupingMode;
import com.drarovia.gallery.sort.MediaComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SavedFragment extends Fragment implements ActionsListener {
    private View rootView;
    private ProgressBar progressCircular;
    private RecyclerView recyclerView;
    public WhatsappTimelineAdapter timelineAdapter;
    private Context context;
    private FastScroller fastscroll;
    /**
     * Folder read by fetch, resolved once when the fragment object is constructed.
     */
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Saved Status");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_whatsapp, container, false);
        initView(rootView);
        context = getActivity();
        // setupRecyclerView builds the decorator and adapter from context, so context has to be
        // assigned before this call.
        setupRecyclerView();
        recyclerView.scheduleLayoutAnimation();
        fastscroll.setRecyclerView(recyclerView);
        // Marked visible before its view existed (a pager's first page): the load starts here.
        if (getUserVisibleHint()) {
            new LoadImages().execute();
        }
        return rootView;
    }

    private void setupRecyclerView() {

        WhatsappTimelineAdapter.TimelineItemDecorator itemDecorator =
                new WhatsappTimelineAdapter.TimelineItemDecorator(context, R.dimen.timeline_decorator_spacing);
        // Three columns; the same count goes to the adapter so that header rows can span all of
        // them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(itemDecorator);
        timelineAdapter = new WhatsappTimelineAdapter(context, this, 3, false, "saved");
        // Installs the span lookup that gives header rows the full width; the lookup reads rows
        // from this adapter.
        timelineAdapter.setGridLayoutManager(gridLayoutManager);
        // Must be set before the adapter gets a non-empty list, because the group headers are
        // built from this mode.
        timelineAdapter.setGroupingMode(GroupingMode.DAY);
        recyclerView.setAdapter(timelineAdapter);



    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, a new load starts and the adapter's list is
        // replaced; before its view exists, onCreateView starts it.
        if (isVisibleToUser && rootView != null){
            new LoadImages().execute();
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        progressCircular = view.findViewById(R.id.progressCircular);
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);


    }

    @Override
    public void onItemSelected(int mediaCount) {

    }

    @Override
    public void onSelectMode(boolean isSelecting) {
        timelineAdapter.clearSelected();

    }

    @Override
    public void onSelectionCountChanged(int selectedItemCount, int totalItemCount) {
        timelineAdapter.clearSelected();

    }

    public void invalidate() {
        getActivity().invalidateOptionsMenu();
    }

    private void setAdapterMedia(ArrayList<Media> mediaItems) {
        // Re-sorts by date, newest first, with the project comparator, although fetch already
        // ordered files by last-modified time. The adapter starts a group at each change of day,
        // so this order decides the day sections.
        Collections.sort(mediaItems, MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
        timelineAdapter.setMedia(mediaItems);
    }

    /**
     * Emits each fetched item and then completes. A null or empty list only completes, so an empty
     * list reaches the adapter and the grid is emptied.
     */
    private static Observable<Media> getMediaFromStorage(ArrayList<Media> fetchedMedia) {
        return Observable.create(emitter -> {
            try {
                if (fetchedMedia != null && fetchedMedia.size() > 0) {
                    for (Media media : fetchedMedia) {
                        emitter.onNext(media);
                    }
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    public ArrayList<Media> fetch() {
        ArrayList<Media> fdata = new ArrayList<>();
        try {
            // getChildren returns null when the folder can't be read; Arrays.sort then throws, the
            // catch logs it and an empty list is returned.
            File[] images = getChildren(file);
            Arrays.sort(images, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i =0;i<images.length;i++){
                // Subfolders are skipped, and every other non-hidden entry becomes a Media
                // whatever its type.
                if (!images[i].isDirectory()) {
                    fdata.add(new Media(images[i]));
                }
            }

        }catch (Exception e){
            Log.e("fetch: ",""+e );
        }
        return fdata;
    }
    public static File[] getChildren(File file){
        // Only entries that exist and are not hidden are listed.
        return file.canRead() ? file.listFiles(pathname -> pathname.exists() && !pathname.isHidden()) : null;
    }

    /**
     * Runs one load: it shows the spinner, calls fetch off the main thread, then hides the spinner
     * and delivers the result. Callers create a new instance for each load, since an AsyncTask can
     * execute only once.
     */
    public class LoadImages extends AsyncTask<Void, Void, ArrayList<Media>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressCircular.getVisibility() == View.GONE) {
                progressCircular.setVisibility(View.VISIBLE);
            }
        }


        @Override
        protected ArrayList<Media> doInBackground(Void... voids) {

            return fetch();
        }

        @Override
        protected void onPostExecute(ArrayList<Media> fetchedMedia) {
            super.onPostExecute(fetchedMedia);
            if(progressCircular.getVisibility() == View.VISIBLE) {
                progressCircular.setVisibility(View.GONE);
            }
            ArrayList<Media> mediaList = new ArrayList<>();
            // Items are collected on the main thread, and the list is sorted and set only on
            // completion, so the adapter's contents are replaced in one step.
            getMediaFromStorage(fetchedMedia).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mediaItem -> {
                        mediaList.add(mediaItem);
                    }, throwable -> {
                    }, () -> setAdapterMedia(mediaList));

        }
    }



}
