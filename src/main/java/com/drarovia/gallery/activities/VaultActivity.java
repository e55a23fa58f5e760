/*
 * Shows the vault media of one album, named by the intent's "album" extra, as a three-column grid,
 * and lets the user move selected items back to where they came from. Each VaultPojo row pairs a
 * vault path (to) with an original path (from); onCreate, onResume and the recover action each
 * requery the album's rows and wrap them as VaultItem objects for the adapter. Every selection
 * callback from the adapter invalidates the options menu, so onPrepareOptionsMenu shows recover
 * only while something is selected. Recovery moves files, repoints favorites, deletes vault rows
 * and raises static refresh flags on the photo, album and video fragments.
 */
package com.drarovia.gallery.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.drarovia.gallery.ActionsListener;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.VaultItemAdapter;
import com.drarovia.gallery.fastScroll.FastScroller;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.VaultItem;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.drarovia.gallery.views.SpacesItemDecoration;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class VaultActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout linearToolbar;
    private ImageView icon;
    private TextView txtTitle;
    private AppBarLayout appbar;
    private RecyclerView recyclerView;
    private FastScroller fastscroll;
    private VaultItemAdapter vaultAdapter;

    /**
     * Replaced by a fresh list on every reload rather than mutated, then handed to the adapter
     * through updateList.
     */
    List<VaultItem> vaultItemList;


    /**
     * Clearing the translucent-status flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect; color must be a string Color.parseColor accepts, such as
     * "#FFFFFF", or it throws IllegalArgumentException.
     */
    private void changeStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only from API 23 is the status bar painted white; older versions keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor("#FFFFFF");
        }
        setContentView(R.layout.activity_vault);

        // Must run before toolbar is touched, since every view field stays null until initView
        // looks it up.
        initView();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        icon = findViewById(R.id.icon);
        txtTitle = findViewById(R.id.txtTitle);
        linearToolbar = findViewById(R.id.linearToolbar);
        int currentOrientation = getResources().getConfiguration().orientation;
        // Locks the activity to the orientation it started in: landscape maps to
        // SCREEN_ORIENTATION_LANDSCAPE, and any other value, including an undefined one, maps to
        // portrait.
        setRequestedOrientation(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String title = getIntent().getStringExtra("album");
        linearToolbar.setVisibility(View.GONE);
        txtTitle.setText(getResources().getString(R.string.app_name));
        // Every vault row whose albumName equals the "album" extra; no rows gives an empty grid.
        List<VaultPojo> vaultPojos = SQLite.select()
                .from(VaultPojo.class)
                .where(VaultPojo_Table.albumName.eq(title))
                .queryList();

        vaultItemList = new ArrayList<>();
        for (VaultPojo pojo : vaultPojos) {
            // getTo() is the vault copy's path, as the recover action's lookup of
            // VaultPojo_Table.to against getVaultPath shows, and getFrom() the original location.
            vaultItemList.add(new VaultItem(pojo.getTo(), pojo.getFrom()));
        }

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);

        // The span count passed here matches the grid's three columns so the spacing lines up with
        // each row.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.grid_margin), 3));


        // Each callback only invalidates the menu, which makes onPrepareOptionsMenu recompute
        // whether recover is visible.
        vaultAdapter = new VaultItemAdapter(this, vaultItemList, new ActionsListener() {
            @Override
            public void onItemSelected(int position) {
                invalidateOptionsMenu();
            }

            @Override
            public void onSelectMode(boolean isSelect) {
                invalidateOptionsMenu();
            }

            @Override
            public void onSelectionCountChanged(int size, int maxSize) {
                invalidateOptionsMenu();
            }
        });
        recyclerView.setAdapter(vaultAdapter);

        recyclerView.scheduleLayoutAnimation();


        fastscroll.setRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, and picks up vault rows added or removed while the
        // activity was in the background.
        super.onResume();
        List<VaultPojo> vaultPojos = SQLite.select()
                .from(VaultPojo.class)
                .where(VaultPojo_Table.albumName.eq(getIntent().getStringExtra("album")))
                .queryList();

        vaultItemList = new ArrayList<>();


        for (VaultPojo pojo : vaultPojos) {
            vaultItemList.add(new VaultItem(pojo.getTo(), pojo.getFrom()));
        }

        vaultAdapter.updateList(vaultItemList);

    }

    /**
     * Binds the view fields from activity_vault; setContentView must have run first.
     */
    private void initView() {
        appbar = (AppBarLayout) findViewById(R.id.my_AppBarLayout_in_albumActivity);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar_in_albumActivity);
        linearToolbar = findViewById(R.id.linearToolbar);
        icon = findViewById(R.id.icon);
        txtTitle = findViewById(R.id.txtTitle);

        recyclerView = findViewById(R.id.recycler_view);
        fastscroll = findViewById(R.id.fastscroll);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vault, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.recover:
                // Move each selected item back to its original folder and drop its vault record
                for (VaultItem media : vaultAdapter.getSelectedList()) {
                    // The original folder is created first because moveMedia gets only its path as
                    // a string target.
                    FileUtils.createOrExistsDir(new File(media.getOriginalPath()).getParentFile());

                    // The move goes into the parent of the original path; when it fails, the
                    // item's vault row and favorites are left untouched.
                    boolean result = MediaHelper.moveMedia(this, new Media(new File(media.getVaultPath())), new File(media.getOriginalPath()).getParentFile().toString());
                    if (result) {

                        if (isImageFile(media.getOriginalPath()) && isVideoFile(media.getOriginalPath())) {
                            vaultAdapter.removeItem(media);
                        }


                        // Finds the item's row by its vault path.
                        VaultPojo vaultPojo = SQLite.select()
                                .from(VaultPojo.class)
                                .where(VaultPojo_Table.to.eq(media.getVaultPath()))
                                .querySingle();

                        if (vaultPojo != null) {
                            // A favorite recorded against the vault copy is rewritten to the
                            // original path, so it follows the file once it is back.
                            FavoritePojo favoritePojo = SQLite.select()
                                    .from(FavoritePojo.class)
                                    .where(FavoritePojo_Table.filePath.eq(vaultPojo.getTo()))
                                    .querySingle();

                            if(favoritePojo != null) {
                                SQLite.update(FavoritePojo.class)
                                        .set(FavoritePojo_Table.filePath.eq(vaultPojo.getFrom()))
                                        .where(FavoritePojo_Table.id.eq(favoritePojo.getId()))
                                        .execute();
                            }

                            // Deleting the row is what drops the item from the grid when the list
                            // is rebuilt below.
                            vaultPojo.delete();
                        }

                    }
                }

                // Static flags the three fragments read to know they must reload, since restored
                // files reappear in their lists.
                PhotoFragment.isRefresh = true;
                AlbumFragment.isAlbumRefresh = true;
                VideoFragment.isVideoRefresh = true;

                // Selection is cleared before the rebuild so no restored item stays selected.
                vaultAdapter.clearSelected();

                // Rebuilds from the database, so only items whose rows survived, such as failed
                // moves, remain shown.
                List<VaultPojo> vaultPojos = SQLite.select()
                        .from(VaultPojo.class)
                        .where(VaultPojo_Table.albumName.eq(getIntent().getStringExtra("album")))
                        .queryList();

                vaultItemList = new ArrayList<>();

                for (VaultPojo pojo : vaultPojos) {
                    vaultItemList.add(new VaultItem(pojo.getTo(), pojo.getFrom()));
                }

                vaultAdapter.updateList(vaultItemList);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Judges by the file name's extension only, not the content: "a.jpg" guesses "image/jpeg" and
     * gives true, while an unknown extension guesses null and gives false.
     */
    public boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same extension-based guess as isImageFile, true only when the guessed type starts with
     * "video".
     */
    public boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem recover = menu.findItem(R.id.recover);
        // Recover is shown only while at least one item is selected.
        recover.setVisible(vaultAdapter.getSelectedList().size() > 0);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up goes through onBackPressed, so with a selection it clears the selection
        // instead of leaving.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With a selection, back only clears it; a second press with nothing selected closes the
        // activity.
        if (vaultAdapter.getSelectedList().size() > 0) {
            vaultAdapter.clearSelected();
        } else {
            super.onBackPressed();
        }
    }


}
