/*
 * Robolectric tests of the picture editors: the scanner's auto-enhance screen, the crop editor and
 * the filter screen. Each runs against a JPEG written into storage. Native graphics mode gives
 * bitmaps real pixels, so the tests decode saved files and check their sizes and colours.
 * MediaScannerConnection is shadowed so that scan callbacks arrive on a separate thread. An
 * uncaught-exception handler then catches any late callback that fails after its screen is gone.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.drarovia.gallery.activities.EditorActivity;
import com.drarovia.gallery.activities.FilterActivity;
import com.drarovia.gallery.adapters.filter.ImageViewerPagerAdapter;
import com.scanlibrary.AutoEnhanceFragment;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.ScanConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorsTest.DeviceScanner.class)
public class EditorsTest {

    /** The device's media scanner: it answers each scanned path on a background thread. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        /**
         * Reports every path as scanned, with a null URI, all from one new thread. Without a
         * callback nothing happens.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                new Thread(() -> {
                    for (String path : paths) {
                        callback.onScanCompleted(path, null);
                    }
                }).start();
            }
        }
    }

    private File picture;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // A flat dark (90, 80, 70) leaves room for the enhancement to brighten. isRefresh is
        // static and is reset so that each test sees only its own save.
        picture = Device.picture("Pictures/Docs/page.jpg", Color.rgb(90, 80, 70), 1000);
        ScanConstants.isRefresh = false;
    }

    /**
     * The picture is one colour, so the centre pixel of the decoded file stands for the whole
     * image.
     */
    private static int pixel(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void autoEnhanceSavesAnEnhancedCopyBesideTheOriginalAndGoesBack() {
        Intent intent = new Intent().putExtra("path", picture.getAbsolutePath()).putExtra("isEnhance", true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // On first creation ScanActivity adds AutoEnhanceFragment for the path extra.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.scan_container) instanceof AutoEnhanceFragment);
        ImageView enhanced = activity.findViewById(R.id.enhanced_images);
        // The enhanced preview appears only after background work, so it is polled.
        assertTrue(Device.idleUntil(() -> enhanced.getDrawable() != null, 5000));

        activity.findViewById(R.id.save_copy).performClick();
        assertTrue(Device.idleUntil(activity::isFinishing, 5000));
        // Exactly one file named 13 digits, an underscore and the original name must appear. The
        // folder must then hold just the original and this copy.
        File[] copies = picture.getParentFile().listFiles((dir, name) -> name.matches("\\d{13}_page\\.jpg"));
        assertEquals(1, copies.length);
        assertTrue(ScanConstants.isRefresh);
        int before = pixel(picture);
        int after = pixel(copies[0]);
        // With ScanActivity's curve, a flat picture has luminance 81 everywhere, so low and high
        // meet and reset to 0 and 255. The middle is 81/255, about 0.318, giving gamma about
        // 0.604. Red then goes from 90 to about 136 and blue from 70 to about 117, well past the
        // 20-step margin.
        assertTrue(Color.red(after) > Color.red(before) + 20);
        assertTrue(Color.blue(after) > Color.blue(before) + 20);
        assertEquals(2, picture.getParentFile().list().length);
    }

    @Test
    public void autoEnhanceSaveTappedEarlyOrScreenLeftWhileBusyCrashesNothing() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects uncaught exceptions from every thread, including the scan
        // callback thread. It is restored in finally so that later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Intent intent = new Intent().putExtra("path", picture.getAbsolutePath());
            // Earlier work holds the shared background queue, so the enhancement waits behind it.
            CountDownLatch busy = new CountDownLatch(1);
            // AsyncTask.execute runs on the serial executor, so this blocked task keeps the first
            // screen's work waiting until busy is counted down.
            AsyncTask.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
            // Save is tapped before any enhanced picture exists, and the screen is destroyed while
            // its work is still queued. The work therefore finishes after destroy.
            ActivityController<ScanActivity> early = Robolectric.buildActivity(ScanActivity.class, intent).setup();
            early.get().findViewById(R.id.save_copy).performClick();
            early.pause().stop().destroy();
            busy.countDown();

            // The second screen saves normally and is destroyed at once, so the save and the scan
            // callback complete after it is gone. Two files in the folder show that the copy was
            // written, and the settle gives late callbacks time to throw.
            ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class, intent).setup();
            ImageView enhanced = screen.get().findViewById(R.id.enhanced_images);
            assertTrue(Device.idleUntil(() -> enhanced.getDrawable() != null, 5000));
            screen.get().findViewById(R.id.save_copy).performClick();
            screen.pause().stop().destroy();
            assertTrue(Device.idleUntil(() -> picture.getParentFile().list().length == 2, 5000));
            Device.settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The check runs after the handler is restored, and comparing against an empty list makes
        // a failure show the collected throwables.
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Builds a single-pointer event at view coordinates, stamped with the current uptime. The
     * event is recycled after dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cropDraggedByItsCornerSavesTheFramedPartBesideTheOriginal() throws Exception {
        File photo = new File(Device.storage(), "Pictures/Docs/halves.jpg");
        // A 200 by 100 JPEG that is red on the left half. The clip limits the second fill to x 100
        // to 200, which turns the right half blue.
        Bitmap halves = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(halves);
        canvas.drawColor(Color.RED);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Activity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("EDIT_URI", photo.getAbsolutePath())).setup().get();
        // 100 ms of looper time lets the crop view load and lay out the picture before its size is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View crop = activity.findViewById(R.id.crop_view);
        float width = crop.getWidth() - crop.getPaddingLeft() - crop.getPaddingRight();
        float height = crop.getHeight() - crop.getPaddingTop() - crop.getPaddingBottom();
        // The picture is fitted inside the padded area at its 2:1 ratio and centred. scale maps
        // picture pixels to view pixels, and left and top are the picture's origin in the view.
        // For example, a 300 by 300 area gives scale 1.5 and a top offset of 75 plus padding.
        float scale = Math.min(width / 200, height / 100);
        float left = crop.getPaddingLeft() + (width - 200 * scale) / 2;
        float top = crop.getPaddingTop() + (height - 100 * scale) / 2;
        // The frame starts 10% inside the picture; its top-left corner is dragged from x=20 to x=120.
        float x = left + 20 * scale, y = top + 10 * scale;
        // The drag is sent as down, two moves of 50 picture pixels each, and an up at the end
        // point.
        touch(crop, MotionEvent.ACTION_DOWN, x, y);
        touch(crop, MotionEvent.ACTION_MOVE, x + 50 * scale, y);
        touch(crop, MotionEvent.ACTION_MOVE, x + 100 * scale, y);
        touch(crop, MotionEvent.ACTION_UP, x + 100 * scale, y);

        activity.findViewById(R.id.editor_save).performClick();
        // The frame starts at 20 to 180 by 10 to 90. With its left edge dragged to 120, it spans
        // 120 to 180 by 10 to 90, which is 60 by 80 and lies wholly in the blue half. The copy is
        // named after the original with _crop added.
        File copy = new File(photo.getParentFile(), "halves_crop.jpg");
        assertTrue(copy.exists());
        Bitmap cropped = BitmapFactory.decodeFile(copy.getAbsolutePath());
        assertEquals(60, cropped.getWidth(), 1);
        assertEquals(80, cropped.getHeight(), 1);
        // Corner and centre pixels must be blue, so no red column from the left half ended up in
        // the crop.
        for (int px : new int[]{cropped.getPixel(0, 0), cropped.getPixel(30, 40), cropped.getPixel(59, 79)}) {
            assertTrue(Color.blue(px) > 200 && Color.red(px) < 60);
        }
        // The original keeps its 200-pixel width, and saving closes the editor.
        assertEquals(200, BitmapFactory.decodeFile(photo.getAbsolutePath()).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterShowsThePictureAndTheSeekBarSetsItsAlpha() {
        Activity activity = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("PATH", picture.getAbsolutePath())).setup().get();
        ViewPager pager = activity.findViewById(R.id.filter_pager);
        // The first page's view is taken from the fragment the pager adapter registered for
        // position 0.
        View page = ((ImageViewerPagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getView();
        ImageView effects = page.findViewById(R.id.effects);
        assertTrue(Device.idleUntil(() -> effects.getDrawable() != null, 5000));
        // The view is drawn once, the looper is advanced by a second so that delayed image work
        // can finish, and it is drawn again into the same bitmap. The centre pixel must then be
        // within 8 of the picture's red 90 and blue 70, which allows for JPEG loss.
        Bitmap shown = Bitmap.createBitmap(effects.getWidth(), effects.getHeight(), Bitmap.Config.ARGB_8888);
        effects.draw(new Canvas(shown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        effects.draw(new Canvas(shown));
        int px = shown.getPixel(effects.getWidth() / 2, effects.getHeight() / 2);
        assertEquals(90, Color.red(px), 8);
        assertEquals(70, Color.blue(px), 8);

        SeekBar seekBar = page.findViewById(R.id.seekbar);
        // The assertions expect alpha to equal progress divided by 10, starting fully opaque: 5
        // gives 0.5 and 0 gives 0.
        assertEquals(1f, effects.getAlpha(), 0.01f);
        seekBar.setProgress(5);
        assertEquals(0.5f, effects.getAlpha(), 0.01f);
        seekBar.setProgress(0);
        assertEquals(0f, effects.getAlpha(), 0.01f);
    }

    @Test
    public void filterPageRestoredByTheFrameworkShowsThePicture() {
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("PATH", picture.getAbsolutePath())).setup();
        // recreate destroys the activity and rebuilds it from saved state, so the page fragment is
        // restored by the framework. The image view is looked up again on each poll because the
        // old one belongs to the destroyed activity.
        controller.recreate();
        assertTrue(Device.idleUntil(() -> {
            ImageView effects = controller.get().findViewById(R.id.effects);
            return effects != null && effects.getDrawable() != null;
        }, 5000));
    }
}
