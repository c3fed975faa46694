/*
 * Plays a video from a URL. startVideoPlay puts the URL into the intent under KEY_VIDEO_URL and
 * opens this activity with a scale-up transition out of the given view. onCreate reads the same
 * extra back, attaches playback controls and starts playback, so both sides must use the same key.
 */
package com.ixlevia.access.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixlevia.access.R;

public class VideoPlayActivity extends AppCompatActivity {
    /**
     * The extra key that the static starter writes and onCreate reads.
     */
    private static final String KEY_VIDEO_URL = "video_url";

    /**
     * Plays the video, opening the player out of the tapped view. The player shows the video's
     * own first frame, so the cover is not needed here.
     */
    public static void startVideoPlay(Activity activity, String videoUrl, String coverUrl, View from) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(KEY_VIDEO_URL, videoUrl);
        // The new window grows from a rectangle at the view's own origin with the view's full
        // width and height, so it appears to open out of the tapped view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight());
        // ActivityCompat passes the options bundle on platforms that support activity options.
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        VideoView videoView = findViewById(R.id.video_view);
        // MediaController gives the user play, pause and seek controls over the VideoView.
        videoView.setMediaController(new MediaController(this));
        // The extra must have been set by startVideoPlay.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(KEY_VIDEO_URL)));
        // Playback is asked for at once; VideoView begins playing once the stream has been
        // prepared.
        videoView.start();
    }
}
