/*
 * A StandardGSYVideoPlayer subclass whose three constructors only pass their arguments to the
 * matching superclass constructors, so it can be placed in layouts or built in code.
 */
package com.valronor.universal.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 带封面的播放器: the cover comes from the builder's thumb view.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
}
