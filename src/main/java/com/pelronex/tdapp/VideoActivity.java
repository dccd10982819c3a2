/*
 * Plays the stream given by the intent through StreamsViewTask.startVideo, which returns a
 * progress dialog. On a playback error it dismisses that dialog, reports the error for the URL and
 * closes the activity.
 */
package com.pelronex.tdapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelronex.tdapp.task.StreamsViewTask;

/**
 * Plays a stream full screen: the URL is the intent's data, the title its
 * "VideoActivity.Args.TITLE" extra.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setTitle(getIntent().getStringExtra("VideoActivity.Args.TITLE"));

        final String url = getIntent().getDataString();
        VideoView videoView = (VideoView) findViewById(R.id.live_video);
        final ProgressDialog dialog = StreamsViewTask.startVideo(this, videoView, url, false);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                dialog.dismiss();
                StreamsViewTask.showVideoError(VideoActivity.this, url);
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own on top of the one just reported.
                return true;
            }
        });
    }
}
