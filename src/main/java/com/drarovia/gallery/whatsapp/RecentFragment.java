/*
 * Lists the files of the WhatsApp .Statuses folder in a three-column timeline grouped by day and
 * lets the user copy selected ones to a public Pictures folder. Loading runs in an AsyncTask whose
 * result passes through an RxJava Observable into a list, which is sorted by date, newest first,
 * and handed to the adapter. Selection events call invalidateOptionsMenu, which reruns
 * onPrepareOptionsMenu to update the download item, the title showing the count, and the
 * select-all icon in the host activity.
 */
package com.drarovia.gallery.whatsapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.fragments.BaseFragment;
import com.drarovia.gallery.sort.GroupingMode;
import com.drarovia.gallery.sort.MediaComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;
import com.drarovia.gallery.utils.CustomProgressDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class RecentFragment extends BaseFragment implements ActionsListener {

    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressCircular;

    private Menu menu;
    /**
     * Read by the menu callbacks for the selection count and selected media.
     */
    public WhatsappTimelineAdapter timelineAdapter;
    private FastScroller fastscroll;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_whatsapp, container, false);

        initView(rootView);
        // Must be set before setupRecyclerView, which builds the decorator, layout manager and
        // adapter with it.
        context = getActivity();

        // init the recyclerview
        setupRecyclerView();
        recyclerView.scheduleLayoutAnimation();
        fastscroll.setRecyclerView(recyclerView);
        // Started after the adapter exists, since the task's result goes to
        // timelineAdapter.setMedia.
        new LoadImages().execute();

        return rootView;
    }


    public void invalidate() {
        getActivity().invalidateOptionsMenu();
    }

    private void setupRecyclerView() {
        WhatsappTimelineAdapter.TimelineItemDecorator timelineDecorator = new WhatsappTimelineAdapter.TimelineItemDecorator(context, R.dimen.timeline_decorator_spacing);
        // Three columns, matching the column count given to the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(timelineDecorator);

        timelineAdapter = new WhatsappTimelineAdapter(context, this, 3, false,"recent");
        timelineAdapter.setGridLayoutManager(layoutManager);
        timelineAdapter.setGroupingMode(GroupingMode.DAY);

        recyclerView.setAdapter(timelineAdapter);
    }


    private void initView(View view) {

        recyclerView = view.findViewById(R.id.recycler_view);
        progressCircular = view.findViewById(R.id.progressCircular);
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);

    }
    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_download, this.menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Files are gathered before clearSelected runs, so the copy still gets them.
        List<Media> list = timelineAdapter.getSelectedMedia();
        List<File> files = new ArrayList<>();
        for (Media m : list) {
            files.add(m.getFile());
        }
        switch (item.getItemId()) {
            case R.id.item_download:
                timelineAdapter.clearSelected();
                // Copies the files into "Saved Status" under the public Pictures folder and
                // reports the result in a toast.
                CustomProgressDialog.copyMoveFiles(getActivity(), new File(Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES)+"/Saved Status"), files, false, success -> Toast.makeText(getActivity(), success ? "Success FullySaved" : "Failed", Toast.LENGTH_SHORT).show());
                // Reruns onPrepareOptionsMenu, which now sees no selection and hides the download
                // item.
                getActivity().invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu preparedMenu) {
        super.onPrepareOptionsMenu(preparedMenu);
        // Any selection shows the download item and puts the count in the title; none restores the
        // plain title.
        if (timelineAdapter.getSelectedCount() > 0) {
                preparedMenu.findItem(R.id.item_download).setVisible(true);
                ((WhatsappActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());
                ((WhatsappActivity) getActivity()).setIcon(true);
        } else {
                preparedMenu.findItem(R.id.item_download).setVisible(false);
                ((WhatsappActivity) getActivity()).setActionBarTitle("Status saver");
                ((WhatsappActivity) getActivity()).setIcon(false);
        }

        // Filled icon when every item is selected; with no items and none selected the counts are
        // equal too.
        if (timelineAdapter.getSelectedCount() == timelineAdapter.getItemsCount()) {
            ((WhatsappActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
        } else {
            ((WhatsappActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
        }


        ((WhatsappActivity) getActivity()).icon.setOnClickListener(view -> {
            // The listener is set again on each menu preparation and works on the menu that call
            // received; it toggles between clearing all and selecting all.
            if (timelineAdapter.getSelectedCount() == timelineAdapter.getItemsCount()) {
                    timelineAdapter.clearSelected();
                    preparedMenu.findItem(R.id.item_download).setVisible(false);

                    ((WhatsappActivity) getActivity()).icon.setImageResource(R.drawable.ic_checkdark);
                    ((WhatsappActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());

            } else {
                timelineAdapter.selectAll();
                preparedMenu.findItem(R.id.item_download).setVisible(true);

                ((WhatsappActivity) getActivity()).icon.setImageResource(R.drawable.ic_fillcheckdark);
                ((WhatsappActivity) getActivity()).setActionBarTitle("" + timelineAdapter.getSelectedCount());
            }
        });

    }

    @Override
    public void onSelectMode(boolean selectMode) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSelectionCountChanged(int selected, int total) {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Shows the spinner on the main thread, reads the folder off the main thread, then hides the
     * spinner and forwards the results.
     */
    public class LoadImages extends AsyncTask<Void, Void, ArrayList<Media>>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressCircular.getVisibility() == View.GONE) {
                progressCircular.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Media> doInBackground(Void... arg0) {
            return fetch();
        }

        @Override
        protected void onPostExecute(ArrayList<Media> fetchedMedia) {
            super.onPostExecute(fetchedMedia);
            if (progressCircular.getVisibility() == View.VISIBLE) {
                progressCircular.setVisibility(View.GONE);
            }

            final ArrayList<Media> mediaList = new ArrayList<>();

            // Each Media is emitted on an io thread and collected on the main thread; only on
            // completion is the list sorted and set. The error handler does nothing, so an error
            // leaves the adapter's previous media in place.
            getMediaFromStorage(fetchedMedia)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(media -> {
                        mediaList.add(media);
                    }, throwable -> {
                    }, () -> {
                        setAdapterMedia(mediaList);
                    });

        }
    }

    private void setAdapterMedia(ArrayList<Media> media) {
        Collections.sort(media,
                MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING));
        timelineAdapter.setMedia(media);
    }

    private static Observable<Media> getMediaFromStorage(ArrayList<Media> fetchedMedia) {
        return Observable.create(emitter -> {
            try {
                // A null or empty result only completes, so the adapter receives an empty list.
                if (fetchedMedia != null) {
                    if (fetchedMedia.size()>0) {
                        for (Media s : fetchedMedia) {
                            emitter.onNext(s);
                        }
                    }
                }
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        });
    }

    public ArrayList<Media> fetch(){
        ArrayList<Media> statuses = new ArrayList<>();
        try {
            // Status files are read straight from this folder under external storage.
            String folderLocation = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
            File targetDirector = new File(folderLocation);
            File[] files = getChildren(targetDirector);
            // An unreadable folder yields null here, and the resulting exception is caught below,
            // leaving an empty list; subfolders are skipped.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()){
                    statuses.add(new Media(files[i]));
                }
            }

        } catch (Exception e) {
            Log.e("fetch: ", ""+ e);
        }
        return statuses;
    }

    public static File[] getChildren(File folder) {
        // Returns null for an unreadable folder; callers must handle it.
        if (!folder.canRead()) return null;
        // filter out missing and hidden files
        return folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // On Android, isHidden is true for names starting with a dot, so such files are
                // left out.
                return (new File(dir, name)).exists() && !(new File(dir, name)).isHidden();}
        });
    }

}
