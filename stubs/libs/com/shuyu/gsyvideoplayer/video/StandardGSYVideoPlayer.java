package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the standard player, adding the lock
 * button shown in fullscreen (when needLockFull) that hides the other controls.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    protected ImageView mLockScreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected LockClickListener mLockClickListener;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mLockScreen = icon(context, android.R.drawable.ic_lock_lock);
        mLockScreen.setVisibility(GONE);
        mLockScreen.setAlpha(0.5f);
        mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            int controls = mLockCurScreen ? GONE : VISIBLE;
            mStartButton.setVisibility(controls);
            mFullscreenButton.setVisibility(controls);
            mBackButton.setVisibility(controls);
            // The lock state shows only as this icon's alpha here, unlike the library, which swaps
            // between its own lock and unlock images.
            mLockScreen.setAlpha(mLockCurScreen ? 1f : 0.5f);
            if (mLockClickListener != null) {
                mLockClickListener.onClick(v, mLockCurScreen);
            }
        });
        addView(mLockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    @Override
    protected void cloneParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        super.cloneParams(from, to);
        StandardGSYVideoPlayer st = (StandardGSYVideoPlayer) to;
        st.mNeedLockFull = ((StandardGSYVideoPlayer) from).mNeedLockFull;
        st.mLockClickListener = ((StandardGSYVideoPlayer) from).mLockClickListener;
        st.mLockScreen.setVisibility(st.mIfCurrentIsFullscreen && st.mNeedLockFull ? VISIBLE : GONE);
    }
}
