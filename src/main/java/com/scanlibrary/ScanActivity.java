package com.scanlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the scanner's AutoEnhanceFragment for the picture whose absolute path comes in the
 * "path" extra, and does the enhancement it asks for.
 */
public class ScanActivity extends AppCompatActivity implements IScanner {

    // Share of the darkest and of the brightest pixels that are clipped to black and white.
    private static final double CLIP = 0.01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
        if (savedInstanceState == null) {
            // AutoEnhanceFragment is a platform fragment, so it goes through getFragmentManager.
            getFragmentManager().beginTransaction()
                    .add(R.id.scan_container, AutoEnhanceFragment.newInstance(getIntent().getStringExtra("path")))
                    .commit();
        }
    }

    /**
     * Automatic contrast and brightness: the luminance levels are stretched so that the darkest
     * and brightest 1% of the pixels become black and white, and a picture whose middle tone is
     * dark is lifted with a gamma curve towards mid grey. The same curve is applied to red,
     * green and blue, so hues stay as they are. Returns a new bitmap; the argument is untouched.
     */
    public Bitmap getMagicColorBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] histogram = new int[256];
        for (int pixel : pixels) {
            histogram[luminance(pixel)]++;
        }

        int clip = (int) (pixels.length * CLIP);
        int low = 0;
        int sum = 0;
        while (low < 255 && sum + histogram[low] <= clip) {
            sum += histogram[low];
            low++;
        }
        int high = 255;
        sum = 0;
        while (high > 0 && sum + histogram[high] <= clip) {
            sum += histogram[high];
            high--;
        }
        if (high <= low) {
            // A single flat tone: nothing to stretch.
            low = 0;
            high = 255;
        }

        int median = 0;
        sum = histogram[0];
        while (median < 255 && sum < pixels.length / 2) {
            median++;
            sum += histogram[median];
        }
        double middle = Math.min(0.95, Math.max(0.05, (median - low) / (double) (high - low)));
        // Only brightens (gamma below 1); bright pictures such as paper keep their white.
        double gamma = Math.min(1.0, Math.max(0.6, Math.log(0.5) / Math.log(middle)));

        int[] curve = new int[256];
        for (int value = 0; value < 256; value++) {
            double level = Math.min(1.0, Math.max(0.0, (value - low) / (double) (high - low)));
            curve[value] = (int) Math.round(Math.pow(level, gamma) * 255);
        }

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            pixels[i] = Color.argb(Color.alpha(pixel),
                    curve[Color.red(pixel)], curve[Color.green(pixel)], curve[Color.blue(pixel)]);
        }

        Bitmap enhanced = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        enhanced.setPixels(pixels, 0, width, 0, 0, width, height);
        return enhanced;
    }

    private static int luminance(int pixel) {
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }
}
