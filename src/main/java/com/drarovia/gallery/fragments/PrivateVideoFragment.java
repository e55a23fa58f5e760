/*
 * Builds a two-column grid of vault albums that hold video, from the VaultPojo rows in the local
 * database. onCreateView inflates the layout, finds the views, groups the rows into one VaultAlbum
 * per album name and connects the adapter and fast scroller. onResume runs the same grouping again
 * and gives the new list to the existing adapter, so the grid follows vault changes made on other
 * screens. Because onResume also runs after the first onCreateView, the first display queries the
 * table twice.
 */
package com.drarovia.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.VaultAdapter;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.vault.VaultAlbum;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.drarovia.gallery.views.SpacesItemDecoration;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PrivateVideoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View rootView;
    private List<String> albumsName;
    private VaultAdapter vaultAdapter;
    private List<VaultAlbum> vaultAlbums;
    private FastScroller fastscroll;

    public static PrivateVideoFragment newInstance(String title) {
        PrivateVideoFragment fragm = new PrivateVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragm.setArguments(bundle);

        return fragm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_private_tab, container, false);
        initView(rootView);

        List<VaultPojo> vaultPojos = SQLite.select().from(VaultPojo.class).queryList();

        vaultAlbums = new ArrayList<>();
        albumsName = new ArrayList<String>();
        for (VaultPojo vaultPojo : vaultPojos) {
            // An album gets its entry from its first row whose target path guesses as video, and
            // albumsName keeps later rows of that album from adding a second entry; rows that are
            // not video never create an album.
            if (!albumsName.contains(vaultPojo.getAlbumName()) && isVideoFile(vaultPojo.getTo())) {
                albumsName.add(vaultPojo.getAlbumName());
                // The count is taken from every row of that album, whatever its type: an album
                // with rows a.jpg, b.mp4 and c.mp4 enters once, with b.mp4's target path and a
                // count of 3.
                vaultAlbums.add(new VaultAlbum(vaultPojo.getAlbumName(), vaultPojo.getTo(),
                        SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.albumName.eq(vaultPojo.getAlbumName())).queryList().size()));
            }
        }

        // The span count of 2 here and the 2 given to SpacesItemDecoration must match for the
        // spacing to line up with the columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        if (getContext()!=null)recyclerView.addItemDecoration(new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.grid_margin), 2));
        vaultAdapter = new VaultAdapter(getActivity(), vaultAlbums);
        recyclerView.setAdapter(vaultAdapter);
        recyclerView.scheduleLayoutAnimation();

        fastscroll.setRecyclerView(recyclerView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<VaultPojo> vaultPojos = SQLite.select().from(VaultPojo.class).queryList();
        vaultAlbums = new ArrayList<>();
        albumsName = new ArrayList<String>();
        for (VaultPojo vaultPojo : vaultPojos) {
            if (!albumsName.contains(vaultPojo.getAlbumName()) && isVideoFile(vaultPojo.getTo())) {
                albumsName.add(vaultPojo.getAlbumName());
                vaultAlbums.add(new VaultAlbum(vaultPojo.getAlbumName(), vaultPojo.getTo(),
                        SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.albumName.eq(vaultPojo.getAlbumName())).queryList().size()));
            }
        }
        // Only the adapter's list is replaced, so the RecyclerView, its decoration and the fast
        // scroller set up in onCreateView stay in place.
        vaultAdapter.updateList(vaultAlbums);
    }

    public boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * The guess comes from the file name's extension alone, for example "clip.mp4" gives
     * "video/mp4"; an unknown or missing extension gives null, which counts as not video.
     */
    public boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The recycler view is looked up twice, and whichever lookup runs last decides the view that
     * gets the adapter.
     */
    private void initView(View rootView) {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        fastscroll = rootView.findViewById(R.id.fastscroll);

    }
}
