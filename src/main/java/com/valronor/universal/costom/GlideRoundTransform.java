/*
 * Glide transformation that centre-crops to the target size and then rounds the corners. The
 * radius is converted from dp to pixels once, at construction. equals, hashCode and
 * updateDiskCacheKey all derive from ID and the pixel radius, so Glide's caches treat instances
 * with equal radii as the same transformation.
 */
package com.valronor.universal.costom;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 圆角: centre-crop, then round the corners by the radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.valronor.universal.costom.GlideRoundTransform";

    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // The pixel radius is density times dp, truncated: 5 dp at density 2.75 gives 13.75,
        // stored as 13.
        radius = (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap rounded = TransformationUtils.roundedCorners(pool, cropped, radius);
        // The intermediate crop goes back to the pool only when it differs from both the input and
        // the returned result.
        if (cropped != toTransform && cropped != rounded) {
            pool.put(cropped);
        }
        return rounded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key includes the radius, so images rounded with different radii get separate disk
        // cache entries.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
