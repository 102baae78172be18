package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.PickActivity;

/**
 * Stand-in for EasyPhotos' AlbumBuilder: start opens the stand-in's PickActivity for result with
 * the caller's request code.
 */
public class AlbumBuilder {

    private final Activity mActivity;
    private int mCount = 1;

    public AlbumBuilder(Activity activity) {
        mActivity = activity;
    }

    /** Only used by the camera, which the system picker does not offer here. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        mCount = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(mActivity, PickActivity.class);
        intent.putExtra(PickActivity.EXTRA_COUNT, mCount);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
