/*
 * Plays the video whose URI arrives in the video_path extra, with standard media controls. A
 * spinner shows until the player is prepared, and the screen closes when playback completes.
 */
package com.galnefen.kindergarten.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.view.ReMesureVideoView;

public class PlayVideoActivity extends ActivityBase {

    private ReMesureVideoView mVideoView;
    private MediaController mMediaController;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paly_video);
        mMediaController = new MediaController(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mVideoView = (ReMesureVideoView) findViewById(R.id.video_view);

        mProgressBar.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(mMediaController);
        String path = getIntent().getStringExtra("video_path");
        // A missing extra becomes an empty URI string, because Uri.parse(null) would throw.
        mVideoView.setVideoURI(Uri.parse(path == null ? "" : path));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the controls are shown and the loading spinner is hidden.
                mMediaController.show();
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishing on completion returns to the previous screen.
                finish();
            }
        });
        // VideoView remembers this start request and begins playback only after preparation, so
        // calling it before onPrepared is allowed.
        mVideoView.start();
    }
}
