/*
 * Checks the vault album screen with Robolectric. toVault repeats the album screens' vault action:
 * it moves a picture into Device.VAULT through MediaHelper.moveMedia and saves a VaultPojo row
 * linking its album, original path and vault path. The tests then launch VaultActivity with an
 * "album" extra and read its RecyclerView adapter, options menu and started intents. The vault is
 * cleared before and after each test, so files and rows from one test do not reach the next.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.VaultActivity;
import com.drarovia.gallery.adapters.VaultItemAdapter;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.vault.VaultItem;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        Device.clearVault();
    }

    @After
    public void tearDown() throws Exception {
        Device.clearVault();
    }

    /** What the vault action of the album screens does with one file. */
    static File toVault(Application app, String relativePath) throws Exception {
        // The fixed long is the file's date, so every file moved by this helper gets the same one.
        File file = Device.picture(relativePath, 1_600_000_000_000L);
        assertTrue(MediaHelper.moveMedia(app, new Media(file), Device.VAULT.getAbsolutePath()));
        // The moved file is expected directly under Device.VAULT with its own name, and the
        // assertions look for it there.
        File inVault = new File(Device.VAULT, file.getName());
        // The row holds the parent folder name as album ("Camera" for DCIM/Camera/one.jpg), then
        // the original path, then the vault path. The screen filters by the album, and recovery
        // moves the file from the vault path back to the original.
        new VaultPojo(file.getParentFile().getName(), file.getAbsolutePath(), inVault.getAbsolutePath()).save();
        return inVault;
    }

    @Test
    public void vaultAlbumListsItsFilesAndRecoverMovesTheSelectedBack() throws Exception {
        File one = toVault(app, "DCIM/Camera/one.jpg");
        toVault(app, "Pictures/Trip/trip.jpg");
        File two = toVault(app, "DCIM/Camera/two.jpg");
        // Both Camera files are in the vault now, so the folder is empty and File.delete succeeds.
        // Recovery must then recreate DCIM/Camera, which the exists check after recover proves.
        assertTrue(new File(Device.storage(), "DCIM/Camera").delete());

        // Only rows whose album is Camera are listed, so trip.jpg stays out.
        Intent intent = new Intent(app, VaultActivity.class).putExtra("album", "Camera");
        VaultActivity activity = Robolectric.buildActivity(VaultActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        VaultItemAdapter adapter = (VaultItemAdapter) list.getAdapter();
        assertEquals(Arrays.asList("one.jpg", "two.jpg"), AlbumScreenTest.names(adapter.getMedias()));
        // Recover is hidden while nothing is selected.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.recover).isVisible());

        // A long click on the first row selects one.jpg, and settling lets the menu be rebuilt so
        // recover shows.
        Device.itemView(list, 0, R.id.imageView).performLongClick();
        Device.settle(50);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.recover).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.recover));

        File original = new File(Device.storage(), "DCIM/Camera/one.jpg");
        assertTrue(original.exists());
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertNull(SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq(one.getAbsolutePath())).querySingle());
        // Two rows remain: trip.jpg and two.jpg.
        assertEquals(2, SQLite.select().from(VaultPojo.class).queryList().size());
        assertEquals(Arrays.asList("two.jpg"), AlbumScreenTest.names(adapter.getMedias()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tapAfterAnItemIsRemovedOpensTheTappedItem() throws Exception {
        File one = toVault(app, "DCIM/Camera/one.jpg");
        toVault(app, "DCIM/Camera/two.jpg");
        toVault(app, "DCIM/Camera/three.jpg");
        Intent intent = new Intent(app, VaultActivity.class).putExtra("album", "Camera");
        VaultActivity activity = Robolectric.buildActivity(VaultActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Binding the third row first gives three.jpg a view holder at position 2 before the list
        // shrinks.
        Device.itemView(list, 2, R.id.imageView);
        ((VaultItemAdapter) list.getAdapter()).removeItem(new VaultItem(one.getAbsolutePath(),
                new File(Device.storage(), "DCIM/Camera/one.jpg").getAbsolutePath()));
        // After one.jpg is removed the list is [two, three], so position 1 is three.jpg. The
        // viewer must open at three.jpg's index, not at the position the row had before the
        // removal.
        Device.itemView(list, 1, R.id.imageView).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("three.jpg", ImageViewActivity.imagesInAlbum.get(viewer.getIntExtra("CURRENT_IMAGE_LOC", -1)).getName());
    }
}
