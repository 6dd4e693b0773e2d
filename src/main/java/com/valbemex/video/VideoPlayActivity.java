package com.valbemex.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.priveren.tcs.trulicityde.R;
import com.valbemex.common.Constant;

import java.io.File;

/**
 * Plays the video that ProgressBarActivity downloaded into the hidden folder named after app_name
 * in the external files dir, and finishes when it ends.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout_view);

        File storageDir = new File(getExternalFilesDir(null) + "/." + getResources().getString(R.string.app_name));
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(new File(storageDir, Constant.VIDEO_NAME).getPath());
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        videoView.start();
    }
}
