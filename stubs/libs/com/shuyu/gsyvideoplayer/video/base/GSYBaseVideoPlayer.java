package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: the player view, built in code. A thumb
 * container (the cover, kept visible since no video picture is drawn here), a top bar with back
 * button and title, a start/pause button in the middle and a fullscreen button at the bottom right.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    /** 是否是全屏时创建的那份播放器 */
    protected boolean mIfCurrentIsFullscreen;
    /** 是否跟随系统的自动旋转设置（OrientationUtils 读取） */
    protected boolean mRotateWithSystem = true;

    protected FrameLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mStartButton;
    protected ImageView mFullscreenButton;

    public GSYBaseVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    /** 创建界面；子类重写时先调 super（子类字段此时还没有初始化） */
    protected void init(Context context) {
        // The views are built in code here, unlike the library, which inflates the player's views
        // from the layout named by getLayoutId.
        setBackgroundColor(Color.BLACK);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = icon(context, android.R.drawable.ic_menu_revert);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine();
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = icon(context, android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFullscreenButton = icon(context, android.R.drawable.ic_menu_zoom);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    protected ImageView icon(Context context, int res) {
        ImageView view = new ImageView(context);
        view.setImageResource(res);
        int pad = CommonUtil.dip2px(context, 8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** 设置封面，放进 thumb 容器 */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        if (view != null) {
            mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** 切换状态并更新开始按钮 */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        // Only the start icon follows the state here, unlike the library, which also shows or
        // hides its other controls for each state.
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PREPAREING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public boolean isRotateWithSystem() {
        return mRotateWithSystem;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** 开始按钮被点击 */
    protected abstract void clickStartIcon();

    /** 从头准备并播放 */
    public abstract void startPlayLogic();
}
