/*
 * Drives the status-saver screens under Robolectric. Status files are laid down in the WhatsApp
 * status folder, then WhatsappActivity is built. Tests that load a tab poll its timeline adapter
 * until the media list has the expected size before acting on the grid. The cases cover
 * newest-first listing, saving a selection into the public Pictures "Saved Status" folder and
 * seeing it in the Saved tab, and opening the screen from the main menu when the ad load fails
 * offline. They also cover selection surviving row removal, the Saved tab as a pager's first page,
 * and a video's length label.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.WhatsappActivity;
import com.drarovia.gallery.sort.GroupingMode;
import com.drarovia.gallery.whatsapp.MediaAdapterGrid;
import com.drarovia.gallery.whatsapp.RecentFragment;
import com.drarovia.gallery.whatsapp.SavedFragment;
import com.drarovia.gallery.whatsapp.ViewPagerAdapter;
import com.drarovia.gallery.whatsapp.WhatsappTimelineAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    /**
     * Base timestamp for the status files; tests use only offsets from it, so item order follows
     * the offsets.
     */
    private static final long T = 1_600_000_000_000L;

    @Test
    public void recentStatusesNewestFirstAreSavedAndListedInSaved() throws Exception {
        Application app = Device.setUp();
        // With times T, T+2 min and T+1 min, newest first is s2, s3, s1, which the assertion after
        // loading checks.
        Device.picture("WhatsApp/Media/.Statuses/s1.jpg", T);
        Device.picture("WhatsApp/Media/.Statuses/s2.jpg", T + 120_000);
        Device.picture("WhatsApp/Media/.Statuses/s3.jpg", T + 60_000);
        WhatsappActivity activity = Robolectric.buildActivity(WhatsappActivity.class).setup().get();
        RecentFragment recent = fragment(activity, RecentFragment.class);
        // The list is polled for up to 5 s and may still be null before the first load ends.
        assertTrue(Device.idleUntil(() -> recent.timelineAdapter.getMedia() != null && recent.timelineAdapter.getMedia().size() == 3, 5000));
        assertEquals(Arrays.asList("s2.jpg", "s3.jpg", "s1.jpg"), AlbumScreenTest.names(recent.timelineAdapter.getMedia()));

        RecyclerView grid = recent.getView().findViewById(R.id.recycler_view);
        // All three statuses fall within minutes under one header, so the grid reads header, s2,
        // s3, s1. The long click on position 1 starts selection with s2 and the click on 3 adds
        // s1, giving a count of 2.
        Device.itemView(grid, 1, R.id.imageView).performLongClick();
        Device.itemView(grid, 3, R.id.imageView).performClick();
        assertEquals(2, recent.timelineAdapter.getSelectedCount());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_download));
        // Saving finishes asynchronously; the toast marks completion, and only then is the folder
        // listed.
        assertTrue(Device.idleUntil(() -> "Success FullySaved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved Status");
        // File.list gives no fixed order, so the names are sorted before comparing.
        assertEquals(Arrays.asList("s1.jpg", "s2.jpg"), Arrays.asList(saved.list((dir, name) -> true)).stream().sorted().collect(java.util.stream.Collectors.toList()));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        SavedFragment savedTab = fragment(activity, SavedFragment.class);
        assertTrue(Device.idleUntil(() -> savedTab.timelineAdapter.getMedia() != null && savedTab.timelineAdapter.getMedia().size() == 2, 5000));
        assertEquals(Arrays.asList("s2.jpg", "s1.jpg"), AlbumScreenTest.names(savedTab.timelineAdapter.getMedia()));
    }

    @Test
    public void statusSaverMenuOfATabOpensItWhenTheAdFailsOffline() {
        Device.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle(200);
        // The menu item first shows a loading dialog; WhatsappActivity is expected to start only
        // after the ad request gives up.
        assertTrue(shadowOf(main).clickMenuItem(R.id.item_whatsapp));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent started = null;
        // Offline the SDK reports failure when its request times out: on a first request after
        // about a minute of the looper's clock, once it is initialised in this JVM after a real
        // minute on its own worker. Advance the clock and give its threads real time.
        long end = System.currentTimeMillis() + 150_000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Device.settle(100);
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(WhatsappActivity.class.getName())) {
                    started = next;
                }
            }
        }
        assertNotNull(started);
        // The status screen must be launched with FLAG_ACTIVITY_CLEAR_TOP, and the loading dialog
        // must be gone once it starts.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(loading.isShowing());
    }

    @Test
    public void selectionFollowsItsStatusesWhenARowIsRemovedAndTheDaysRegrouped() throws Exception {
        Device.setUp();
        // Statuses two days apart each get their own day header, giving the row layout noted
        // below.
        long day = 86_400_000L;
        Device.picture("WhatsApp/Media/.Statuses/s1.jpg", T);
        Device.picture("WhatsApp/Media/.Statuses/s2.jpg", T + 2 * day);
        Device.picture("WhatsApp/Media/.Statuses/s3.jpg", T + 4 * day);
        WhatsappActivity activity = Robolectric.buildActivity(WhatsappActivity.class).setup().get();
        RecentFragment recent = fragment(activity, RecentFragment.class);
        WhatsappTimelineAdapter adapter = recent.timelineAdapter;
        assertTrue(Device.idleUntil(() -> adapter.getMedia() != null && adapter.getMedia().size() == 3, 5000));
        // Rows: day, s3, day, s2, day, s1.
        RecyclerView grid = recent.getView().findViewById(R.id.recycler_view);
        // Position 3 holds s2, so the long click selects it.
        Device.itemView(grid, 3, R.id.imageView).performLongClick();

        // getMedia is newest first, so index 0 is s3. Removing it shifts s2's row up two places,
        // yet the selection still holds s2: it follows the item, not the adapter position.
        adapter.removeItem(adapter.getMedia().get(0));
        assertEquals(Arrays.asList("s2.jpg"), AlbumScreenTest.names(adapter.getSelectedMedia()));
        // Regrouping by day rebuilds the rows and clears the selection, leaving s2 and s1 in
        // order.
        adapter.setGroupingMode(GroupingMode.DAY);
        assertEquals(Arrays.asList("s2.jpg", "s1.jpg"), AlbumScreenTest.names(adapter.getMedia()));
        assertEquals(Collections.emptyList(), adapter.getSelectedMedia());
    }

    @Test
    public void savedTabAsAPagersFirstPageLoadsItsStatuses() throws Exception {
        Device.setUp();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved Status");
        saved.mkdirs();
        // The picture is made at the storage root and moved into Saved Status; a failed rename
        // would leave the tab nothing to load.
        assertTrue(Device.picture("s1.jpg", T).renameTo(new File(saved, "s1.jpg")));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The bare pager gets the id the status screen's pager has, and a plain FragmentActivity
        // hosts only the Saved tab, so it is the first and current page.
        pager.setId(R.id.viewpager);
        activity.setContentView(pager);
        ViewPagerAdapter pages = new ViewPagerAdapter(activity.getSupportFragmentManager());
        SavedFragment tab = new SavedFragment();
        pages.addFragment(tab, "SAVED STATUS");
        pager.setAdapter(pages);
        // The poll tolerates a null adapter as well as a null media list.
        assertTrue(Device.idleUntil(() -> tab.timelineAdapter != null && tab.timelineAdapter.getMedia() != null
                && tab.timelineAdapter.getMedia().size() == 1, 5000));
    }

    @Test
    public void gridShowsAVideoStatusLength() throws Exception {
        Application app = Device.setUp();
        File video = Device.file("WhatsApp/Media/.Statuses/v1.mp4", T);
        // Robolectric's retriever returns the registered duration for this file's URI. 65000 ms is
        // 65 s, shown as "1:05": one minute and five seconds, the seconds padded to two digits.
        ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        WhatsappActivity activity = Robolectric.buildActivity(WhatsappActivity.class).setup().get();
        // Position 0 of a one-file grid is bound directly, with no RecyclerView, through a
        // FrameLayout parent and view type 0.
        MediaAdapterGrid grid = new MediaAdapterGrid(activity, Collections.singletonList(video), "recent", null);
        MediaAdapterGrid.MyViewHolder holder = grid.onCreateViewHolder(new FrameLayout(activity), 0);
        grid.onBindViewHolder(holder, 0);
        assertEquals("1:05", ((TextView) holder.itemView.findViewById(R.id.text_duration)).getText().toString());
    }

    /**
     * Returns the first attached fragment of the given type, and fails with the type's simple name
     * when none is attached.
     */
    private static <F extends Fragment> F fragment(WhatsappActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }
}
