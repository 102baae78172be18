package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stand-in for EasyPhotos (photo picker): createAlbum returns a builder that hands on to the
 * system picker and gives the picked images back to the caller's onActivityResult as an
 * ArrayList of Photo under RESULT_PHOTOS.
 */
public class EasyPhotos {

    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /** showCamera and the image engine are not used: the system picker offers its own sources. */
    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }
}
