/*
 * Points a VideoView at Constants.local_video_url, which must be set before this screen opens
 * because Uri.parse throws on null, and finishes the activity from the completion listener.
 */
package com.mivilio.flame.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.mivilio.flame.R;
import com.mivilio.flame.utils.Constants;

/**
 * Plays the server's video chosen by SearchActivity when nobody was found, then closes.
 */
public class LocalVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(Constants.local_video_url));
        // Finishing here is the only way the screen closes by itself; the back key can still close
        // it earlier.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.start();
    }
}
