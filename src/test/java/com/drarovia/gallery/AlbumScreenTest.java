/*
 * Robolectric tests of the album screens, driven the way a user would drive them. Each test starts
 * from four pictures written into the device's storage, three in DCIM/Camera and one in
 * Pictures/Trip, and lets MainActivity group them into its static album lists. It then opens an
 * album and works through list rows, option menu items and dialogs. The helpers select rows with a
 * long press followed by taps, pick a target album from the chooser sheet and turn adapter
 * contents into file names. Work that finishes later on the main looper is awaited with
 * Device.idleUntil, so those assertions poll rather than read once.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.AlbumActivity;
import com.drarovia.gallery.activities.AlbumSingleActivity;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;
import com.drarovia.gallery.adapters.MediaAdapter;
import com.drarovia.gallery.data.Album;
import com.drarovia.gallery.fragments.SingleMediaFragment;
import com.drarovia.gallery.vault.VaultPojo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {

    /**
     * Base modification time in milliseconds. The pictures are spaced whole hours from it, so
     * their date order is fixed: b at T+3h, c at T+2h, a at T+1h, and the Trip picture at T.
     */
    private static final long T = 1_600_000_000_000L;
    private static final long HOUR = 3600_000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Providers and storage permissions are set up before any picture is written or queried.
        // The vault folder lies outside the per-test storage, so anything an earlier run left
        // there is removed first.
        app = Device.setUp();
        Device.clearVault();
        Device.picture("DCIM/Camera/a.jpg", T + HOUR);
        Device.picture("DCIM/Camera/b.jpg", T + 3 * HOUR);
        Device.picture("DCIM/Camera/c.jpg", T + 2 * HOUR);
        Device.picture("Pictures/Trip/t.jpg", T);
        // displayAlbums fills the static MainActivity.mainAlbums. Waiting for exactly two entries,
        // Camera and Trip, guarantees that openCamera can find the Camera album.
        MainActivity.displayAlbums(app);
        assertTrue(Device.idleUntil(() -> MainActivity.mainAlbums.size() == 2, 5000));
    }

    @After
    public void tearDown() throws Exception {
        // The vault is not reset with the per-test storage, so it is cleared again after each
        // test.
        Device.clearVault();
    }

    @Test
    public void albumShowsItsPicturesAndCopiesAndMovesToTheChosenAlbum() {
        AlbumActivity activity = openCamera();
        MediaAdapter adapter = adapter(activity);
        // Newest first: b, c, a follow from the modification times T+3h, T+2h and T+1h set in
        // setUp.
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), names(adapter.getMedia()));
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        // Position 0 is b.jpg. A copy leaves it in both folders, which the two file checks below
        // confirm.
        select(activity, 0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.copy_to_album));
        chooseAlbum("COPY TO ALBUM", "Trip");
        assertTrue(Device.idleUntil(() -> "Success Fully Copied".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(new File(Device.storage(), "Pictures/Trip/b.jpg").exists());
        assertTrue(new File(Device.storage(), "DCIM/Camera/b.jpg").exists());

        // After a copy the Camera list still has three items. The next selection must wait until
        // selection mode has ended, because select taps instead of long pressing while the adapter
        // is selecting.
        assertTrue(Device.idleUntil(() -> adapter.getItemCount() == 3 && !adapter.selecting(), 5000));
        // Position 1 is c.jpg. A move leaves it only in Trip and drops it from the Camera list, so
        // b then a remain.
        select(activity, 1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.move_to_album));
        chooseAlbum("MOVE TO ALBUM", "Trip");
        assertTrue(Device.idleUntil(() -> "Success Fully Moved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(new File(Device.storage(), "Pictures/Trip/c.jpg").exists());
        assertFalse(new File(Device.storage(), "DCIM/Camera/c.jpg").exists());
        assertTrue(Device.idleUntil(() -> names(adapter.getMedia()).equals(Arrays.asList("b.jpg", "a.jpg")), 5000));
    }

    @Test
    public void albumDeletesSendsToVaultAndShares() throws Exception {
        AlbumActivity activity = openCamera();
        MediaAdapter adapter = adapter(activity);

        // Position 2 is a.jpg, the oldest. The confirmation text reports how many items are
        // selected.
        select(activity, 2);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 images?", ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        dialog.findViewById(R.id.delete).performClick();
        // The file is checked right after the click without waiting, so the deletion has happened
        // by the time performClick returns. Only the list refresh is polled.
        assertFalse(new File(Device.storage(), "DCIM/Camera/a.jpg").exists());
        assertTrue(Device.idleUntil(() -> names(adapter.getMedia()).equals(Arrays.asList("b.jpg", "c.jpg")), 5000));

        select(activity, 1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.vault));
        // The vault path is the source's full absolute path placed under VAULT, so the source's
        // folder layout is kept inside the vault. The database row is expected to record the album
        // name, the source path and this vault path.
        File inVault = new File(Device.VAULT, new File(Device.storage(), "DCIM/Camera/c.jpg").getAbsolutePath());
        assertTrue(inVault.exists());
        assertFalse(new File(Device.storage(), "DCIM/Camera/c.jpg").exists());
        List<VaultPojo> rows = SQLite.select().from(VaultPojo.class).queryList();
        assertEquals(1, rows.size());
        assertEquals("Camera", rows.get(0).getAlbumName());
        assertEquals(new File(Device.storage(), "DCIM/Camera/c.jpg").getAbsolutePath(), rows.get(0).getFrom());
        assertEquals(inVault.getAbsolutePath(), rows.get(0).getTo());
        assertTrue(Device.idleUntil(() -> names(adapter.getMedia()).equals(Arrays.asList("b.jpg")), 5000));

        // d.jpg gets the oldest time T, so reloading the album gives b then d. Selecting both and
        // sharing must produce a chooser that wraps one ACTION_SEND_MULTIPLE carrying two stream
        // URIs in list order.
        Device.picture("DCIM/Camera/d.jpg", T);
        activity.getMedia(AlbumActivity.album);
        Device.idleUntil(() -> adapter.getItemCount() == 2, 5000);
        select(activity, 0);
        select(activity, 1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().endsWith("b.jpg") && streams.get(1).toString().endsWith("d.jpg"));
    }

    @Test
    public void videoAlbumListsItsVideosAndTapOpensThePlayer() throws Exception {
        // Two video files under Movies, m2 newer than m1, make a single video album whose list is
        // expected newest first.
        Device.file("Movies/m1.mp4", T + HOUR);
        Device.file("Movies/m2.mp4", T + 2 * HOUR);
        MainActivity.displayVideoAlbums(app);
        assertTrue(Device.idleUntil(() -> MainActivity.mainVideoAlbums.size() == 1, 5000));
        // The album is handed over through a static field, and the folder name and caller
        // character through extras. This mirrors openCamera, but with 'v' for videos.
        AlbumSingleActivity.album = MainActivity.mainVideoAlbums.get(0);
        Intent intent = new Intent(app, AlbumSingleActivity.class).putExtra("FOLDER_NAME", "Movies").putExtra("WHO_CALLED", 'v');
        AlbumSingleActivity activity = Robolectric.buildActivity(AlbumSingleActivity.class, intent).setup().get();
        // The fragment is found by tag only after the looper has run, so the test polls before
        // casting it.
        assertTrue(Device.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT") != null, 5000));
        SingleMediaFragment fragment = (SingleMediaFragment) activity.getFragmentManager().findFragmentByTag("ALBUM_FRAGMENT");
        assertTrue(Device.idleUntil(() -> fragment.mediaAdapter != null && fragment.mediaAdapter.getItemCount() == 2, 5000));
        assertEquals(Arrays.asList("m2.mp4", "m1.mp4"), names(fragment.mediaAdapter.getMedia()));
        assertEquals("Movies", activity.txtTitle.getText().toString());

        // The field is cleared first, so the assertion below shows that the tap filled it and not
        // a leftover from another test.
        VideoPlayerActivity.videoLocations = null;
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Tapping row 1 (m1.mp4) is expected to start VideoPlayerActivity at index 1 of 2, with
        // the whole list in display order.
        item(list, 1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, VideoPlayerActivity.currentVideoIndex);
        assertEquals(2, VideoPlayerActivity.maxLimit);
        assertEquals(Arrays.asList("m2.mp4", "m1.mp4"), names(VideoPlayerActivity.videoLocations));
    }

    @Test
    public void tapAfterAPictureIsAddedAboveOpensTheTappedPicture() throws Exception {
        AlbumActivity activity = openCamera();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Row 2 is laid out while the list is still b, c, a. A newer n.jpg is then added at the
        // top, making n, b, c, a. Position 2 now holds c.jpg, and the viewer must open at c's
        // index in imagesInAlbum, not at the picture bound to the row before the insert.
        item(list, 2);
        adapter(activity).add(new Media(Device.picture("DCIM/Camera/n.jpg", T + 4 * HOUR)));
        item(list, 2).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("c.jpg", ImageViewActivity.imagesInAlbum.get(viewer.getIntExtra("CURRENT_IMAGE_LOC", -1)).getName());
    }

    /**
     * Points the static AlbumActivity.album at the Camera album from setUp, then builds the
     * activity with the folder name and 'p' as caller. It waits until all three pictures are in
     * the adapter. If no Camera album exists, the field keeps its old value and the wait fails.
     */
    private AlbumActivity openCamera() {
        for (Album album : MainActivity.mainAlbums) {
            if (album.getName().equals("Camera")) {
                AlbumActivity.album = album;
            }
        }
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("FOLDER_NAME", "Camera").putExtra("WHO_CALLED", 'p');
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        assertTrue(Device.idleUntil(() -> adapter(activity).getItemCount() == 3, 5000));
        return activity;
    }

    private static MediaAdapter adapter(AlbumActivity activity) {
        // The adapter reference that tests hold onto is the list's live adapter, so later polls
        // see changes made after the call.
        return (MediaAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Long press starts the selection, a tap adds to it. */
    private static void select(AlbumActivity activity, int position) {
        MediaAdapter adapter = adapter(activity);
        android.view.View view = item(activity.findViewById(R.id.recycler_view), position);
        // The adapter's selection state decides the gesture. A second select in a row relies on
        // the first long press having switched selection mode on.
        if (adapter.selecting()) {
            view.performClick();
        } else {
            view.performLongClick();
        }
        // A short settle runs the selection change and anything it posted to the looper before the
        // next step.
        Device.settle(50);
    }

    private static android.view.View item(RecyclerView list, int position) {
        // Waits up to three seconds for the row at that position to be laid out, then returns the
        // image view inside it that the tests click.
        return Device.itemView(list, position, R.id.imageView_in_item);
    }

    /**
     * Checks the sheet's title, waits for both album rows, clicks the row whose title matches and
     * asserts that the click closed the sheet. If no row matches, nothing is clicked and the last
     * assertion fails.
     */
    private static void chooseAlbum(String title, String name) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) sheet.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView albums = sheet.findViewById(R.id.recycler_view);
        assertTrue(Device.idleUntil(() -> albums.getChildCount() == 2, 3000));
        for (int i = 0; i < albums.getChildCount(); i++) {
            android.view.View row = albums.getChildAt(i);
            if (((TextView) row.findViewById(R.id.album_title)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        assertFalse(sheet.isShowing());
    }

    /**
     * Turns media into file names so that order can be compared against a plain list. It is also
     * used for VideoPlayerActivity.videoLocations.
     */
    static List<String> names(List<Media> media) {
        List<String> names = new ArrayList<>();
        for (Media item : media) {
            names.add(item.getName());
        }
        return names;
    }
}
