/*
 * Exercises actions on MainActivity's four tabs under Robolectric on a 360x640 dp screen. Each
 * test starts from TabsTest's four media files plus three more in DCIM/Clips and Download/Memes,
 * three favourites, and an activity whose tabs have all finished loading. Tests switch pages with
 * showTab, find album rows by their label text, select by a long click and then clicks, and
 * confirm dialogs through SelectionTest. The cases cover deleting picture and video albums, the
 * video tab's check icons, the camera flow, moving, vaulting and deleting favourites, and
 * overlapping photo loads.
 */
package com.drarovia.gallery;

import static com.drarovia.gallery.TabsTest.DAY2;
import static com.drarovia.gallery.TabsTest.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.FavoriteFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.timeline.ViewHolder;
import com.drarovia.gallery.vault.FavoritePojo;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TabActionsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * a, b, c and m come from TabsTest's fixture; d and v are the Memes folder's picture and
     * video.
     */
    private File a, b, c, m, d, v;

    @Before
    public void setUp() throws Exception {
        Device.clearVault();
        // Reuses TabsTest's fixture: static tab state is reset and a.jpg, b.jpg, c.jpg and m.mp4
        // are created.
        new TabsTest().setUp();
        Device.file("DCIM/Clips/n.mp4", DAY2);
        d = Device.picture("Download/Memes/d.jpg", DAY2 + 4 * HOUR);
        v = Device.file("Download/Memes/v.mp4", DAY2 + 5 * HOUR);
        a = new File(Device.storage(), "DCIM/Camera/a.jpg");
        b = new File(Device.storage(), "Pictures/Trip/b.jpg");
        c = new File(Device.storage(), "DCIM/Camera/c.jpg");
        m = new File(Device.storage(), "Movies/m.mp4");
        // The favourite times make a the newest favourite, then b, then c; favorite() picks the
        // newest one left.
        new FavoritePojo(a.getAbsolutePath(), DAY2 + 3 * HOUR).save();
        new FavoritePojo(b.getAbsolutePath(), DAY2 + 2 * HOUR).save();
        new FavoritePojo(c.getAbsolutePath(), DAY2 + HOUR).save();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Expected counts: seven media files in the photo timeline; picture albums Camera, Trip
        // and Memes; video albums Movies, Clips and Memes; three favourites; three main albums.
        // All tabs load in the background, hence up to 20 s.
        assertTrue(Device.idleUntil(() -> PhotoFragment.timelineAdapter.getItemsCount() == 7
                && AlbumFragment.adapter.getItemCount() == 3 && VideoFragment.adapter.getItemCount() == 3
                && FavoriteFragment.timelineAdapter.getItemsCount() == 3 && MainActivity.mainAlbums.size() == 3, 20_000));
        Device.settle(200);
    }

    @After
    public void tearDown() throws Exception {
        Device.clearVault();
    }

    @Test
    public void deletingTwoAlbumsDeletesTheirPicturesAndLeavesTheOthersOnce() {
        // Page 2 is the Albums tab.
        showTab(2, () -> AlbumFragment.adapter.getItemCount() == 3);
        // The long click starts selection with Trip and the click adds Memes, so the dialog counts
        // 2.
        album(AlbumFragment.class, "Trip").performLongClick();
        album(AlbumFragment.class, "Memes").performClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        SelectionTest.confirm("Delete 2 album?");
        // Deleting Trip removes b and deleting Memes removes d. Camera keeps a and c and is left
        // as the only row, "Camera 2". The wait and settle only pace the test; the assertions
        // below decide.
        Device.idleUntil(() -> !b.exists() && !d.exists() && AlbumFragment.adapter.getItemCount() == 1, 5000);
        Device.settle(300);
        assertFalse(b.exists() || d.exists());
        assertTrue(a.exists() && c.exists());
        assertEquals(Arrays.asList("Camera 2"), albums(AlbumFragment.class));
    }

    @Test
    public void endingSelectionHidesVideoChecksAndDeletingTwoVideoAlbumsLeavesTheOthersOnce() {
        // Page 3 is the Videos tab.
        showTab(3, () -> VideoFragment.adapter.getItemCount() == 3);
        album(VideoFragment.class, "Movies").performLongClick();
        album(VideoFragment.class, "Clips").performLongClick();
        album(VideoFragment.class, "Clips").performLongClick();
        Device.settle(50);
        // After the repeated long click on Clips, both Clips and the never-selected Memes show a
        // check icon, so the icon marks selection mode, not only selected rows.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(check("Clips"), check("Memes")));
        // Back ends selection and hides the icons again.
        activity.onBackPressed();
        assertFalse(VideoFragment.adapter.selecting());
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(check("Movies"), check("Clips")));

        album(VideoFragment.class, "Movies").performLongClick();
        album(VideoFragment.class, "Memes").performClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        SelectionTest.confirm("Delete 2 albums?");
        // Movies holds m and the Memes video album holds v. Deleting them must leave d, the
        // picture in the same Memes folder, and n in Clips.
        Device.idleUntil(() -> !m.exists() && !v.exists() && VideoFragment.adapter.getItemCount() == 1, 5000);
        Device.settle(300);
        assertFalse(m.exists() || v.exists());
        assertTrue(d.exists());
        assertTrue(new File(Device.storage(), "DCIM/Clips/n.mp4").exists());
        assertEquals(Arrays.asList("Clips 1"), albums(VideoFragment.class));
        // Only Clips remains and selection has ended, so its icon is hidden.
        assertEquals(View.GONE, check("Clips"));
        // The photo timeline drops from 7 to 5 items because m and v are gone.
        showTab(1, () -> PhotoFragment.timelineAdapter.getItemsCount() == 5);
    }

    @Test
    public void tapAfterAVideoAlbumAboveIsRemovedChecksTheTappedAlbum() {
        showTab(3, () -> VideoFragment.adapter.getItemCount() == 3);
        List<String> rows = albums(VideoFragment.class);
        // Labels read "name count", so the name is the part before the space.
        String second = rows.get(1).split(" ")[0], third = rows.get(2).split(" ")[0];
        album(VideoFragment.class, third).performLongClick();
        Device.settle(50);
        // Removing the top row shifts the others up by one. The tap that follows must act on the
        // album tapped, not on whatever sat at its old position.
        VideoFragment.adapter.removeAlbum(VideoFragment.adapter.get(0));
        album(VideoFragment.class, second).performClick();
        Device.settle(50);
        // The tapped album shows the same check drawable as the one already selected;
        // getConstantState compares the drawables' shared state, not the instances.
        assertEquals(checkIcon(third).getConstantState(), checkIcon(second).getConstantState());
    }

    @Test
    public void cameraWritesANewFileThatIsScannedOrToastsOnCancelAndFailure() throws Exception {
        // On a device the public Pictures folder lies in external storage; Robolectric puts it apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Device.storage().toPath());
        // The camera item starts an image-capture intent whose EXTRA_OUTPUT is a URI from the
        // app's content provider. The file behind it is in Pictures/Hello Camera under storage,
        // named IMG_, eight digits, an underscore, six digits, .jpg, and does not exist until
        // something writes it.
        shadowOf(activity).clickMenuItem(R.id.item_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.drarovia.gallery.provider", out.getScheme() + "://" + out.getAuthority());
        File shot = new File(Device.storage(), "Pictures/Hello Camera/" + out.getLastPathSegment());
        assertTrue(shot.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertFalse(shot.exists());

        // The activity is paused and stopped as when the camera app is in front, then a JPEG is
        // written through the content URI, which creates the file.
        controller.pause().stop();
        try (OutputStream stream = activity.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        assertTrue(shot.exists());
        // RESULT_OK hands exactly that path to the media scanner; after resuming, the timeline
        // reaches 8 items, the seven fixtures plus the shot.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Collections.singleton(shot.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        controller.restart().resume();
        assertTrue(Device.idleUntil(() -> PhotoFragment.timelineAdapter.getItemsCount() == 8, 5000));

        // A cancel and any other result code each give their own toast; RESULT_FIRST_USER is
        // treated as a failure.
        assertEquals("User cancelled image capture", answer(Activity.RESULT_CANCELED));
        assertEquals("Sorry! Failed to capture image", answer(Activity.RESULT_FIRST_USER));
    }

    @Test
    public void favoritesMoveToAnAlbumGoToTheVaultOrAreDeleted() {
        // Page 0 is the Favourites tab.
        showTab(0, () -> FavoriteFragment.timelineAdapter.getItemsCount() == 3);
        // Selects a, the newest favourite.
        favorite().performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_move_to_album);
        SelectionTest.chooseAlbum("Trip");
        File moved = new File(Device.storage(), "Pictures/Trip/a.jpg");
        // Moving a into Trip drops its favourite row, leaving b then c.
        assertTrue(Device.idleUntil(() -> moved.exists() && !a.exists()
                && FavoriteFragment.timelineAdapter.getItemsCount() == 2, 5000));
        assertEquals(Arrays.asList(b.getAbsolutePath(), c.getAbsolutePath()), favoritePaths());

        favorite().performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_vault);
        SelectionTest.confirm("Add 1 images to vault?");
        // The vault copy lies at b's absolute path under the vault folder. Its row records Trip as
        // the album, the original path and the vault path.
        File vaulted = new File(Device.VAULT, b.getAbsolutePath());
        assertTrue(vaulted.exists());
        assertFalse(b.exists());
        List<VaultPojo> rows = SQLite.select().from(VaultPojo.class).queryList();
        assertEquals(1, rows.size());
        VaultPojo row = rows.get(0);
        assertEquals(Arrays.asList("Trip", b.getAbsolutePath(), vaulted.getAbsolutePath()),
                Arrays.asList(row.getAlbumName(), row.getFrom(), row.getTo()));
        assertEquals(Arrays.asList(c.getAbsolutePath()), favoritePaths());
        assertEquals(1, FavoriteFragment.timelineAdapter.getItemsCount());

        // Deletes c: the file is gone at once, while the tab's count is polled because the adapter
        // updates later.
        favorite().performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        SelectionTest.confirm("Delete 1 images?");
        assertFalse(c.exists());
        assertEquals(Collections.emptyList(), favoritePaths());
        assertTrue(Device.idleUntil(() -> FavoriteFragment.timelineAdapter.getItemsCount() == 0, 5000));
    }

    @Test
    public void overlappingPhotoLoadsListEachPhotoOnce() {
        // isRefresh is raised before moving to the Albums tab, and the wait lasts until it is
        // cleared; the timeline must then still count 7, not a doubled list.
        PhotoFragment.isRefresh = true;
        showTab(2, () -> !PhotoFragment.isRefresh);
        Device.settle(300);
        assertEquals(7, PhotoFragment.timelineAdapter.getItemsCount());

        // A pause, a resume and a return to Photos must also leave exactly 7.
        controller.pause().resume();
        showTab(1, () -> PhotoFragment.timelineAdapter.getItemsCount() >= 7);
        Device.settle(300);
        assertEquals(7, PhotoFragment.timelineAdapter.getItemsCount());
    }

    /**
     * Opens the camera and answers the capture at once with the given result code, then returns
     * the toast that follows.
     */
    private String answer(int result) {
        shadowOf(activity).clickMenuItem(R.id.item_camera);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), result, null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Shows the page and fails unless the condition holds within 5 s.
     */
    private void showTab(int page, java.util.function.BooleanSupplier loaded) {
        activity.mainViewPager.setCurrentItem(page);
        Device.settle(200);
        assertTrue(Device.idleUntil(loaded, 5000));
    }

    /** The newest favourite's cell (the first row is the day header). */
    private View favorite() {
        RecyclerView grid = TabsTest.recyclerOf(activity, FavoriteFragment.class);
        return ((ViewHolder.TimelineMediaViewHolder) grid.findViewHolderForAdapterPosition(1)).imageView;
    }

    /**
     * Reads every favourite row's file path in the order the query returns them.
     */
    private static List<String> favoritePaths() {
        List<String> paths = new ArrayList<>();
        for (FavoritePojo row : SQLite.select().from(FavoritePojo.class).queryList()) {
            paths.add(row.getFilePath());
        }
        return paths;
    }

    private List<String> albums(Class<? extends Fragment> tab) {
        return TabsTest.albumRows(activity, tab);
    }

    /**
     * Matches a label that begins with the name and a space, so a name that is only a prefix of
     * another does not match; on failure all row labels are listed.
     */
    private View albumCell(Class<? extends Fragment> tab, String name) {
        RecyclerView grid = TabsTest.recyclerOf(activity, tab);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (TabsTest.albumRow(grid, i).startsWith(name + " ")) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name + " not in " + albums(tab));
    }

    private View album(Class<? extends Fragment> tab, String name) {
        // The clickable part of an album cell is its image.
        return albumCell(tab, name).findViewById(R.id.imageView_in_item_album);
    }

    private android.graphics.drawable.Drawable checkIcon(String videoAlbum) {
        return ((android.widget.ImageView) albumCell(VideoFragment.class, videoAlbum).findViewById(R.id.icon)).getDrawable();
    }

    /**
     * Visibility of the video album's check icon.
     */
    private int check(String videoAlbum) {
        return albumCell(VideoFragment.class, videoAlbum).findViewById(R.id.icon).getVisibility();
    }
}
