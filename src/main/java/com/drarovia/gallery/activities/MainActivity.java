/*
 * Hosts the gallery's five-page tab screen and keeps the album, video-album and photo lists in
 * static fields, so they can be read without an instance of the activity. Startup loads the
 * excluded folders first. Once read and write storage access is granted, either at once in
 * onCreate or later in onRequestPermissionsResult, it starts the background album queries and
 * builds the pager, the custom tab views and their listeners. Each query runs on an io thread and
 * adds its results on the main thread, so anything reading a list early may find it empty or only
 * partly filled. Page changes and back presses call clearSelected on the page's fragment type, and
 * setActionBarTitle and setIcon change the custom toolbar until the next page change resets it.
 */
package com.drarovia.gallery.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.data.AlbumsHelper;
import com.drarovia.gallery.data.CPHelper;
import com.drarovia.gallery.data.HandlingAlbums;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.FavoriteFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.PrivateFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.utils.CustomViewPager;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only after storage access is granted, so it stays null until then.
     */
    public CustomViewPager mainViewPager;

    TabLayout tabLayout;
    MyAdapter adapter;
    /**
     * Null until displayAlbums first runs; each call replaces it with a new list.
     */
    public static ArrayList<Album> mainAlbums;
    public static ArrayList<Album> mainVideoAlbums;
    /**
     * Folder paths that both album queries leave out. It is replaced from the database in
     * onCreate, and before that it is an empty list, so a query started earlier excludes nothing.
     */
    public static ArrayList<String> excuded=new ArrayList<>();
    /**
     * A new signal is created on each onCreate and replaces the one from any earlier instance.
     */
    public static CancellationSignal mCancellationSignal;
    /**
     * Null until displayPhotos first runs. displayPhotos treats null differently from an empty
     * list when it decides whether to retry.
     */
    public static ArrayList<Media> photoMediaList;

    public static final String GALLERY_DIRECTORY_NAME = "Hello Camera";
    public static final String IMAGE_EXTENSION = "jpg";
    public static final String VIDEO_EXTENSION = "mp4";
    /**
     * Type codes: 1 is an image and 2 is a video.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    Toolbar toolbar;
    public TextView txtTitle;
    /**
     * Both request constants equal 1. requestPermission and onRequestPermissionsResult use
     * PERMISSION_REQUEST_CODE, so a result with either value reaches the same case.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL = 1;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static, and bound again in each onCreate, so it holds the view of the most recently created
     * activity.
     */
    public static ImageView icon;
    /**
     * Extra toolbar row. setIcon(true) shows it, and every page change hides it.
     */
    public LinearLayout linearToolbar;


    /**
     * Maps the five fixed positions to tab titles and fragments; the length of the title array
     * sets the page count.
     */
    class MyAdapter extends FragmentPagerAdapter {

        /**
         * Order must match the switch in getItem and the tab views built for positions 0 to 4 in
         * createTabIcons.
         */
        String[] title = {"Favorite", "Photos", "Albums", "Videos", "Private"};


        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return title[position];
        }

        /**
         * Builds a new fragment on each call. FragmentPagerAdapter itself calls this only when it
         * holds no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return new FavoriteFragment();
                case 1:
                    return new PhotoFragment();
                case 2:
                    return new AlbumFragment();
                case 3:
                    return new VideoFragment();
                case 4:
                    return new PrivateFragment();
            }
            // The pager never reaches this, because getCount is 5; any other position returns
            // null.
            return null;
        }

        @Override
        public int getCount() {
            return title.length;
        }

    }

    /**
     * The first back press clears any selection on the Photos, Favorite, Albums or Videos page.
     * With nothing selected, the task is sent to the background and the process is ended. On the
     * Private page back does nothing. Without storage permission there are no pages, and back
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        // The adapter is still null when storage access was never granted, so the default back
        // behaviour closes the screen.
        if (adapter == null) {
            super.onBackPressed();
            return;
        }
        // The page type decides the check: Photos and Favorite use the selection count of
        // timelineAdapter, while Albums and Videos use editMode.
        if (adapter.getItem(mainViewPager.getCurrentItem()) instanceof PhotoFragment) {
            PhotoFragment photoFragment = (PhotoFragment) adapter.getItem(mainViewPager.getCurrentItem());
            if (photoFragment.timelineAdapter.getSelectedCount() > 0) {
                PhotoFragment photoFragment2 = (PhotoFragment) adapter.getItem(mainViewPager.getCurrentItem());
                photoFragment2.timelineAdapter.clearSelected();
            } else {
                // Sends the task behind other apps and then ends the process, so the static lists
                // are lost and a later launch loads them again.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } else {
            if (adapter.getItem(mainViewPager.getCurrentItem()) instanceof FavoriteFragment) {

                FavoriteFragment favoriteFragment = (FavoriteFragment) adapter.getItem(mainViewPager.getCurrentItem());
                if (favoriteFragment.timelineAdapter.getSelectedCount() > 0) {
                    FavoriteFragment favoriteFragment2 = (FavoriteFragment) adapter.getItem(mainViewPager.getCurrentItem());
                    favoriteFragment2.timelineAdapter.clearSelected();
                } else {
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            } else {
                // Albums and Videos use the same pattern as above, but test editMode and clear
                // through their adapter field.
                if (adapter.getItem(mainViewPager.getCurrentItem()) instanceof AlbumFragment) {

                   AlbumFragment albumFragment = (AlbumFragment) adapter.getItem(mainViewPager.getCurrentItem());
                    if (albumFragment.editMode()) {
                        AlbumFragment albumFragment1 = (AlbumFragment) adapter.getItem(mainViewPager.getCurrentItem());
                        albumFragment1.adapter.clearSelected();
                    } else {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                } else if (adapter.getItem(mainViewPager.getCurrentItem()) instanceof VideoFragment) {
                    VideoFragment videoFragment = (VideoFragment) adapter.getItem(mainViewPager.getCurrentItem());
                    if (videoFragment.editMode()) {
                        VideoFragment videoFragment1 = (VideoFragment) adapter.getItem(mainViewPager.getCurrentItem());
                        videoFragment1.adapter.clearSelected();
                    } else {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                } else if (adapter.getItem(mainViewPager.getCurrentItem()) instanceof PrivateFragment) {

                } else {
                    // Reached only by a fragment of none of the listed types; positions 0 to 4
                    // never produce one.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);

                }
            }
        }
    }

    /**
     * Shared HandlingAlbums instance obtained with this activity as context.
     */
    private HandlingAlbums db() {
        return HandlingAlbums.getInstance(this);
    }

    /**
     * The translucent flag must be cleared and system-bar background drawing turned on before
     * setStatusBarColor has a visible effect. Below API 21 nothing changes. Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse.
     */
    private void changeStatusBarColor(String color){
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
            window.setStatusBarColor(Color.parseColor(color));



        }
    }

    /**
     * Returns true only when both read and write access are granted; if either is missing,
     * onCreate asks for both again.
     */
    private boolean checkPermission(Activity activity) {
        int readPermission = ContextCompat.checkSelfPermission(activity,   Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(activity,    Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;

        }
    }
    /**
     * Asks for read first and write second; onRequestPermissionsResult reads grantResults in that
     * same order.
     */
    private void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{   Manifest.permission.READ_EXTERNAL_STORAGE,   Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the rest of onCreate, so failures later in this method
        // can be reported.
        Fabric.with(this, new Crashlytics());
        // Called only from API 23 up, although the method itself checks for 21.
        if (Build.VERSION.SDK_INT >= 23) {
            changeStatusBarColor("#FFFFFF");
        }

        setContentView(R.layout.activity_main);

        mCancellationSignal = new CancellationSignal();


        // Must come before displayAlbums and displayVideoAlbums, which pass excuded to their
        // queries.
        excuded=db().getExcludedFolders(this);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar's own title is left empty so that only txtTitle shows a title.
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);

        // These views are bound before the permission check because the page listener, setIcon and
        // setActionBarTitle use them on either path.
        icon = (ImageView) findViewById(R.id.icon);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        linearToolbar = (LinearLayout) findViewById(R.id.linearToolbar);

        if (checkPermission(this)) {
            // The queries start before the pager exists, so pages created right away may find the
            // lists still filling.
            displayAlbums(this);
            displayVideoAlbums(this);

            mainViewPager = (CustomViewPager) findViewById(R.id.main_viewPager);
            // A limit of 5 with five pages keeps every page attached once it has been created,
            // instead of destroying pages away from the current one.
            mainViewPager.setOffscreenPageLimit(5);

            adapter = new MyAdapter(getSupportFragmentManager());
            mainViewPager.setAdapter(adapter);
            tabLayout = (TabLayout) findViewById(R.id.tabs);

            tabLayout.setupWithViewPager(mainViewPager);
            // setupWithViewPager creates one tab per adapter page. createTabIcons calls getTabAt
            // for positions 0 to 4, so it must run after that.
            createTabIcons();


            // The selected tab is shown in black and the others in #909090 grey: icon tabs get a
            // tint, text tabs a text colour. This listener is added after createTabIcons has
            // already selected Photos, so the starting colours are set there.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getCustomView() instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) tab.getCustomView(), ColorStateList.valueOf(Color.parseColor("#000000")));
                    } else if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#000000"));
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getCustomView() instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) tab.getCustomView(), ColorStateList.valueOf(Color.parseColor("#909090")));
                    } else if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#909090"));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });


            mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {


                    // Every page change hides the extra row and resets the title to the app name,
                    // undoing any setIcon or setActionBarTitle call made by the page.
                    linearToolbar.setVisibility(View.GONE);
                    txtTitle.setText(getResources().getString(R.string.app_name));
                    // The Private page has no selection to clear here.
                    if (adapter.getItem(position) instanceof PhotoFragment) {
                        PhotoFragment photoFragment = (PhotoFragment) adapter.getItem(position);
                        photoFragment.timelineAdapter.clearSelected();
                    } else if (adapter.getItem(position) instanceof FavoriteFragment) {
                        FavoriteFragment favoriteFragment = (FavoriteFragment) adapter.getItem(position);
                        favoriteFragment.timelineAdapter.clearSelected();
                    } else if (adapter.getItem(position) instanceof AlbumFragment) {
                      AlbumFragment albumFragment = (AlbumFragment) adapter.getItem(position);
                        albumFragment.adapter.clearSelected();
                    } else if (adapter.getItem(position) instanceof VideoFragment) {
                        VideoFragment videoFragment = (VideoFragment) adapter.getItem(position);
                        videoFragment.adapter.clearSelected();
                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Runs after the pager setup, overwriting the stored values on each start that has
            // storage access.
            resetStatus();

        } else {
            // Without access nothing is built; setup continues in onRequestPermissionsResult once
            // the user responds.
            requestPermission(this);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; any other result is ignored.
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // An empty result, which Android delivers when the request is interrupted, changes
                // nothing, and the adapter stays null.
                if (grantResults.length > 0) {
                    // Indices follow the order in requestPermission: 0 is read and 1 is write.
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;


                    if (readPermission && writePermission) {

                        // Repeats the setup from onCreate step by step, so any change to one block
                        // must be made in the other too.
                        displayAlbums(this);
                        displayVideoAlbums(this);

                        mainViewPager = (CustomViewPager) findViewById(R.id.main_viewPager);
                        mainViewPager.setOffscreenPageLimit(5);

                        adapter = new MyAdapter(getSupportFragmentManager());
                        mainViewPager.setAdapter(adapter);
                        tabLayout = (TabLayout) findViewById(R.id.tabs);

                        tabLayout.setupWithViewPager(mainViewPager);
                        createTabIcons();


                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                if (tab.getCustomView() instanceof ImageView) {
                                    ImageViewCompat.setImageTintList((ImageView) tab.getCustomView(), ColorStateList.valueOf(Color.parseColor("#000000")));
                                } else if (tab.getCustomView() instanceof TextView) {
                                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#000000"));
                                }

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                if (tab.getCustomView() instanceof ImageView) {
                                    ImageViewCompat.setImageTintList((ImageView) tab.getCustomView(), ColorStateList.valueOf(Color.parseColor("#909090")));
                                } else if (tab.getCustomView() instanceof TextView) {
                                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#909090"));
                                }
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });


                        mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(final int position, float v, int i1) {
                            }

                            @Override
                            public void onPageSelected(int position) {


                                linearToolbar.setVisibility(View.GONE);
                                txtTitle.setText(getResources().getString(R.string.app_name));
                                if (adapter.getItem(position) instanceof PhotoFragment) {
                                    PhotoFragment photoFragment = (PhotoFragment) adapter.getItem(position);
                                    photoFragment.timelineAdapter.clearSelected();
                                } else if (adapter.getItem(position) instanceof FavoriteFragment) {
                                    FavoriteFragment favoriteFragment = (FavoriteFragment) adapter.getItem(position);
                                    favoriteFragment.timelineAdapter.clearSelected();
                                } else if (adapter.getItem(position) instanceof AlbumFragment) {
                                    AlbumFragment albumFragment = (AlbumFragment) adapter.getItem(position);
                                    albumFragment.adapter.clearSelected();
                                } else if (adapter.getItem(position) instanceof VideoFragment) {
                                    VideoFragment videoFragment = (VideoFragment) adapter.getItem(position);
                                    videoFragment.adapter.clearSelected();
                                }


                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });

                        resetStatus();


                    } else {

                        // On denial only a toast appears; the pager is never set up and the
                        // adapter stays null, so back closes the screen.
                        Toast.makeText(this,  "Storage permission is necessary" , Toast.LENGTH_LONG).show();

                    }
                }
                break;
        }
    }

    /**
     * Replaces mainAlbums with a new empty list at once and fills that list later, one album per
     * emission, on the main thread. Code that reads mainAlbums right after this call may see it
     * empty or partly filled; a list that replaced it meanwhile gets none of these albums.
     */
    public static void displayAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        mainAlbums = albums;
        // A readable database is opened for each call. The map stage reads per-album settings from
        // it by path on the io thread, and the completion callback closes it.
        SQLiteDatabase db = HandlingAlbums.getInstance(context).getReadableDatabase();
        CPHelper.getAlbums(context, excuded,AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())

                .subscribeOn(Schedulers.io())
                .map(album -> album.withSettings(HandlingAlbums.getSettings(db, album.getPath())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(album -> {
                    // Albums whose folder no longer exists on disk are dropped.
                    if(new File(album.getPath()).exists()){
                        albums.add(album);
                    }
                    Log.e("displayAlbums: ", album.getName() + "");
                }, e -> e.printStackTrace()
                    , () ->{
                        db.close();
                    });
    }

    public static void displayVideoAlbums(Context context) {
        // Unlike displayAlbums, each album is added to whatever list the field holds at that
        // moment, so if this runs again, albums from the earlier query still running go into the
        // newer list.
        mainVideoAlbums = new ArrayList<>();
        SQLiteDatabase db = HandlingAlbums.getInstance(context).getReadableDatabase();
        CPHelper.getVideoAlbum(context, excuded,AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())

                .subscribeOn(Schedulers.io())
                .map(album -> album.withSettings(HandlingAlbums.getSettings(db, album.getPath())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(album -> {
                    if(new File(album.getPath()).exists()){
                        mainVideoAlbums.add(album);
                    }
                    Log.e("displayAlbums: ", album.getName() + "");
                }, e -> e.printStackTrace()
                        , () ->{
                            db.close();
                        });

    }

    public static void displayPhotos(final Context context) {
        // Trace: on the first call the list is null, so again is true. An empty result clears it
        // and retries. On the retry the list is empty, so again is false, and a second empty
        // result stops there. After a non-empty result, a later call may retry once again.
        boolean again = photoMediaList == null || photoMediaList.size() > 0;
        photoMediaList = new ArrayList<>();
        // Opened here and closed on completion, though no stage of this pipeline reads from it.
        SQLiteDatabase db = HandlingAlbums.getInstance(context).getReadableDatabase();

        CPHelper.getAllMediaFromMediaStore(context, AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(media ->
                        {
                            // Adds to whatever list the field holds when the item arrives on the
                            // main thread.
                            photoMediaList.add(media);
                            Log.e("displayAlbums: ", media.getName() + "");
                        }
                        , e -> e.printStackTrace()
                        , () -> {
                            db.close();
                            if (photoMediaList.size() == 0 && again) {
                                // An empty result starts the whole query once more; an empty
                                // result that replaced an empty list stands.
                                displayPhotos(context);
                            }
                        }
                );

    }

    @Override
    protected void onResume() {
        // Only calls the superclass, so nothing is reloaded when the screen returns to the front.
        super.onResume();

    }


    private void createTabIcons() {

        // Getting width of the screen according to the device resolution along with pixels and xhdpi
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float d = dm.density;
        int h = (dm.heightPixels);
        // The screen width is split evenly over the five tabs; for example, 1080 pixels gives 216
        // pixels for each text tab.
        float tabWidth = dm.widthPixels / 5.0f;



        // Inflated without a parent, so the width is set in code for the text tabs; the icon tabs
        // keep their own size.
        ImageView fav_layout = (ImageView) LayoutInflater.from(this).inflate(R.layout.icon_tab, null);
        fav_layout.setImageResource(R.drawable.ic_favorite_tab);

        ImageViewCompat.setImageTintList(fav_layout, ColorStateList.valueOf(Color.parseColor("#909090")));
        tabLayout.getTabAt(0).setCustomView(fav_layout);


        TextView photos_layout = (TextView) LayoutInflater.from(this).inflate(R.layout.text_tab, null);
        photos_layout.setText("PHOTOS");
        // Photos starts in black because it is the tab selected at the end of this method; the
        // others start grey.
        photos_layout.setTextColor(Color.parseColor("#000000"));
        photos_layout.findViewById(R.id.text_view).setLayoutParams(new RelativeLayout.LayoutParams((int)tabWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(1).setCustomView(photos_layout);



        TextView albums_layout = (TextView) LayoutInflater.from(this).inflate(R.layout.text_tab, null);
        albums_layout.setText("ALBUMS");
        albums_layout.setTextColor(Color.parseColor("#909090"));
        albums_layout.findViewById(R.id.text_view).setLayoutParams(new RelativeLayout.LayoutParams((int)tabWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(2).setCustomView(albums_layout);


        TextView videos_layout = (TextView) LayoutInflater.from(this).inflate(R.layout.text_tab, null);
        videos_layout.setText("VIDEOS");
        videos_layout.setTextColor(Color.parseColor("#909090"));
        videos_layout.findViewById(R.id.text_view).setLayoutParams(new RelativeLayout.LayoutParams((int)tabWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(3).setCustomView(videos_layout);


        ImageView private_layout = (ImageView) LayoutInflater.from(this).inflate(R.layout.icon_tab, null);
        private_layout.setImageResource(R.drawable.ic_private);
        ImageViewCompat.setImageTintList(private_layout, ColorStateList.valueOf(Color.parseColor("#909090")));
        tabLayout.getTabAt(4).setCustomView(private_layout);

        tabLayout.invalidate();
        // Selecting tab 1 also moves the pager to Photos. It happens before the tab listener is
        // added, so the colours above must already match the selected state.
        tabLayout.getTabAt(1).select();
    }


    public void resetStatus()
    {
        // Default shared preferences of the application context.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = sp.edit();

        //remember phone orientation
        edit.putString("isPortrait", "f");
        edit.putInt("locc", 0);
        // apply writes to disk in the background, but readers in this process see the new values
        // at once.
        edit.apply();

    }



    /**
     * Sets the custom title, while the toolbar's own title is kept empty; the next page change
     * puts the app name back.
     */
    public void setActionBarTitle(String title) {
        txtTitle.setText(title);
        toolbar.setTitle("");

    }

    /**
     * True shows the extra toolbar row and false hides it; any page change hides it again.
     */
    public void setIcon(boolean visible)
    {
        if(visible==true)
        {
            linearToolbar.setVisibility(View.VISIBLE);
        }
        else
            linearToolbar.setVisibility(View.GONE);


    }


}
