package com.drarovia.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the device gives the app in the tests and the start: the media provider, the storage
 * permissions a user grants on the dialog, files in external storage, and a main looper that runs
 * the work that Rx io threads and Glide post back to it.
 */
public final class Device {

    /** The vault folder the code names; it lies on the test machine's own disk. */
    public static final File VAULT = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault");

    private Device() {
    }

    /** Deletes the vault folder and the empty folders above it that the tests created. */
    public static void clearVault() throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(VAULT);
        for (File dir = VAULT.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
        }
    }

    /**
     * Registers the media provider and the manifest's Picasso provider (a device creates every
     * manifest provider at start, Robolectric does not), and grants the storage permissions.
     */
    public static Application setUp() {
        // FileProvider keeps its roots in a static cache; each test has a new storage folder.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.drarovia.gallery.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a real JPEG of one colour at storage()/relativePath, modified at the given time. */
    public static File picture(String relativePath, int color, long modifiedMs) throws IOException {
        File file = new File(storage(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modifiedMs);
        return file;
    }

    public static File picture(String relativePath, long modifiedMs) throws IOException {
        return picture(relativePath, Color.rgb(200, 60, 60), modifiedMs);
    }

    /** Writes a file with the given bytes (a video stand-in is any bytes with a video extension). */
    public static File file(String relativePath, long modifiedMs) throws IOException {
        File file = new File(storage(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        file.setLastModified(modifiedMs);
        return file;
    }

    /** Runs the main looper until the condition holds; false when the time ran out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The view with the given id in the list's row at position, once the list has laid it out. */
    public static android.view.View itemView(androidx.recyclerview.widget.RecyclerView list, int position, int id) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Lets posted work settle for a while. */
    public static void settle(long ms) {
        idleUntil(() -> false, ms);
    }

    /**
     * A new start of the app process: pending preference writes reach disk, the in-memory
     * preferences and singletons are dropped, and the Application initialises again.
     */
    public static void restart() throws ReflectiveOperationException {
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        Field prefsCache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        prefsCache.setAccessible(true);
        prefsCache.set(null, null);
        Field preferences = PreferenceManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }
}
