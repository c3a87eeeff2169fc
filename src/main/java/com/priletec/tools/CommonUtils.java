/*
 * Checks one runtime permission and, from an Activity, requests it with request code 1. The user's
 * answer arrives later in that Activity's onRequestPermissionsResult.
 */
package com.priletec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    /**
     * True when the permission is granted. Otherwise an Activity asks for it, and false is returned
     * so that the caller tries again later.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A context that is not an Activity can't show the request dialog, so it just gets false.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{permission}, 1);
        }
        return false;
    }
}
