/*
 * Exercises the album screen for a video folder, the image viewer's status download and back-key
 * handling on MainActivity, using files created with Device helpers and static lists on
 * MainActivity, AlbumSingleActivity and ImageViewActivity. openMovies builds the shared fixture:
 * it scans storage, waits for the album lists, publishes the Movies album through the static
 * AlbumSingleActivity.album and opens the screen. select, chooseAlbum and expect then drive the
 * selection menu actions and check their results. Results are read from files on disk, the vault
 * table, toasts and started intents. Each test clears the vault before and after it runs and
 * resets the tabs through TabsTest.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.AlbumSingleActivity;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.SingleMediaFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.timeline.ViewHolder;
import com.drarovia.gallery.vault.VaultPojo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MoreScreensTest {

    /**
     * T is a fixed base time in milliseconds for file times, and HOUR is one hour in the same
     * unit.
     */
    private static final long T = 1_600_000_000_000L;
    private static final long HOUR = 3600_000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        Device.clearVault();
        TabsTest.resetTabs();
    }

    @After
    public void tearDown() throws Exception {
        Device.clearVault();
    }

    /** The Movies album with m4..m1 (newest first) as VideoAlbumAdapter opens it; Camera and Trip to choose. */
    private SingleMediaFragment openMovies() throws Exception {
        Device.picture("DCIM/Camera/a.jpg", T);
        Device.picture("Pictures/Trip/t.jpg", T);
        // File m_i gets time T + i hours, so m4 is the newest and the adapter is expected to list
        // it first.
        for (int i = 1; i <= 4; i++) {
            Device.file("Movies/m" + i + ".mp4", T + i * HOUR);
        }
        // Both scans are awaited until there are two picture albums (Camera and Trip) and one
        // video album (Movies).
        MainActivity.displayAlbums(app);
        MainActivity.displayVideoAlbums(app);
        assertTrue(Device.idleUntil(() -> MainActivity.mainAlbums.size() == 2 && MainActivity.mainVideoAlbums.size() == 1, 5000));
        // The album to show is passed through this static field, so it is set before the activity
        // is built; WHO_CALLED is a char extra.
        AlbumSingleActivity.album = MainActivity.mainVideoAlbums.get(0);
        Intent intent = new Intent(app, AlbumSingleActivity.class).putExtra("FOLDER_NAME", "Movies").putExtra("WHO_CALLED", 'v');
        AlbumSingleActivity activity = Robolectric.buildActivity(AlbumSingleActivity.class, intent).setup().get();
        // The fragment is found by tag through the framework FragmentManager, not the support one,
        // and the lookup is repeated until it appears.
        assertTrue(Device.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT") != null, 5000));
        SingleMediaFragment fragment = (SingleMediaFragment) activity.getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT");
        assertTrue(Device.idleUntil(() -> fragment.mediaAdapter != null && fragment.mediaAdapter.getItemCount() == 4, 5000));
        assertEquals(Arrays.asList("m4.mp4", "m3.mp4", "m2.mp4", "m1.mp4"), AlbumScreenTest.names(fragment.mediaAdapter.getMedia()));
        return fragment;
    }

    /**
     * A long click on the item's image starts selection mode with that item.
     */
    private static void select(SingleMediaFragment fragment, int position) {
        Device.itemView(fragment.getView().findViewById(R.id.recycler_view), position, R.id.imageView_in_item).performLongClick();
        Device.settle(50);
    }

    /**
     * Both conditions must hold at the same time, so the check also requires that the action left
     * selection mode.
     */
    private static void expect(SingleMediaFragment fragment, String... names) {
        assertTrue(Device.idleUntil(() -> AlbumScreenTest.names(fragment.mediaAdapter.getMedia()).equals(Arrays.asList(names))
                && !fragment.mediaAdapter.selecting(), 5000));
    }

    /**
     * Checks the sheet's title, forces a layout so every row has a holder, and clicks the row
     * whose album_title equals name; a missing name fails with that name as the message.
     */
    private static void chooseAlbum(String title, String name) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) sheet.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView albums = TabsTest.layout(sheet.findViewById(R.id.recycler_view));
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            View row = albums.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.album_title)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private static File at(String relativePath) {
        return new File(Device.storage(), relativePath);
    }

    @Test
    public void videoAlbumSelectAllIconThenCopiesAndMovesToTheChosenAlbum() throws Exception {
        SingleMediaFragment fragment = openMovies();
        AlbumSingleActivity activity = (AlbumSingleActivity) fragment.getActivity();
        // The title shows the selected count. The icon switches between all four selected and
        // none, and clearing the selection brings back the folder name.
        select(fragment, 0);
        assertEquals("1", activity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.linearToolbar.getVisibility());
        activity.icon.performClick();
        assertEquals(4, fragment.mediaAdapter.getSelectedCount());
        assertEquals("4", activity.txtTitle.getText().toString());
        activity.icon.performClick();
        Device.settle(50);
        assertEquals(0, fragment.mediaAdapter.getSelectedCount());
        assertEquals(View.GONE, activity.linearToolbar.getVisibility());
        assertEquals("Movies", activity.txtTitle.getText().toString());

        select(fragment, 0);
        // Copy leaves the source in place, so the list keeps all four; the move below takes m3
        // (position 1) out of Movies and sets VideoFragment's refresh flag.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.copy_to_album));
        chooseAlbum("COPY TO ALBUM", "Trip");
        assertTrue(Device.idleUntil(() -> "Success Fully Copied".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(at("Pictures/Trip/m4.mp4").exists());
        assertTrue(at("Movies/m4.mp4").exists());
        expect(fragment, "m4.mp4", "m3.mp4", "m2.mp4", "m1.mp4");

        select(fragment, 1);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.move_to_album));
        chooseAlbum("MOVE TO ALBUM", "Camera");
        assertTrue(Device.idleUntil(() -> "Success Fully Moved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(at("DCIM/Camera/m3.mp4").exists());
        assertFalse(at("Movies/m3.mp4").exists());
        expect(fragment, "m4.mp4", "m2.mp4", "m1.mp4");
        assertTrue(VideoFragment.isVideoRefresh);
    }

    @Test
    public void videoAlbumSendsToVaultDeletesAndShares() throws Exception {
        SingleMediaFragment fragment = openMovies();
        AlbumSingleActivity activity = (AlbumSingleActivity) fragment.getActivity();
        // Position 2 is m2. Its vault copy sits under Device.VAULT at the source's full absolute
        // path, and the table row records the album, the source and the destination.
        select(fragment, 2);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.vault));
        File inVault = new File(Device.VAULT, at("Movies/m2.mp4").getAbsolutePath());
        assertTrue(inVault.exists());
        assertFalse(at("Movies/m2.mp4").exists());
        List<VaultPojo> rows = SQLite.select().from(VaultPojo.class).queryList();
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("Movies", at("Movies/m2.mp4").getAbsolutePath(), inVault.getAbsolutePath()),
                Arrays.asList(rows.get(0).getAlbumName(), rows.get(0).getFrom(), rows.get(0).getTo()));
        expect(fragment, "m4.mp4", "m3.mp4", "m1.mp4");

        // After m2 has gone, position 2 holds m1.
        select(fragment, 2);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 video?", ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        // The confirm button of this dialog has the id delete.
        dialog.findViewById(R.id.delete).performClick();
        assertFalse(at("Movies/m1.mp4").exists());
        expect(fragment, "m4.mp4", "m3.mp4");

        // Once m1 is gone, position 1 is m3; a single share wraps an ACTION_SEND with the video
        // MIME type in a chooser.
        select(fragment, 1);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertEquals("Please wait!", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("m3.mp4", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void aClosedAlbumScreenIsNotKept() throws Exception {
        // openMovies only supplies the scanned albums here; a second screen is then opened and
        // destroyed.
        openMovies();
        Intent intent = new Intent(app, AlbumSingleActivity.class).putExtra("FOLDER_NAME", "Movies").putExtra("WHO_CALLED", 'v');
        ActivityController<AlbumSingleActivity> screen = Robolectric.buildActivity(AlbumSingleActivity.class, intent).setup();
        Device.settle(300);
        // Only a weak reference is held, and the controller is set to null after destroy, so the
        // activity can be collected only if nothing else still refers to it.
        WeakReference<AlbumSingleActivity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        // System.gc is only a request, so it is repeated until the reference clears or idleUntil
        // gives up.
        assertTrue(Device.idleUntil(() -> {
            System.gc();
            return closed.get() == null;
        }, 5000));
    }

    @Test
    public void viewerOpenedFromRecentStatusesSavesTheShownOne() throws Exception {
        File status = Device.picture("WhatsApp/Media/.Statuses/s1.jpg", T);
        // The viewer takes its images from the static imagesInAlbum list, and CURRENT_IMAGE_LOC 0
        // points it at this one picture.
        ImageViewActivity.imagesInAlbum = new java.util.ArrayList<>(Arrays.asList(new Media(status)));
        File savedDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved Status");

        // The is extra controls the download item: hidden for "saved" and shown for "recent".
        ImageViewActivity saved = viewer("saved");
        assertFalse(menu(saved).findItem(R.id.item_download).isVisible());

        ImageViewActivity recent = viewer("recent");
        assertTrue(menu(recent).findItem(R.id.item_download).isVisible());
        // Download copies the picture into Saved Status under the public Pictures folder and keeps
        // the source file.
        assertTrue(shadowOf(recent).clickMenuItem(R.id.item_download));
        assertTrue(Device.idleUntil(() -> "Success FullySaved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(new File(savedDir, "s1.jpg").exists());
        assertTrue(status.exists());
    }

    private ImageViewActivity viewer(String is) {
        // Settles before returning so the toolbar menu can be read straight away.
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("CURRENT_IMAGE_LOC", 0).putExtra("FROM", true).putExtra("is", is);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        Device.settle(300);
        return activity;
    }

    private static Menu menu(ImageViewActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void backKeyClearsThePhotoSelectionThenTheAlbumSelection() throws Exception {
        // Sets up three pictures in two albums over two days, plus one video.
        Device.picture("DCIM/Camera/a.jpg", TabsTest.DAY1 + HOUR);
        Device.picture("Pictures/Trip/b.jpg", TabsTest.DAY1 + 3 * HOUR);
        Device.picture("DCIM/Camera/c.jpg", TabsTest.DAY2 + 2 * HOUR);
        Device.file("Movies/m.mp4", TabsTest.DAY2 + HOUR);
        MainActivity activity = TabsTest.start(0);
        RecyclerView photos = TabsTest.recyclerOf(activity, PhotoFragment.class);
        ((ViewHolder.TimelineMediaViewHolder) photos.findViewHolderForAdapterPosition(1)).imageView.performLongClick();
        Device.settle(50);
        assertEquals(View.VISIBLE, activity.linearToolbar.getVisibility());
        // Back clears the selection first and leaves the activity open.
        activity.onBackPressed();
        Device.settle(50);
        assertEquals(0, PhotoFragment.timelineAdapter.getSelectedCount());
        assertEquals(View.GONE, activity.linearToolbar.getVisibility());
        assertFalse(activity.isFinishing());

        // Page 2 holds the albums, and the wait lasts until the second album row has a holder,
        // which TabsTest.layout forces.
        activity.mainViewPager.setCurrentItem(2);
        Device.settle(50);
        RecyclerView albums = TabsTest.recyclerOf(activity, AlbumFragment.class);
        assertTrue(Device.idleUntil(() -> TabsTest.layout(albums).findViewHolderForAdapterPosition(1) != null, 5000));
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_in_item_album).performLongClick();
        Device.settle(50);
        assertEquals(1, AlbumFragment.adapter.getSelectedCount());
        assertEquals(View.VISIBLE, activity.linearToolbar.getVisibility());
        activity.onBackPressed();
        Device.settle(50);
        assertEquals(0, AlbumFragment.adapter.getSelectedCount());
        assertEquals(View.GONE, activity.linearToolbar.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
