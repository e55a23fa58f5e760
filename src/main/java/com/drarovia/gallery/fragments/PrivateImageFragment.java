/*
 * Lists vault entries as a two-column grid of albums. Every VaultPojo row is grouped by album
 * name, and each album shows once, with its first image row's vault path as cover and a count of
 * all its rows. The list is built in onCreateView for a new adapter, then rebuilt in onResume and
 * passed to updateList, so entries added while away show on return.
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
import com.drarovia.gallery.adapters.VaultImageAdapter;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.vault.VaultAlbum;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.drarovia.gallery.views.SpacesItemDecoration;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PrivateImageFragment extends BaseFragment {
    private static final String KEY_TITLE = "title";
    private VaultImageAdapter vaultAdapter;
    private RecyclerView recyclerView;
    private View rootView;
    private List<VaultAlbum> vaultAlbums;
    private FastScroller fastscroll;

    /**
     * Stores the title in the arguments under KEY_TITLE.
     */
    public static PrivateImageFragment newInstance(String title) {
        PrivateImageFragment privateImageFragment = new PrivateImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        privateImageFragment.setArguments(bundle);
        return privateImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_private_tab, container, false);
        initView(rootView);
        List<VaultPojo> vaultList = SQLite.select()
                .from(VaultPojo.class)
                .queryList();
        vaultAlbums = new ArrayList<>();
        albumsName = new ArrayList<>();
        // Example: rows (Camera, b.mp4), (Camera, a.jpg), (Screens, c.mp4). The b.mp4 row is
        // skipped, and a.jpg adds Camera with count 2, because the count query includes video
        // rows. Screens never appears, since it has no image row.
        for (VaultPojo vault : vaultList) {
            if (!albumsName.contains(vault.getAlbumName())) {
                if (isImageFile(vault.getTo())) {
                    albumsName.add(vault.getAlbumName());
                    vaultAlbums.add(new VaultAlbum(vault.getAlbumName(), vault.getTo(), (SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.albumName.eq(vault.getAlbumName())).queryList().size())));
                }
            }
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The spacing decoration is only added while a context is attached.
        if (getContext() != null) {
            recyclerView.addItemDecoration(new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.grid_margin), 2));
        }

        vaultAdapter = new VaultImageAdapter(getActivity(), vaultAlbums);
        recyclerView.setAdapter(vaultAdapter);
        recyclerView.scheduleLayoutAnimation();
        fastscroll.setRecyclerView(recyclerView);
        return rootView;
    }

    private List<String> albumsName;

    @Override
    public void onResume() {
        super.onResume();
        List<VaultPojo> vaultList = SQLite.select()
                .from(VaultPojo.class)
                .queryList();
        vaultAlbums = new ArrayList<>();
        albumsName = new ArrayList<>();
        for (VaultPojo vault : vaultList) {
            if (!albumsName.contains(vault.getAlbumName())) {
                if (isImageFile(vault.getTo())) {
                    albumsName.add(vault.getAlbumName());
                    vaultAlbums.add(new VaultAlbum(vault.getAlbumName(), vault.getTo(), (SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.albumName.eq(vault.getAlbumName())).queryList().size())));
                }
            }
        }
        vaultAdapter.updateList(vaultAlbums);
    }

    /**
     * The MIME type is guessed from the file name's extension alone. An unknown extension gives
     * null, so the result is false.
     */
    public boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType != null) {
            return mimeType.startsWith("image");
        } else {
            return false;
        }
    }

    /**
     * Works the same way as isImageFile, but checks for a "video" type prefix.
     */
    public boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType != null) {
            return mimeType.startsWith("video");
        } else {
            return false;
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView = view.findViewById(R.id.recycler_view);
        fastscroll = view.findViewById(R.id.fastscroll);
    }
}
