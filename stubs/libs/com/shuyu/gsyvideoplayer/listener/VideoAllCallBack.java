package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's VideoAllCallBack: the player's events.
 * objects[0] is the title, objects[1] the player that fired the event.
 */
public interface VideoAllCallBack {

    /**
     * Only these six events; GSYVideoPlayer's interface has many more.
     */
    void onPrepared(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
