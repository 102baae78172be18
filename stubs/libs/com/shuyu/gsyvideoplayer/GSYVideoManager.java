/*
 * In this stub every video plays through android.media.MediaPlayer: setPlayerManager and getPlayer
 * only store and return the manager. GSYVideoPlayer itself plays through the kernel chosen there.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoManager: one android.media.MediaPlayer for the whole app,
 * owned by the current player (its listener), which gets the MediaPlayer's events.
 */
public class GSYVideoManager implements GSYVideoViewBridge {

    private static GSYVideoManager videoManager;

    private IPlayerManager playerManager = new IjkPlayerManager();
    private MediaPlayer mediaPlayer;
    private GSYVideoPlayer listener;
    private boolean prepared;
    private boolean needMute;
    private int bufferPercent;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** 暂停当前播放 */
    public static void onPause() {
        instance().pause();
    }

    /** 恢复当前播放 */
    public static void onResume() {
        instance().start();
    }

    public static void releaseAllVideos() {
        instance().stop();
    }

    /**
     * 退出全屏：context 所在 Activity 里有全屏的播放器时关掉它并返回 true
     */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = CommonUtil.scanForActivity(context).findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).isIfCurrentIsFullscreen()) {
                ((GSYVideoPlayer) child).clearFullscreenLayout();
                return true;
            }
        }
        return false;
    }

    public void pause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public void start() {
        if (listener != null) {
            listener.onVideoResume(false);
        }
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** 时长（毫秒），未准备好时为 0 */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void stop() {
        if (listener != null) {
            listener.release();
        }
    }

    @Override
    public IPlayerManager getPlayer() {
        return playerManager;
    }

    /** 选择内核类型，如 new Exo2PlayerManager() */
    public void setPlayerManager(IPlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * 为 owner 打开 url：释放上一个 MediaPlayer，异步准备新的，事件交给当前 listener
     */
    public void prepare(GSYVideoPlayer owner, String url, Map<String, String> headers) throws IOException {
        releaseMediaPlayer();
        listener = owner;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) {
                listener.onPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener != null && listener.onError(mp, what, extra));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
        setNeedMute(needMute);
        mediaPlayer.setDataSource(owner.getContext(), Uri.parse(url), headers);
        mediaPlayer.prepareAsync();
    }

    /** 释放 MediaPlayer，不再有当前播放器 */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
        prepared = false;
        bufferPercent = 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getBufferedPercentage() {
        return bufferPercent;
    }

    public GSYVideoPlayer listener() {
        return listener;
    }

    /** 全屏切换时把事件交给另一个播放器 */
    public void setListener(GSYVideoPlayer listener) {
        this.listener = listener;
    }
}
