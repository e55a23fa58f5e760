package zzscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drarovia.gallery.Media;
import com.drarovia.gallery.activities.EditorActivity;
import com.drarovia.gallery.activities.FilterActivity;
import com.drarovia.gallery.activities.VideoPlayerActivity;
import com.drarovia.gallery.security.PassCodeView;
import com.drarovia.gallery.security.Pattern.PatternLockView;
import com.drarovia.gallery.security.Pattern.listener.PatternLockViewListener;
import com.drarovia.gallery.security.Pattern.utils.PatternLockUtils;
import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratchTest {

    private static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void pattern() {
        Context c = RuntimeEnvironment.getApplication();
        PatternLockView v = new PatternLockView(c);
        v.setDotCount(3);
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 300);
        final List<String> log = new ArrayList<>();
        v.addPatternLockListener(new PatternLockViewListener() {
            public void onStarted() { log.add("start"); }
            public void onProgress(List<PatternLockView.Dot> p) { log.add("p" + PatternLockUtils.patternToString(v, p)); }
            public void onComplete(List<PatternLockView.Dot> p) { log.add("c" + PatternLockUtils.patternToString(v, p)); v.clearPattern(); }
            public void onCleared() { log.add("clr"); }
        });
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 250, 50));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 250, 250));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 250, 250));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PATTERN " + log);
        assertTrue(log.contains("c01258"));
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
    }

    @Test
    public void passcode() {
        Context c = RuntimeEnvironment.getApplication();
        PassCodeView v = new PassCodeView(c);
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 500);
        final List<String> log = new ArrayList<>();
        v.setOnTextChangeListener(log::add);
        // keypad from y=100, cell 100x100: "1" at (50,150), "2" (150,150), "0" (150,450), DEL (250,450)
        float[][] taps = {{50,150},{150,150},{250,150},{150,450},{50,250}, {250,450}};
        for (float[] t : taps) {
            v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, t[0], t[1]));
            v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, t[0], t[1]));
        }
        v.setError(true);
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 350));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 350));
        System.out.println("PASSCODE " + log);
        assertEquals("[1, 12, 123, 1230, 123, 7]", log.toString());
        Bitmap b = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
    }

    private File picture(String name) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File f = new File(c.getExternalFilesDir(null), name);
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.rgb(100 + x / 8, 110, 120 + y / 4));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        return f;
    }

    @Test
    public void editor() throws Exception {
        File f = picture("pic.jpg");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("EDIT_URI", f.getAbsolutePath());
        ActivityController<EditorActivity> ac = Robolectric.buildActivity(EditorActivity.class, i).setup().visible();
        EditorActivity a = ac.get();
        shadowOf(Looper.getMainLooper()).idle();
        View crop = a.findViewById(com.drarovia.gallery.R.id.crop_view);
        System.out.println("CROPVIEW " + crop.getWidth() + "x" + crop.getHeight());
        a.findViewById(com.drarovia.gallery.R.id.editor_save).performClick();
        File out = new File(f.getParentFile(), "pic_crop.jpg");
        assertTrue(out.exists());
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(out.getAbsolutePath(), o);
        System.out.println("CROP " + o.outWidth + "x" + o.outHeight);
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanAndFilterAndVideo() throws Exception {
        File f = picture("scan.jpg");
        Context c = RuntimeEnvironment.getApplication();
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, new Intent(c, ScanActivity.class).putExtra("path", f.getAbsolutePath()).putExtra("isEnhance", true)).setup().get();
        Bitmap low = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 10; y++) low.setPixel(x, y, Color.rgb(100 + x * 5, 100 + x * 5, 100 + x * 5));
        Bitmap out = s.getMagicColorBitmap(low);
        System.out.println("MAGIC " + Integer.toHexString(out.getPixel(0, 0)) + " " + Integer.toHexString(out.getPixel(9, 0)) + " " + Integer.toHexString(out.getPixel(5, 0)));
        for (int k = 0; k < 100; k++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        assertNotNull(s.getFragmentManager().findFragmentById(com.drarovia.gallery.R.id.scan_container));

        FilterActivity fa = Robolectric.buildActivity(FilterActivity.class, new Intent(c, FilterActivity.class).putExtra("PATH", f.getAbsolutePath())).setup().get();
        assertEquals(1, fa.getSupportFragmentManager().getFragments().size());

        ArrayList<Media> list = new ArrayList<>();
        list.add(new Media(f));
        File v1 = new File(f.getParentFile(), "a.mp4"); v1.createNewFile();
        File v2 = new File(f.getParentFile(), "b.mp4"); v2.createNewFile();
        list.add(new Media(v1)); list.add(new Media(f)); list.add(new Media(v2));
        VideoPlayerActivity.videoLocations = list; VideoPlayerActivity.currentVideoIndex = 1; VideoPlayerActivity.maxLimit = list.size();
        VideoPlayerActivity va = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        android.widget.VideoView vv = va.findViewById(com.drarovia.gallery.R.id.video_view);
        System.out.println("VIDEO " + shadowOf(vv).getVideoPath());
    }
}
