/*
 * Tests MediaHelper.moveMedia and CustomProgressDialog.copyMoveFiles on real files that the Device
 * helper creates on Robolectric's storage. setUp makes a picture a.jpg and a file b.mp4 in
 * DCIM/Camera before each test. The run helper starts copyMoveFiles from a fresh Activity and
 * waits for its callback, so each check sees the files only after the whole batch has finished.
 */
package com.drarovia.gallery.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.drarovia.gallery.Device;
import com.drarovia.gallery.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {

    private Application app;
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        // @Before runs before every test, so each one starts with a and b present in DCIM/Camera.
        app = Device.setUp();
        a = Device.picture("DCIM/Camera/a.jpg", 1_600_000_000_000L);
        b = Device.file("DCIM/Camera/b.mp4", 1_600_000_000_000L);
    }

    @Test
    public void moveMediaPutsTheFileInTheTargetFolderOrReportsFailure() throws Exception {
        // The bytes are read before the move, so the moved file can be compared against them once
        // the source is gone.
        byte[] bytes = Files.readAllBytes(a.toPath());
        File target = new File(Device.storage(), "Pictures/New");
        // The target is passed as an absolute path, and the moved file keeps its own name, a.jpg.
        assertTrue(MediaHelper.moveMedia(app, new Media(a), target.getAbsolutePath()));
        assertFalse(a.exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(target, "a.jpg").toPath()));

        // The same Media no longer has a source file, so the second move reports failure and
        // leaves the first copy in place.
        assertFalse(MediaHelper.moveMedia(app, new Media(a), target.getAbsolutePath()));
        assertTrue(new File(target, "a.jpg").exists());
    }

    @Test
    public void copyKeepsSourcesMoveRemovesThemCallbackOnMainThread() {
        File copies = new File(Device.storage(), "Copies");
        // A copy (move false) reports true and leaves both source files in place.
        assertEquals(true, run(copies, Arrays.asList(a, b), false));
        assertTrue(a.exists() && b.exists());
        assertTrue(new File(copies, "a.jpg").exists() && new File(copies, "b.mp4").exists());

        File moved = new File(Device.storage(), "Moved");
        // The same two sources, still present after the copy, are now moved, which removes them.
        assertEquals(true, run(moved, Arrays.asList(a, b), true));
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(moved, "a.jpg").exists() && new File(moved, "b.mp4").exists());
    }

    @Test
    public void aFailedFileMakesTheResultFalseWithoutStoppingTheOthers() throws Exception {
        File c = Device.picture("DCIM/Camera/c.jpg", 1_600_000_000_000L);
        File other = new File(Device.storage(), "Other");
        // gone.jpg is never created; it sits between a and c, yet both are still moved, so one
        // failure only turns the overall result to false.
        assertEquals(false, run(other, Arrays.asList(a, new File(Device.storage(), "gone.jpg"), c), true));
        assertTrue(new File(other, "a.jpg").exists() && new File(other, "c.jpg").exists());
        assertFalse(a.exists() || c.exists());
        // A list holding only a missing file also gives false in copy mode.
        assertEquals(false, run(new File(Device.storage(), "Copy2"), Arrays.asList(new File(Device.storage(), "gone.jpg")), false));
    }

    /** Runs copyMoveFiles and returns the callback's result; fails if it came off the main thread. */
    private Boolean run(File destDir, List<File> files, boolean move) {
        // Each run builds and sets up its own Activity for copyMoveFiles to use.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the result; null means the callback has not
        // run yet.
        Boolean[] result = {null};
        CustomProgressDialog.copyMoveFiles(activity, destDir, files, move, success -> {
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            result[0] = success;
        });
        // Fails the test if no result arrives before Device.idleUntil gives up at its limit of
        // 5000.
        assertTrue(Device.idleUntil(() -> result[0] != null, 5000));
        return result[0];
    }
}
