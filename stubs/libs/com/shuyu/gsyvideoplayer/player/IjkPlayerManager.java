package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's IjkPlayerManager, the default core. There is no ijk native core
 * here (playback goes through android.media.MediaPlayer); the log level is only kept.
 */
public class IjkPlayerManager implements IPlayerManager {

    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
