package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity to landscape or portrait,
 * by click or by the orientation sensor (while enabled, and with the system's auto-rotate on when
 * the player rotates with the system). After a click the sensor waits until the device is held
 * the same way.
 */
public class OrientationUtils {

    private final Activity mActivity;
    private final GSYBaseVideoPlayer mVideoPlayer;
    private final OrientationEventListener mOrientationEventListener;
    private boolean mEnable = true;
    private boolean mClick;
    private boolean mIsLand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer gsyVideoPlayer) {
        mActivity = activity;
        mVideoPlayer = gsyVideoPlayer;
        mOrientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                resolveBySensor(rotation);
            }
        };
        mOrientationEventListener.enable();
    }

    private void resolveBySensor(int rotation) {
        if (!mEnable || rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (mVideoPlayer.isRotateWithSystem() && Settings.System.getInt(mActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
            return;
        }
        boolean port = rotation <= 20 || rotation >= 340;
        boolean land = (rotation >= 70 && rotation <= 110) || (rotation >= 250 && rotation <= 290);
        if (mClick) {
            if (mIsLand ? land : port) {
                mClick = false;
            }
        } else if (port && mIsLand) {
            setLand(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (land && !mIsLand) {
            setLand(true, rotation >= 250 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    private void setLand(boolean land, int orientation) {
        mIsLand = land;
        mActivity.setRequestedOrientation(orientation);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /** 点击切换横竖屏 */
    public void resolveByClick() {
        mClick = true;
        setLand(!mIsLand, mIsLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** 回到竖屏 */
    public void backToProtVideo() {
        if (mIsLand) {
            mClick = true;
            setLand(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        mOrientationEventListener.disable();
    }
}
