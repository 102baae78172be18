/*
 * Extends the standard player so that a Glide-loaded image serves as its thumbnail view.
 * loadCoverImage keeps the URL and placeholder resource in fields, and cloneParams uses them to
 * rebuild the same cover on the player that the library copies parameters into.
 */
package com.valronor.universal.costom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * 音频播放器: plays the stream while a still cover stays in view.
 */
public class AudioSampleVideo extends StandardGSYVideoPlayer {

    private String mCoverUrl;
    private int mDefaultRes;

    public AudioSampleVideo(Context context) {
        super(context);
    }

    public AudioSampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioSampleVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Each call replaces the thumbnail with a new centre-cropped ImageView; res shows while
     * loading and again if the load fails.
     */
    public void loadCoverImage(String url, int res) {
        mCoverUrl = url;
        mDefaultRes = res;
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setThumbImageView(cover);
        // Using the application context keeps the request from being tied to the lifecycle of this
        // view's host.
        Glide.with(getContext().getApplicationContext()).load(url).placeholder(res).error(res).into(cover);
    }

    @Override
    protected void cloneParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        super.cloneParams(from, to);
        // Both players are cast to AudioSampleVideo, so any other player type throws
        // ClassCastException here.
        AudioSampleVideo source = (AudioSampleVideo) from;
        ((AudioSampleVideo) to).loadCoverImage(source.mCoverUrl, source.mDefaultRes);
    }
}
