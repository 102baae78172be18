package com.valronor.universal.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限申请
 */
public class PermissionUtils {

    /**
     * Asks for external storage read/write when either is missing (the result comes back to the
     * activity's onRequestPermissionsResult with requestCode, WRITE first). Returns whether both are granted.
     */
    public static boolean isGrantExternalRW(Activity activity, int requestCode) {
        // Either permission missing asks for both together, so a user who granted one is asked
        // again for the pair.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, requestCode);
            // false also means a request is now open; the answer arrives later in the callback, so
            // callers must not read false as a denial.
            return false;
        }
        return true;
    }
}
