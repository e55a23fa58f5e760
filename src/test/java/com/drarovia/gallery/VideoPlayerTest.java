/*
 * Drives VideoPlayerActivity through the static fields it reads when it starts: the album list,
 * the index to play and maxLimit. The album puts a picture between videos. The test clicks the
 * MediaController's framework next and prev buttons to show that stepping skips the picture, stops
 * at the first video, and does not pass index 2 when maxLimit is 3.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drarovia.gallery.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsTheChosenVideoAndStepsOverPicturesWithinMaxLimit() throws Exception {
        Device.setUp();
        File v1 = Device.file("Movies/Trip/v1.mp4", 4000);
        File photo = Device.picture("Movies/Trip/p.jpg", 3000);
        File v2 = Device.file("Movies/Trip/v2.mp4", 2000);
        File v3 = Device.file("Movies/Trip/v3.mp4", 1000);
        ArrayList<Media> album = new ArrayList<>();
        for (File f : new File[]{v1, photo, v2, v3}) {
            album.add(new Media(f));
        }
        // These statics must be set before buildActivity, since the video path is already chosen
        // once setup returns.
        VideoPlayerActivity.videoLocations = album;
        VideoPlayerActivity.currentVideoIndex = 2;
        VideoPlayerActivity.maxLimit = 3;

        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(v2.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The video view shows its controller over itself once the video is ready.
        MediaController controller = ReflectionHelpers.getField(videoView, "mMediaController");
        // Setting the anchor makes MediaController build its layout, which holds the next and prev
        // buttons clicked below.
        controller.setAnchorView(videoView);
        Resources res = Resources.getSystem();
        // These framework ids are not public in android.R.id, so they are looked up by name.
        int next = res.getIdentifier("next", "id", "android");
        int prev = res.getIdentifier("prev", "id", "android");

        // Trace over [v1, photo, v2, v3] starting at index 2: next stays on v2; prev skips the
        // picture to v1; prev again stays on v1; next skips the picture back to v2.
        controller.findViewById(next).performClick();
        assertEquals(v2.getAbsolutePath(), video.getVideoPath());
        controller.findViewById(prev).performClick();
        assertEquals(v1.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        controller.findViewById(prev).performClick();
        assertEquals(v1.getAbsolutePath(), video.getVideoPath());
        controller.findViewById(next).performClick();
        assertEquals(v2.getAbsolutePath(), video.getVideoPath());
        assertEquals(2, VideoPlayerActivity.currentVideoIndex);
    }
}
