/*
 * Shows what a user sees from launch onward. The optional media folder is copied into the emulated
 * storage, the launcher activity is started, and each activity the shown screen starts by itself
 * is followed in turn. Every screen is measured and drawn into a PNG under target/screens, and its
 * visible texts are printed by a depth-first walk of the view tree. The chain stops when a screen
 * starts nothing, when the next intent has no component and so targets another app, or after ten
 * screens.
 */
package com.drarovia.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start: {@code mvn -B test -Dtest=AppStart -Dmedia=DIR}. Puts DIR's files in the device's
 * storage, starts the manifest's launcher activity, follows each activity it starts, and for each
 * screen writes target/screens/NN-Name.png and prints the texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * Caps the chain, so a screen that restarts itself or two screens starting each other still
     * end the run.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = Device.setUp();
        // The property is optional. When it is absent or empty, the storage starts with no files.
        String media = System.getProperty("media");
        if (media != null && !media.isEmpty()) {
            copyMedia(new File(media).getAbsoluteFile().toPath(), Device.storage().toPath());
        }
        File screens = new File("target/screens");
        screens.mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            // The class is loaded from the intent's component name. A component that is not an
            // Activity makes asSubclass throw and fail the run.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // 1.5 seconds of looper time lets loads posted during setup reach the screen before it
            // is drawn.
            Device.settle(1500);
            File png = new File(screens, String.format("%02d-%s.png", n, type.getSimpleName()));
            draw(activity.getWindow().getDecorView(), png);
            System.out.println("== Screen " + n + ": " + type.getName() + " -> " + png);
            printTexts(activity.getWindow().getDecorView());
            // Only an activity the screen started on its own is followed. No view is clicked, so a
            // screen that waits for input ends the chain.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== Started another app: " + intent);
                intent = null;
            }
        }
    }

    private static void copyMedia(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // The relative path is converted to a string before resolving, so the source's folder
            // layout is rebuilt under the storage root even when the two paths belong to different
            // file systems.
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            // COPY_ATTRIBUTES keeps each file's modification time, so the app sees the source's
            // dates rather than the time of the copy.
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        System.out.println("== Copied " + files.size() + " files from " + from + " to " + to);
    }

    /**
     * The decor view is measured exactly to the display's pixel size and laid out at the origin
     * before drawing. With w360dp at xxhdpi (3x), the width comes to 1080 pixels.
     */
    private static void draw(View root, File png) throws IOException {
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, so only texts a user could see
        // are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
