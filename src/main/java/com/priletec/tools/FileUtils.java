/*
 * Copies a local file into MediaStore's shared Pictures or Movies collection. saveImage and
 * saveVideo only choose the collection, folder and fallback MIME type, and save does the insert
 * followed by the copy. RELATIVE_PATH places the new entry in the named public folder.
 */
package com.priletec.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static Uri saveImage(Context context, File file) {
        return save(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/png");
    }

    public static Uri saveVideo(Context context, File file) {
        return save(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4");
    }

    /**
     * Inserts the file into MediaStore under the given folder and copies its bytes in. Returns the
     * new uri, or null when the insert or the copy fails.
     */
    private static Uri save(Context context, File file, Uri collection, String folder, String defaultType) {
        // The MIME type is guessed from the extension, so "a.jpg" gives image/jpeg even though the
        // image default is png; an unknown extension falls back to the default.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : defaultType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the provider refuses the row, and then nothing is written.
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return uri;
        } catch (Exception e) {
            // A failed copy deletes the row it just made, so no empty entry stays in the album.
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
