/*
 * Picks one video row to start after a RecyclerView scroll comes to rest. onScroll keeps the first
 * visible position and the visible count; onScrollStateChanged on IDLE calls playVideo, which
 * takes the first of those children whose player is shown uncut and, if that player is idle or in
 * error, posts a PlayRunnable 400 ms later on the main thread. The runnable starts playback only
 * if the player's centre then lies in [rangeTop, rangeBottom] and the network type is Wi-Fi.
 */
package com.valronor.universal.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.model.NetworkType;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * 列表自动播放: when the list comes to rest, plays the row whose player lies in the band
 * [rangeTop, rangeBottom] of the screen (on Wi-Fi only).
 */
public class ScrollCalculatorHelper {

    /**
     * Layout id looked up with findViewById inside each row to find its player.
     */
    private final int playId;
    private final int rangeTop;
    private final int rangeBottom;
    /**
     * Both start at 0, so until onScroll reports a first item other than 0, visibleCount stays 0
     * and playVideo checks no child.
     */
    private int firstVisible = 0;
    private int visibleCount = 0;
    private final Handler playHandler = new Handler(Looper.getMainLooper());
    /**
     * The one pending play task; a newer pick removes it from the handler first, so only the
     * latest resting position plays.
     */
    private PlayRunnable runnable;

    public ScrollCalculatorHelper(int playId, int rangeTop, int rangeBottom) {
        this.playId = playId;
        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
    }

    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(view);
        }
    }

    public void onScroll(RecyclerView view, int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
        // Only a change of first visible position updates both fields; a call with the same first
        // item but another count is ignored.
        if (firstVisible == firstVisibleItem) {
            return;
        }
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    private void playVideo(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Children come in layout order, so i = 0 is the topmost attached row; both bounds keep i
        // within the attached children.
        for (int i = 0; i < visibleCount && i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            View player = child == null ? null : child.findViewById(playId);
            if (!(player instanceof GSYBaseVideoPlayer)) {
                continue;
            }
            GSYBaseVideoPlayer gsyBaseVideoPlayer = (GSYBaseVideoPlayer) player;
            Rect rect = new Rect();
            gsyBaseVideoPlayer.getLocalVisibleRect(rect);
            int height = gsyBaseVideoPlayer.getHeight();
            // getLocalVisibleRect gives the visible part in the player's own coordinates, so top 0
            // and bottom equal to the height mean no edge is cut; a 400 px player with its top 50
            // px off screen gives top 50 and is skipped.
            if (rect.top == 0 && rect.bottom == height) {
                int state = gsyBaseVideoPlayer.getCurrentState();
                // A player that is already playing, paused or buffering is left alone, yet the
                // return below still ends the search, so no lower row is picked.
                if (state == GSYBaseVideoPlayer.CURRENT_STATE_NORMAL || state == GSYBaseVideoPlayer.CURRENT_STATE_ERROR) {
                    if (runnable != null) {
                        playHandler.removeCallbacks(runnable);
                    }
                    runnable = new PlayRunnable(gsyBaseVideoPlayer);
                    // The runnable reads the position again when it runs, so a player moved out of
                    // the band in these 400 ms is not started.
                    playHandler.postDelayed(runnable, 400);
                }
                return;
            }
        }
    }

    private class PlayRunnable implements Runnable {

        private final GSYBaseVideoPlayer gsyBaseVideoPlayer;

        PlayRunnable(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
            this.gsyBaseVideoPlayer = gsyBaseVideoPlayer;
        }

        @Override
        public void run() {
            int[] screenPosition = new int[2];
            gsyBaseVideoPlayer.getLocationOnScreen(screenPosition);
            // With the band [300, 900], a 400 px player whose top is at screen y 500 has centre
            // 700 and starts; with its top at 800 the centre is 1000 and it stays idle.
            int center = screenPosition[1] + gsyBaseVideoPlayer.getHeight() / 2;
            if (center >= rangeTop && center <= rangeBottom
                    && NetworkUtil.getNetworkType(gsyBaseVideoPlayer.getContext()) == NetworkType.NETWORK_WIFI) {
                gsyBaseVideoPlayer.startPlayLogic();
            }
        }
    }
}
