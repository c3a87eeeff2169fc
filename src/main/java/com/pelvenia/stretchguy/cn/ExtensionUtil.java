/*
 * Copies a file into the shared media album through FileUtils and reports where it went, choosing
 * video or image storage from the file's ending.
 */
package com.pelvenia.stretchguy.cn;

import android.content.Context;
import android.net.Uri;

import com.priletec.tools.FileUtils;

import java.io.File;

public class ExtensionUtil {

    /**
     * Puts the file into the album, as a video for .mp4 and as an image otherwise. Returns the album
     * uri, or "" when it could not be saved.
     */
    public static String insert2Album(Context context, String path) {
        File file = new File(path);
        // Case is ignored, so a name ending in ".MP4" also goes to the video collection.
        Uri uri = path.toLowerCase().endsWith(".mp4") ? FileUtils.saveVideo(context, file) : FileUtils.saveImage(context, file);
        return uri != null ? uri.toString() : "";
    }
}
