/*
 * Tests the selection actions of MainActivity's Photos grid (select all, share, delete, copy, move
 * and vault) and album creation on the Albums page, over the fixture from TabsTest.setUp with a
 * favorite recorded for a.jpg. Cells are reached by fixed adapter positions and actions are fired
 * through the toolbar menu. Results are checked against files, the DBFlow tables, toasts, adapter
 * counts and started intents. setUp notes which directories on the vault path did not exist, so
 * cleanVault can remove the vault and those directories after each test. confirm and chooseAlbum
 * are static and package-visible, so other tests in the package can call them.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.adapters.SelectionPhotoAdapter;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.timeline.ViewHolder;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.VaultPojo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SelectionTest {

    /**
     * Vault moves put each file under this directory at the source's full absolute path.
     */
    private static final File VAULT = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault");
    // Photos grid rows: [day 2 header, c, m, day 1 header, b, a].
    private static final int C = 1, B = 4, A = 5;

    /**
     * This TabsTest instance is used only to run its setUp.
     */
    private final TabsTest tabs = new TabsTest();
    private File firstMissing;
    private MainActivity activity;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // Walks up from VAULT to its highest missing ancestor. JUnit builds a new test object for
        // each test, so firstMissing stays null unless this run finds a missing directory; if
        // VAULT already exists, nothing is recorded.
        for (File f = VAULT; f != null && !f.exists(); f = f.getParentFile()) {
            firstMissing = f;
        }
        tabs.setUp();
        a = new File(Device.storage(), "DCIM/Camera/a.jpg");
        b = new File(Device.storage(), "Pictures/Trip/b.jpg");
        c = new File(Device.storage(), "DCIM/Camera/c.jpg");
        // Marks a.jpg as a favorite, so the delete test can check that the favorite row is
        // removed.
        new FavoritePojo(a.getAbsolutePath(), 5).save();
        activity = TabsTest.start(1);
    }

    @After
    public void cleanVault() {
        org.apache.commons.io.FileUtils.deleteQuietly(VAULT);
        if (firstMissing != null) {
            // Deletes from VAULT upward and stops before firstMissing's parent, so only
            // directories that were missing before the test are removed; delete on a non-empty
            // directory just returns false.
            for (File f = VAULT; f != null && !f.equals(firstMissing.getParentFile()); f = f.getParentFile()) {
                f.delete();
            }
        }
    }

    @Test
    public void selectAllIconSelectsEveryPhotoThenClears() {
        cell(C).performLongClick();
        Device.settle(50);
        assertEquals("1", activity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.linearToolbar.getVisibility());
        MainActivity.icon.performClick();
        // Four are selected (c, m, b and a), because header rows are not counted.
        assertEquals(4, PhotoFragment.timelineAdapter.getSelectedCount());
        assertEquals("4", activity.txtTitle.getText().toString());
        MainActivity.icon.performClick();
        Device.settle(50);
        assertEquals(0, PhotoFragment.timelineAdapter.getSelectedCount());
        assertEquals(View.GONE, activity.linearToolbar.getVisibility());
    }

    @Test
    public void shareSendsOneOrSeveralSelectedStreams() {
        cell(C).performLongClick();
        // A plain click adds to an existing selection. Two items are shared as
        // ACTION_SEND_MULTIPLE with streams in the order c, b; a single item uses ACTION_SEND.
        cell(B).performClick();
        shadowOf(activity).clickMenuItem(R.id.item_share1);
        assertEquals("Please wait!", ShadowToast.getTextOfLatestToast());
        Intent send = sent(Intent.ACTION_SEND_MULTIPLE);
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList("c.jpg", "b.jpg"),
                Arrays.asList(streams.get(0).getLastPathSegment(), streams.get(1).getLastPathSegment()));
        assertEquals("image/*", send.getType());

        // Clicking b again removes it from the selection, which shows the selection survived the
        // first share and leaves only c.
        cell(B).performClick();
        shadowOf(activity).clickMenuItem(R.id.item_share1);
        assertEquals("c.jpg", ((Uri) sent(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void deleteConfirmedRemovesFileFavoriteAndCell() {
        cell(A).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete);
        confirm("Delete 1 images?");
        assertFalse(a.exists());
        // getItemsCount counts media only (3 left: c, m and b), while getItemCount also counts the
        // two day headers (5).
        assertEquals(3, PhotoFragment.timelineAdapter.getItemsCount());
        assertEquals(5, PhotoFragment.timelineAdapter.getItemCount());
        assertTrue(SQLite.select().from(FavoritePojo.class).queryList().isEmpty());
    }

    @Test
    public void copyThenMoveToAnAlbumPickedInTheSheet() {
        cell(B).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_copy_to_album);
        chooseAlbum("Camera");
        assertTrue(Device.idleUntil(() -> "Success Fully Copied".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Copy keeps b and adds a copy in Camera, so the media count goes from 4 to 5.
        assertTrue(new File(Device.storage(), "DCIM/Camera/b.jpg").exists());
        assertTrue(b.exists());
        assertTrue(Device.idleUntil(() -> PhotoFragment.timelineAdapter.getItemsCount() == 5, 5000));

        cell(C).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_move_to_album);
        chooseAlbum("Trip");
        assertTrue(Device.idleUntil(() -> "Success Fully Moved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(new File(Device.storage(), "Pictures/Trip/c.jpg").exists());
        assertFalse(c.exists());
    }

    @Test
    public void vaultConfirmedMovesFileAndRecordsIt() {
        cell(B).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_vault);
        confirm("Add 1 images to vault?");
        // The vault file sits under VAULT at b's full absolute path.
        File moved = new File(VAULT, b.getAbsolutePath());
        assertTrue(moved.exists());
        assertFalse(b.exists());
        List<VaultPojo> rows = SQLite.select().from(VaultPojo.class).queryList();
        assertEquals(1, rows.size());
        VaultPojo row = rows.get(0);
        assertEquals(Arrays.asList("Trip", b.getAbsolutePath(), moved.getAbsolutePath()),
                Arrays.asList(row.getAlbumName(), row.getFrom(), row.getTo()));
        // Only b leaves the grid, so the media count drops from 4 to 3.
        assertEquals(3, PhotoFragment.timelineAdapter.getItemsCount());
    }

    @Test
    public void createAlbumWantsANameThenCopiesThePickedPhoto() {
        // Page 2 is the Albums page, where the create-album menu item is used.
        activity.mainViewPager.setCurrentItem(2);
        Device.settle(50);
        shadowOf(activity).clickMenuItem(R.id.item_create_album);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Create with an empty name only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.create).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Best");
        ((TextView) dialog.findViewById(R.id.choose_storage)).setText(new File(Device.storage(), "Pictures") + "/");
        // With a name and the Pictures folder as the parent path in choose_storage, create opens
        // the photo picker, and the album is expected as Pictures/Best.
        dialog.findViewById(R.id.create).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.recyclerView_in_photo_fragment);
        // The picker lists the three pictures and not the video.
        assertTrue(Device.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 5000));
        TabsTest.layout(grid);
        // The name is read from the picker's static list before the click, so the later check does
        // not depend on the list order.
        String picked = SelectionPhotoAdapter.itemList.get(1).getName();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_in_item).performClick();
        picker.findViewById(R.id.currect).performClick();
        assertTrue(Device.idleUntil(() -> "Success Fully Copied".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The new folder holds only the picked file.
        assertEquals(Arrays.asList(picked), Arrays.asList(new File(Device.storage(), "Pictures/Best").list()));
        assertTrue(Device.idleUntil(() -> AlbumFragment.adapter.getItemCount() == 3, 5000));
        List<String> albums = TabsTest.albumRows(activity, AlbumFragment.class);
        Collections.sort(albums);
        // Album rows read as a name followed by a count, and they are sorted because the adapter
        // order is not under test.
        assertEquals(Arrays.asList("Best 1", "Camera 2", "Trip 1"), albums);
        activity.mainViewPager.setCurrentItem(1);
        // The Photos page then shows the copy as well, for 5 media.
        assertTrue(Device.idleUntil(() -> PhotoFragment.timelineAdapter.getItemsCount() == 5, 5000));
    }

    private View cell(int row) {
        RecyclerView grid = TabsTest.recyclerOf(activity, PhotoFragment.class);
        // The holder is cast to the media holder type, so row should be a picture position such as
        // C, B or A.
        return ((ViewHolder.TimelineMediaViewHolder) grid.findViewHolderForAdapterPosition(row)).imageView;
    }

    private Intent sent(String action) {
        // The share is expected as a chooser whose EXTRA_INTENT carries the real send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        return send;
    }

    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        // In both the delete dialog and the vault dialog, the confirm button has the id delete.
        dialog.findViewById(R.id.delete).performClick();
        Device.settle(50);
    }

    static void chooseAlbum(String name) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        TabsTest.layout(list);
        List<String> names = new ArrayList<>();
        // Names are collected row by row, so a failed search reports every album that was listed.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.album_title)).getText().toString());
            if (name.equals(names.get(i))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not in " + names);
    }
}
