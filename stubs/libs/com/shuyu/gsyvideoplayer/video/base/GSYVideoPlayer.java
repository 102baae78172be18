package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoPlayer: playback through GSYVideoManager's
 * android.media.MediaPlayer (sound only, no picture), the callbacks, and fullscreen as a copy of
 * the runtime class put into the activity's content view.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected boolean mStartAfterPrepared = true;
    /** 准备中被暂停：准备好后不开始 */
    protected boolean mPauseBeforePrepared;
    /** 全屏时锁定横屏 */
    protected boolean mLockLand;
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;

    /** 原播放器上：全屏的那份；全屏那份上：原播放器 */
    protected GSYVideoPlayer mFullPlayer;
    protected GSYVideoPlayer mOriginPlayer;
    private boolean mHideActionBar;
    private boolean mHideStatusBar;
    private int mOrientationBeforeFull;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING || !isOwner() || mGSYVideoProgressListener == null) {
                return;
            }
            MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
            int position = mp.getCurrentPosition();
            int duration = mp.getDuration();
            mGSYVideoProgressListener.onProgress(duration > 0 ? (int) (position * 100L / duration) : 0,
                    GSYVideoManager.instance().getBufferedPercentage(), position, duration);
            postDelayed(this, 300);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /** 换了地址时放掉正在播的旧地址（列表里复用的播放器） */
    public void setUp(String url, String title) {
        if (isOwner() && !TextUtils.equals(url, mUrl)) {
            release();
        }
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    private boolean isOwner() {
        return GSYVideoManager.instance().listener() == this;
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        removeCallbacks(mProgressTick);
        if (state == CURRENT_STATE_PLAYING && mGSYVideoProgressListener != null) {
            post(mProgressTick);
        }
    }

    @Override
    public void startPlayLogic() {
        if (mFullPlayer != null) {
            mFullPlayer.startPlayLogic();
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        // 同一时间只有一个播放器在播：先放掉上一个
        GSYVideoPlayer last = GSYVideoManager.instance().listener();
        if (last != null && last != this) {
            last.release();
        }
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            GSYVideoManager.instance().prepare(this, mUrl, mMapHeadData);
        } catch (IOException e) {
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mStartAfterPrepared && !mPauseBeforePrepared) {
            mp.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
        return true;
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && isOwner()) {
            GSYVideoManager.instance().getMediaPlayer().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
    }

    /** seek：MediaPlayer 暂停后停在原位置，这里不需要再 seek */
    public void onVideoResume(boolean seek) {
        // The seek argument is ignored here, unlike the library, where true seeks back to the
        // position saved at pause before starting again.
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && isOwner()) {
            GSYVideoManager.instance().getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        if (isOwner()) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** 全屏时是全屏的那份，否则是自己 */
    public GSYVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    /**
     * 全屏：用 (Context, Boolean) 构造运行时类的一份，复制参数和状态，铺满 Activity 的 content view
     *
     * @param actionBar 是否隐藏 actionBar
     * @param statusBar 是否隐藏 statusBar
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        cloneParams(this, full);
        // Nothing here gives the fullscreen copy an OrientationUtils of its own, unlike the
        // library, which creates one for the copy so that it can follow the sensor while
        // fullscreen.
        full.mOriginPlayer = this;
        full.mHideActionBar = actionBar;
        full.mHideStatusBar = statusBar;
        full.mOrientationBeforeFull = activity.getRequestedOrientation();
        full.mBackButton.setOnClickListener(v -> full.clearFullscreenLayout());
        full.mFullscreenButton.setOnClickListener(v -> full.clearFullscreenLayout());
        mFullPlayer = full;
        if (isOwner()) {
            GSYVideoManager.instance().setListener(full);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        full.showBars(activity, false);
        if (mLockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /** 在全屏的那份上调用：移除自己，状态交回原播放器 */
    public void clearFullscreenLayout() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        GSYVideoPlayer origin = mOriginPlayer;
        ((ViewGroup) getParent()).removeView(this);
        showBars(activity, true);
        if (mLockLand) {
            activity.setRequestedOrientation(mOrientationBeforeFull);
        }
        origin.mFullPlayer = null;
        if (isOwner()) {
            GSYVideoManager.instance().setListener(origin);
        }
        cloneParams(this, origin);
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (origin.mVideoAllCallBack != null) {
            origin.mVideoAllCallBack.onQuitFullscreen(origin.mUrl, origin.mTitle, origin);
        }
    }

    private void showBars(Activity activity, boolean show) {
        if (mHideStatusBar) {
            if (show) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (mHideActionBar && bar != null) {
            if (show) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /** 旋转到横屏时进入全屏，回到竖屏时退出全屏 */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        // The orientationUtils argument goes unused here, unlike the library, which calls
        // setEnable(true) on it whenever the new orientation is not landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mFullPlayer == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (mFullPlayer != null) {
            mFullPlayer.clearFullscreenLayout();
        }
    }

    /** 全屏切换时复制参数和状态；子类有自己的参数（如封面地址）时重写并调 super */
    protected void cloneParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mTitleTextView.setText(from.mTitle);
        to.mMapHeadData = from.mMapHeadData;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mGSYVideoProgressListener = from.mGSYVideoProgressListener;
        to.mStartAfterPrepared = from.mStartAfterPrepared;
        to.mPauseBeforePrepared = from.mPauseBeforePrepared;
        to.mLockLand = from.mLockLand;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.setStateAndUi(from.mCurrentState);
    }
}
