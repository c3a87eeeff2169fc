/*
 * Turns an image path into a content uri under the caller's FileProvider authority and passes it
 * to WallpaperManager. If that fails, it writes the file's bytes straight into the wallpaper.
 */
package com.pelvenia.stretchguy.cn.thirdparty;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SetWallpaper {

    /**
     * Opens the system's crop-and-set screen for the image. Where there is none, the wallpaper is
     * set from the file directly.
     */
    public static void setWallpaper(Context context, String path, String authority) {
        File file = new File(path);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // This call and getCropAndSetWallpaperIntent can both throw IllegalArgumentException.
            // The first throws when the file is outside the authority's roots, the second when no
            // crop activity resolves. Either case takes the setStream path.
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            Intent intent = wallpaperManager.getCropAndSetWallpaperIntent(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (IllegalArgumentException e) {
            try (FileInputStream in = new FileInputStream(file)) {
                wallpaperManager.setStream(in);
            } catch (IOException ex) {
                // Only I/O failures of the fallback are caught; they are logged and nothing
                // reaches the caller.
                Log.e("Unity", "setWallpaper failed: " + ex.getMessage());
            }
        }
    }
}
