package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for EasyPhotos' ImageEngine: the image loader an app gives the album. The stand-in's
 * picker is the system one, so it never calls it.
 */
public interface ImageEngine {

    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
