package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for GSYVideoPlayer's CommonUtil: screen size and unit helpers.
 */
public class CommonUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 从 Context 找到所在的 Activity（全屏时放进它的 content view） */
    public static Activity scanForActivity(Context context) {
        // A null context, or one that is neither an Activity nor a ContextWrapper, throws here,
        // unlike the library, whose scanForActivity returns null for these.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
