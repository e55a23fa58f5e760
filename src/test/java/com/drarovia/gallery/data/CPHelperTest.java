/*
 * Checks the CPHelper queries behind the media and album lists, using a fixed set of files whose
 * dates are one hour apart. Each query returns an RxJava stream, which the tests collect with
 * toList().blockingGet(). The files include an excluded Private folder with a subfolder and a
 * video, plus a Privateer folder whose name only starts with Private. Together they show that
 * exclusion covers a folder and its subfolders but not a sibling with a longer name.
 */
package com.drarovia.gallery.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drarovia.gallery.Device;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPHelperTest {

    /**
     * One hour in milliseconds. T is a base time in milliseconds from which every file date is
     * offset.
     */
    private static final long HOUR = 3600_000L;
    private static final long T = 1_600_000_000_000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // Dates in hours after T: a 1, f 2, c 3, m 4, b 5, d 6, e 7, v 8. That ranking sets every
        // expected order below.
        Device.picture("DCIM/Camera/a.jpg", T + HOUR);
        Device.picture("DCIM/Camera/b.jpg", T + 5 * HOUR);
        Device.picture("Pictures/Trip/c.jpg", T + 3 * HOUR);
        Device.file("Movies/m.mp4", T + 4 * HOUR);
        Device.picture("Private/d.jpg", T + 6 * HOUR);
        Device.picture("Private/Sub/e.jpg", T + 7 * HOUR);
        Device.file("Private/v.mp4", T + 8 * HOUR);
        Device.picture("Privateer/f.jpg", T + 2 * HOUR);
    }

    @Test
    public void allMediaComeNewestFirstWithVideos() {
        List<Media> media = CPHelper.getAllMediaFromMediaStore(app, SortingMode.DATE, SortingOrder.DESCENDING)
                .toList().blockingGet();
        assertEquals(Arrays.asList("v.mp4", "e.jpg", "d.jpg", "b.jpg", "m.mp4", "c.jpg", "f.jpg", "a.jpg"), names(media));
        // b.jpg is fourth newest, and its date is T plus five hours in milliseconds.
        assertEquals(T + 5 * HOUR, media.get(3).getDateModified());
        assertEquals(true, media.get(0).isVideo());
    }

    @Test
    public void albumsLeaveOutExcludedFolderAndItsSubfoldersAndListOnlyTheirOwnMedia() {
        String privateFolder = new File(Device.storage(), "Private").getAbsolutePath();
        HandlingAlbums settings = HandlingAlbums.getInstance(app);
        // Marks Private as excluded by writing a row straight into the albums table.
        settings.getWritableDatabase().execSQL("INSERT INTO albums (path, excluded) VALUES (?, 1)", new Object[]{privateFolder});
        ArrayList<String> excluded = settings.getExcludedFolders(app);
        assertEquals(Arrays.asList(privateFolder), excluded);

        List<Album> albums = CPHelper.getAlbums(app, excluded, SortingMode.DATE, SortingOrder.DESCENDING).toList().blockingGet();
        // Albums rank by their newest item: Camera (b, 5 h), Trip (c, 3 h), Privateer (f, 2 h).
        // Private and Private/Sub are dropped, and Movies is absent because it holds only a video.
        assertEquals(Arrays.asList("Camera", "Trip", "Privateer"), albumNames(albums));
        Album camera = albums.get(0);
        assertEquals(new File(Device.storage(), "DCIM/Camera").getAbsolutePath(), camera.getPath());
        assertEquals(2, camera.getCount());
        // The cover is the newest picture, and the album's media come newest first.
        assertEquals("b.jpg", camera.getCover().getName());
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(CPHelper.getMedia(app, camera).toList().blockingGet()));

        List<Album> videoAlbums = CPHelper.getVideoAlbum(app, excluded, SortingMode.DATE, SortingOrder.DESCENDING)
                .toList().blockingGet();
        // With Private excluded, v.mp4 is hidden and Movies is the only video album.
        assertEquals(Arrays.asList("Movies"), albumNames(videoAlbums));
        assertEquals(Arrays.asList("m.mp4"), names(CPHelper.getVideoMedia(app, videoAlbums.get(0)).toList().blockingGet()));

        List<Album> all = CPHelper.getVideoAlbum(app, new ArrayList<>(), SortingMode.DATE, SortingOrder.DESCENDING)
                .toList().blockingGet();
        // Without exclusions Private comes first, because v.mp4 (8 h) is newer than m.mp4 (4 h).
        assertEquals(Arrays.asList("Private", "Movies"), albumNames(all));
    }

    private static List<String> names(List<Media> media) {
        List<String> names = new ArrayList<>();
        for (Media item : media) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> albumNames(List<Album> albums) {
        List<String> names = new ArrayList<>();
        for (Album album : albums) {
            names.add(album.getName());
        }
        return names;
    }
}
