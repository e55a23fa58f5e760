/*
 * Builds a fixed media set and checks what MainActivity's tabs show: the photo timeline with day
 * headers, picture and video albums, favourites, and what a tap on each cell opens. Static helpers
 * measure the recycler views and read rows out of them. TabActionsTest reuses them, along with
 * setUp and the timestamps. Further tests cover leaving after storage permission is denied, a
 * photo reload with no media, and an album load whose static list was replaced mid-run.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.AlbumActivity;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.FavoriteFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.timeline.ViewHolder;
import com.drarovia.gallery.vault.FavoritePojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TabsTest {

    static final long HOUR = 3600_000L;
    // Local midnight starting Wednesday 10 June 2020; the next day is Thursday.
    static final long DAY1 = new GregorianCalendar(2020, 5, 10).getTimeInMillis();
    /**
     * Media times are whole-hour offsets from these two midnights, so each file's day header is
     * fixed.
     */
    static final long DAY2 = DAY1 + 24 * HOUR;

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        resetTabs();
        // a is at DAY1 plus 1 h and b at plus 3 h; c is at DAY2 plus 2 h and m at plus 1 h. Newest
        // first this gives c, m, b, a.
        Device.picture("DCIM/Camera/a.jpg", DAY1 + HOUR);
        Device.picture("Pictures/Trip/b.jpg", DAY1 + 3 * HOUR);
        Device.picture("DCIM/Camera/c.jpg", DAY2 + 2 * HOUR);
        Device.file("Movies/m.mp4", DAY2 + HOUR);
    }

    /**
     * The tab fragments hold these flags and sizes in static fields that outlive one activity, so
     * each setup clears them before a new activity loads.
     */
    static void resetTabs() {
        PhotoFragment.Photosize = 0;
        PhotoFragment.isRefresh = false;
        AlbumFragment.isAlbumRefresh = false;
        VideoFragment.isVideoRefresh = false;
        VideoFragment.videoAlbumSize = 0;
    }

    /**
     * Waits up to 20 s for the fixture counts: four media items, the Camera and Trip albums, the
     * Movies video album, the given favourites and two main albums. The wait's result is ignored;
     * the single string assertion then reports all five counts at once if any is off.
     */
    static MainActivity start(int favorites) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idleUntil(() -> PhotoFragment.timelineAdapter.getItemsCount() == 4
                && AlbumFragment.adapter.getItemCount() == 2 && VideoFragment.adapter.getItemCount() == 1
                && FavoriteFragment.timelineAdapter.getItemsCount() == favorites
                && MainActivity.mainAlbums.size() == 2, 20_000);
        Device.settle(200);
        assertEquals("4 2 1 " + favorites + " 2", PhotoFragment.timelineAdapter.getItemsCount() + " "
                + AlbumFragment.adapter.getItemCount() + " " + VideoFragment.adapter.getItemCount() + " "
                + FavoriteFragment.timelineAdapter.getItemsCount() + " " + MainActivity.mainAlbums.size());
        return activity;
    }

    @Test
    public void photosTimelineIsNewestFirstWithDayHeadersAndTapOpensViewerOrPlayer() {
        activity = start(0);
        // Images are indexed across all images (c 0, b 1, a 2), while m is index 0 among videos.
        assertEquals(Arrays.asList("Thursday, 11 June 2020", "c.jpg 0", "m.mp4 video 0",
                "Wednesday, 10 June 2020", "b.jpg 1", "a.jpg 2"), rows(recycler(PhotoFragment.class)));
    }

    @Test
    public void albumsVideosAndFavoritesListTheirItemsAndAlbumTapOpensIt() {
        File b = new File(Device.storage(), "Pictures/Trip/b.jpg");
        // b's picture dates from DAY1, but its favourite row carries DAY2 and it is listed under
        // DAY2's header, so favourites are grouped by their stored time.
        new FavoritePojo(b.getAbsolutePath(), DAY2).save();
        activity = start(1);

        RecyclerView albums = recycler(AlbumFragment.class);
        assertEquals(Arrays.asList("Camera 2", "Trip 1"), Arrays.asList(albumRow(albums, 0), albumRow(albums, 1)));
        // Tapping the Camera album must open AlbumActivity with its folder name and leave the
        // static album pointing at DCIM/Camera.
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_in_item_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Camera", album.getStringExtra("FOLDER_NAME"));
        assertEquals(new File(Device.storage(), "DCIM/Camera").getAbsolutePath(), AlbumActivity.album.getPath());

        assertEquals("Movies", VideoFragment.adapter.get(0).getName());
        assertEquals("Movies 1", albumRow(recycler(VideoFragment.class), 0));

        assertEquals(Arrays.asList("Thursday, 11 June 2020", "b.jpg 0 fav"), rows(recycler(FavoriteFragment.class)));
    }

    @Test
    public void backAfterStoragePermissionWasDeniedLeavesTheScreen() {
        // Both storage permissions are denied before the activity starts; a back press must then
        // finish it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoReloadOfAStoreWithNoMediaEnds() throws Exception {
        // Storage is emptied, then the photo query runs. A query restarting on the empty result
        // would install a new photoMediaList, so the list taken after 2 s must be the same object
        // 500 ms later.
        org.apache.commons.io.FileUtils.cleanDirectory(Device.storage());
        MainActivity.displayPhotos(RuntimeEnvironment.getApplication());
        Device.settle(2000);
        ArrayList<Media> loaded = MainActivity.photoMediaList;
        Device.settle(500);
        assertSame("the empty query started again", loaded, MainActivity.photoMediaList);
    }

    @Test
    public void anAlbumLoadThatANewerOneReplacedFillsOnlyItsOwnList() {
        activity = start(0);
        // The list displayAlbums began with is kept, then a new one is swapped in; the running
        // load must fill only its own list, with two albums.
        MainActivity.displayAlbums(activity);
        ArrayList<Album> own = MainActivity.mainAlbums;
        // As the Albums tab does when it opens: a new list stands in while the first load runs.
        ArrayList<Album> newer = new ArrayList<>();
        MainActivity.mainAlbums = newer;
        assertTrue(Device.idleUntil(() -> own.size() == 2, 5000));
        assertEquals(0, newer.size());
    }

    RecyclerView recycler(Class<? extends Fragment> type) {
        return recyclerOf(activity, type);
    }

    static RecyclerView recyclerOf(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return layout(fragment.getView().findViewById(R.id.recycler_view));
            }
        }
        throw new AssertionError(type);
    }

    static RecyclerView layout(RecyclerView view) {
        // Measures and lays out at exactly 1080 x 4000 px so the fixtures' rows get bound view
        // holders; without a layout pass findViewHolderForAdapterPosition returns null.
        view.measure(exactly(1080), exactly(4000));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    static int exactly(int px) {
        return android.view.View.MeasureSpec.makeMeasureSpec(px, android.view.View.MeasureSpec.EXACTLY);
    }

    static List<String> albumRows(MainActivity activity, Class<? extends Fragment> tab) {
        RecyclerView grid = recyclerOf(activity, tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            rows.add(albumRow(grid, i));
        }
        return rows;
    }

    static String albumRow(RecyclerView view, int position) {
        android.view.View row = view.findViewHolderForAdapterPosition(position).itemView;
        // The label is the folder name, a space and the item count, for example "Camera 2".
        return ((TextView) row.findViewById(R.id.folder_name_item)).getText() + " "
                + ((TextView) row.findViewById(R.id.images_count_item)).getText();
    }

    /** Header texts, and for each cell what a tap opens: the item's name and its index there. */
    List<String> rows(RecyclerView view) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            if (holder instanceof ViewHolder.TimelineHeaderViewHolder) {
                rows.add(((ViewHolder.TimelineHeaderViewHolder) holder).headerText.getText().toString());
                continue;
            }
            ((ViewHolder.TimelineMediaViewHolder) holder).imageView.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (VideoPlayerActivity.class.getName().equals(opened.getComponent().getClassName())) {
                int at = VideoPlayerActivity.currentVideoIndex;
                rows.add(VideoPlayerActivity.videoLocations.get(at).getName() + " video " + at);
            } else {
                assertEquals(ImageViewActivity.class.getName(), opened.getComponent().getClassName());
                int at = opened.getIntExtra("CURRENT_IMAGE_LOC", -1);
                rows.add(ImageViewActivity.imagesInAlbum.get(at).getName() + " " + at
                        + (opened.getBooleanExtra("isFavorite", false) ? " fav" : ""));
            }
        }
        return rows;
    }
}
