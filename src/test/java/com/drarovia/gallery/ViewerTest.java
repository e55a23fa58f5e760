/*
 * Exercises ImageViewActivity, the full-screen pager, with Robolectric native graphics so pictures
 * really decode. Each test starts from a three-picture album a, b, c held in the static
 * ImageViewActivity.imagesInAlbum and copied into MainActivity.photoMediaList. open launches the
 * viewer at a chosen index, in normal or vault mode, and idles the main looper. shownPage and
 * shownPath find the page the user sees, favorite reads a file's favourite row, and confirm
 * presses the delete button of the latest dialog, which both the delete and the send-to-vault
 * prompts use.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarovia.gallery.activities.EditorActivity;
import com.drarovia.gallery.activities.FilterActivity;
import com.drarovia.gallery.activities.ImageViewActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.fragments.ImageViewFragment;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.scanlibrary.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Dates fall from a to c and the list keeps that order, so index 0 is a, 1 is b and 2 is
        // c.
        a = Device.picture("Pictures/Trip/a.jpg", 3000);
        b = Device.picture("Pictures/Trip/b.jpg", 2000);
        c = Device.picture("Pictures/Trip/c.jpg", 1000);
        ImageViewActivity.imagesInAlbum = new ArrayList<>();
        for (File f : new File[]{a, b, c}) {
            ImageViewActivity.imagesInAlbum.add(new Media(f));
        }
        // A separate list, so the delete test can check that removal reaches both lists.
        MainActivity.photoMediaList = new ArrayList<>(ImageViewActivity.imagesInAlbum);
    }

    @After
    public void cleanVault() throws Exception {
        Device.clearVault();
    }

    static ImageViewActivity open(int location, boolean isVault) {
        // CURRENT_IMAGE_LOC picks the start page, and isVault switches to vault mode, where
        // recover is offered and the auto button is hidden.
        Intent intent = new Intent().putExtra("CURRENT_IMAGE_LOC", location).putExtra("isVault", isVault);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // Idling for 500 ms lets the pager create and resume its pages before callers look for
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    static Fragment shownPage(ImageViewActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Neighbour pages may be resumed too; the user-visible hint singles out the current
            // one. If no page matches, the result is null and shownPath throws.
            if (f instanceof ImageViewFragment && f.getUserVisibleHint() && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    static String shownPath(ImageViewActivity activity) {
        return shownPage(activity).getArguments().getString("absolutePath");
    }

    private static FavoritePojo favorite(File f) {
        return SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(f.getAbsolutePath())).querySingle();
    }

    /**
     * Idling after the click lets the deletion or vault move, and the pager rebuild, finish before
     * the assertions run.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void opensOnChosenPageTogglesFavouriteAndFullScreen() {
        ImageViewActivity activity = open(1, false);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(b.getAbsolutePath(), shownPath(activity));
        ImageView photo = shownPage(activity).getView().findViewById(R.id.image);
        // Waits up to 5000 ms for the picture to decode and reach the ImageView.
        assertTrue(Device.idleUntil(() -> photo.getDrawable() != null, 5000));

        View favourite = activity.findViewById(R.id.img_favorite);
        // The favourite button adds and then removes a row for the shown file only, so a never
        // gets one.
        favourite.performClick();
        assertNotNull(favorite(b));
        assertNull(favorite(a));
        favourite.performClick();
        assertNull(favorite(b));

        View bar = activity.findViewById(R.id.bottom_root);
        // A tap on the picture enters full screen: the bottom bar fades to alpha 0, share stops
        // taking clicks and the favourite button is gone. A second tap undoes all three. The
        // one-second idle lets the fade run.
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getAlpha(), 0.01f);
        assertFalse(activity.findViewById(R.id.img_share).isClickable());
        assertEquals(View.GONE, favourite.getVisibility());
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, bar.getAlpha(), 0.01f);
        assertTrue(activity.findViewById(R.id.img_share).isClickable());
        assertEquals(View.VISIBLE, favourite.getVisibility());
    }

    @Test
    public void shareWallpaperAndDetailsConcernTheShownFile() {
        ImageViewActivity activity = open(1, false);
        // The shown file b.jpg as a content URI of the app's provider, which share and wallpaper
        // must both hand out instead of a file path.
        Uri content = Uri.parse("content://com.drarovia.gallery.provider/external/Pictures/Trip/b.jpg");

        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_wallpaper));
        // Wallpaper goes through a chooser started for result, which wraps an ATTACH_DATA intent.
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(content, attach.getData());
        assertEquals("image/*", attach.getType());

        // Details opens a sheet about the shown file. The size is checked against the activity's
        // own formatter, so no unit text is fixed here. The path is checked only by its end, since
        // the storage root comes from Device.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_details));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("b.jpg", ((TextView) sheet.findViewById(R.id.file_name)).getText().toString());
        assertEquals("40 X 30", ((TextView) sheet.findViewById(R.id.image_resolution)).getText().toString());
        assertEquals(ImageViewActivity.formatSize(b.length(), 2),
                ((TextView) sheet.findViewById(R.id.image_size)).getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.image_path)).getText().toString().endsWith("Pictures/Trip/b.jpg"));
    }

    @Test
    public void deleteRemovesTheFileAndRebuildsThePager() {
        // The Media object is kept so the test can check afterwards that it also left
        // MainActivity.photoMediaList.
        Media shown = ImageViewActivity.imagesInAlbum.get(1);
        ImageViewActivity activity = open(1, false);
        // Favouriting first means the delete must also remove the favourite row.
        activity.findViewById(R.id.img_favorite).performClick();
        activity.findViewById(R.id.img_delete).performClick();
        // The prompt counts one image.
        assertEquals("Delete 1 image?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_desc)).getText().toString());
        confirm();

        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        assertNull(favorite(b));
        assertEquals(2, ImageViewActivity.imagesInAlbum.size());
        assertFalse(MainActivity.photoMediaList.contains(shown));
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        // With b gone the album is [a, c] and the pager stays on index 1, which is now c.
        assertEquals(c.getAbsolutePath(), shownPath(activity));
    }

    @Test
    public void sendToVaultThenRecoverMovesTheFileAndItsRows() {
        ImageViewActivity activity = open(1, false);
        // Send to vault asks for confirmation through the same dialog as delete.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.vault));
        confirm();

        // The vault copy keeps the whole original absolute path beneath Device.VAULT, because File
        // joins an absolute child onto the parent: .../Pictures/Trip/b.jpg becomes
        // VAULT/.../Pictures/Trip/b.jpg.
        File inVault = new File(Device.VAULT, b.getAbsolutePath());
        assertTrue(inVault.exists());
        assertFalse(b.exists());
        VaultPojo row = SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq(inVault.getAbsolutePath())).querySingle();
        assertEquals(b.getAbsolutePath(), row.getFrom());
        // The album name is the parent folder of the original file.
        assertEquals("Trip", row.getAlbumName());
        assertEquals(2, ImageViewActivity.imagesInAlbum.size());
        // As with delete, index 1 now shows c.
        assertEquals(c.getAbsolutePath(), shownPath(activity));

        // Reopens the viewer in vault mode on the vaulted file alone.
        ImageViewActivity.imagesInAlbum = new ArrayList<>();
        ImageViewActivity.imagesInAlbum.add(new Media(inVault));
        ImageViewActivity vault = open(0, true);
        assertEquals(View.GONE, vault.findViewById(R.id.img_auto).getVisibility());
        // Favouriting in the vault and then recovering must leave the favourite row on b's
        // original path.
        vault.findViewById(R.id.img_favorite).performClick();
        vault.onOptionsItemSelected(new RoboMenuItem(R.id.recover));

        assertTrue(b.exists());
        assertFalse(inVault.exists());
        assertNull(SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq(inVault.getAbsolutePath())).querySingle());
        assertNotNull(favorite(b));
        // Recovering the only image empties the list and closes the viewer.
        assertTrue(ImageViewActivity.imagesInAlbum.isEmpty());
        assertTrue(vault.isFinishing());
    }

    @Test
    public void sameNamedImagesFromTwoAlbumsEachRecoverToTheirOwnFolder() throws Exception {
        // A second b.jpg in another folder, drawn blue so its bytes differ from the Trip one.
        File camera = Device.picture("DCIM/Camera/b.jpg", Color.BLUE, 4000);
        byte[] tripBytes = Files.readAllBytes(b.toPath()), cameraBytes = Files.readAllBytes(camera.toPath());
        ImageViewActivity.imagesInAlbum.add(new Media(camera));
        // The album is [a, b, c, Camera b]. Index 3 sends the Camera b.jpg first, leaving [a, b,
        // c], where index 1 is the Trip b.jpg.
        ImageViewActivity activity = open(3, false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.vault));
        confirm();
        activity.viewPager.setCurrentItem(1);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.vault));
        confirm();
        // Both files are in the vault, and their full-path vault names keep them from clashing.
        assertFalse(b.exists() || camera.exists());

        // Each row is recovered from its own vault path in a fresh vault-mode viewer.
        for (VaultPojo row : SQLite.select().from(VaultPojo.class).queryList()) {
            ImageViewActivity.imagesInAlbum = new ArrayList<>();
            ImageViewActivity.imagesInAlbum.add(new Media(new File(row.getTo())));
            open(0, true).onOptionsItemSelected(new RoboMenuItem(R.id.recover));
        }
        // Matching bytes show that each file went back to its own folder and neither overwrote the
        // other.
        assertArrayEquals(tripBytes, Files.readAllBytes(b.toPath()));
        assertArrayEquals(cameraBytes, Files.readAllBytes(camera.toPath()));
    }

    @Test
    public void recoverOfAVaultImageWithoutARowLeavesItInTheVault() throws Exception {
        // A file put into the vault by hand, with no VaultPojo row saying where it came from.
        File stray = new File(Device.VAULT, "stray.jpg");
        org.apache.commons.io.FileUtils.copyFile(a, stray);
        ImageViewActivity.imagesInAlbum = new ArrayList<>();
        ImageViewActivity.imagesInAlbum.add(new Media(stray));
        open(0, true).onOptionsItemSelected(new RoboMenuItem(R.id.recover));
        // Without a row, recover leaves both the file and the list as they were.
        assertTrue(stray.exists());
        assertEquals(1, ImageViewActivity.imagesInAlbum.size());
    }

    @Test
    public void deletingTheOnlyImageClosesTheViewer() {
        // Keeps only a.
        ImageViewActivity.imagesInAlbum.subList(1, 3).clear();
        ImageViewActivity activity = open(0, false);
        activity.findViewById(R.id.img_delete).performClick();
        confirm();
        assertFalse(a.exists());
        // Deleting the last picture finishes the viewer instead of showing an empty pager.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsOpenTheEditorsWithTheShownPath() {
        // Opens on c, so every editor must receive c's path.
        ImageViewActivity activity = open(2, false);
        String path = c.getAbsolutePath();

        // getNextStartedActivity takes the oldest unread started intent, so each click is checked
        // before the next one. Auto and the scanner menu item both open ScanActivity with the path
        // and are told apart by isEnhance: true for auto, false for the scanner.
        activity.findViewById(R.id.img_auto).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
        assertTrue(intent.getBooleanExtra("isEnhance", false));

        activity.findViewById(R.id.img_crop).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("EDIT_URI"));

        activity.findViewById(R.id.img_edit).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("PATH"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.scanner));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
        assertFalse(intent.getBooleanExtra("isEnhance", false));
    }
}
