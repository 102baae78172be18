package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoViewBridge: what a player sees of GSYVideoManager.
 */
public interface GSYVideoViewBridge {

    /** 停止并释放当前播放 */
    void stop();

    /**
     * Only stop and getPlayer in this stub; the library's bridge declares many more methods.
     */
    IPlayerManager getPlayer();
}
