/*
 * Hosts a SingleMediaFragment that shows the album held in the static album field, with the title
 * and a mode character taken from the intent. onCreate sets up the toolbar, pins the current
 * orientation and then replaces the frame container with the fragment under the tag
 * "ALBUM_FRAGMENT". Back presses first clear the fragment's selection; a later press looks the
 * fragment up by that tag, removes it and finishes the activity.
 */
package com.drarovia.gallery.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.MediaAdapter;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.fragments.SingleMediaFragment;

import java.util.ArrayList;

public class AlbumSingleActivity extends BaseActivity {

    private AppBarLayout appBar;
    private Toolbar toolbar;
    public LinearLayout linearToolbar;
    public ImageView icon;
    public TextView txtTitle;
    private RecyclerView recyclerView;
    private boolean isMoved;
    private FastScroller fastscroll;
    private String nameOfAlbum;
    /**
     * Read once in onCreate and passed to the fragment, so it must be set before this activity
     * starts.
     */
    public static Album album;
    private char whoCalled;
    private ArrayList<Media> mediaList;
    private SingleMediaFragment singleMediaFragment = null;
    private MediaAdapter mediaAdapter;

    private static Uri external = MediaStore.Files.getContentUri("external");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor("#FFFFFF");
        }
        setContentView(R.layout.activity_album_single);
        initView();
        setSupportActionBar(toolbar);
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mediaList = new ArrayList<>();
        Intent intent = getIntent();
        nameOfAlbum = intent.getStringExtra("FOLDER_NAME");
        // Defaults to 'p' when the extra is absent; the value is passed on to the fragment
        // unchanged.
        whoCalled = intent.getCharExtra("WHO_CALLED", 'p');
        if (getSupportActionBar() != null) {
            txtTitle.setText(nameOfAlbum);
            getSupportActionBar().setTitle("");
        }
        singleMediaFragment =  SingleMediaFragment.newInstance(AlbumSingleActivity.album, whoCalled);
        android.app.FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the one onBackPressed uses to find and remove this fragment.
        transaction.replace(R.id.frame, singleMediaFragment, "ALBUM_FRAGMENT");
        transaction.commit();
    }
    private void initView() {
        appBar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        linearToolbar = findViewById(R.id.linearToolbar);
        icon = findViewById(R.id.icon);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.recycler_view);
        fastscroll = findViewById(R.id.fastscroll);
    }
    @Override
    public void onBackPressed() {
        // Reads the fragment's mediaAdapter directly, so the fragment must have created it before
        // back is pressed.
        if(singleMediaFragment.mediaAdapter.getSelectedCount() > 0){
            singleMediaFragment.mediaAdapter.clearSelected();
        }else {
            Fragment mFragment = getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT");
            // When no fragment has the tag, the press does nothing and the activity stays open.
            if (mFragment != null) {
                getFragmentManager().beginTransaction().remove(mFragment).commit();
                finish();
            }
        }
    }
}
