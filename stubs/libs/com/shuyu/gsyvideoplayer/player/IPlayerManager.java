package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's IPlayerManager: the type of the playback core in use
 * (GSYVideoManager.getPlayer()). Playback itself always goes through android.media.MediaPlayer.
 */
public interface IPlayerManager {
}
