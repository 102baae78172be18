/*
 * Plays one local video. Its path and title come from intent extras and are passed to a player
 * through an option builder, then playback starts at once. An OrientationUtils tied to the player
 * handles rotation when the fullscreen button is pressed. The back handling and the pause, resume
 * and destroy callbacks forward each lifecycle step to the player, so the video stops, continues
 * and releases along with the activity.
 */
package com.valronor.universal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 本地视频播放: plays the cached file LOCAL_VIDEO_PATH with its title LOCAL_VIDEO_TITLE. No network
 * is needed, so it is a plain AppCompatActivity like the cached list that opens it.
 */
public class SimplePlayer extends AppCompatActivity {

    StandardGSYVideoPlayer simplePlayer;
    private OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_player);
        simplePlayer = findViewById(R.id.simple_player);
        // Created before the fullscreen listener so that the listener and onBackPressed can both
        // use the same instance.
        orientationUtils = new OrientationUtils(this, simplePlayer);
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(getIntent().getStringExtra(ConfigURL.LOCAL_VIDEO_PATH))
                .setCacheWithPlay(false)
                .setVideoTitle(getIntent().getStringExtra(ConfigURL.LOCAL_VIDEO_TITLE))
                .build(simplePlayer);
        // First rotates through OrientationUtils, then opens the player in window fullscreen with
        // the action bar and status bar flags both true.
        simplePlayer.getFullscreenButton().setOnClickListener(v -> {
            orientationUtils.resolveByClick();
            simplePlayer.startWindowFullscreen(SimplePlayer.this, true, true);
        });
        // The player's own back button follows the same path as the system back key.
        simplePlayer.getBackButton().setOnClickListener(v -> onBackPressed());
        simplePlayer.startPlayLogic();
    }

    @Override
    public void onBackPressed() {
        // Rotation returns to portrait first. If the player was in window fullscreen,
        // backFromWindowFull only leaves fullscreen and the activity stays open; otherwise the
        // activity closes.
        orientationUtils.backToProtVideo();
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Takes the current player, which may be the fullscreen one, so the player actually on
        // screen is the one that pauses.
        simplePlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the current player with false passed to onVideoResume.
        simplePlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens after super.onDestroy, followed by removal of the orientation listener.
        simplePlayer.getCurrentPlayer().release();
        orientationUtils.releaseListener();
    }
}
