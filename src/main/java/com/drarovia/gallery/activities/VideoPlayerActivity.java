package com.drarovia.gallery.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;

import java.util.ArrayList;

/**
 * Plays videoLocations.get(currentVideoIndex) full screen. The media controller's next and
 * previous buttons step to the neighbouring video within the first maxLimit entries; entries
 * that are not videos (the album grids pass their whole list) are skipped.
 */
public class VideoPlayerActivity extends BaseActivity {

    // Set by the grids before this activity is started.
    public static int currentVideoIndex;
    public static ArrayList<Media> videoLocations;
    public static int maxLimit;

    private VideoView videoView;
    private int stopPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        hideSystemUI(true);

        videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Set before the controller is attached, so its next/previous buttons are shown.
        mediaController.setPrevNextListeners(v -> playNext(), v -> playPrevious());
        videoView.setMediaController(mediaController);

        playVideo();
    }

    private void playVideo() {
        stopPosition = 0;
        videoView.setVideoPath(videoLocations.get(currentVideoIndex).getPath());
        // Starts as soon as the video is prepared.
        videoView.start();
    }

    private void playNext() {
        for (int i = currentVideoIndex + 1; i < maxLimit; i++) {
            if (videoLocations.get(i).isVideo()) {
                currentVideoIndex = i;
                playVideo();
                return;
            }
        }
    }

    private void playPrevious() {
        for (int i = currentVideoIndex - 1; i >= 0; i--) {
            if (videoLocations.get(i).isVideo()) {
                currentVideoIndex = i;
                playVideo();
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface is recreated after a pause, so playback goes on where it stopped.
        if (stopPosition > 0) {
            videoView.seekTo(stopPosition);
            videoView.start();
        }
    }
}
