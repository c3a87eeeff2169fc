/*
 * Asks the system media scanner to index a batch of files so galleries can list them. Paths and
 * MIME types are paired by position, and no completion callback is passed.
 */
package com.priletec.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.List;

public class SingleMediaScanner {

    private final Context mContext;
    private final List<String> mPaths;
    private final List<String> mMimeTypes;

    public SingleMediaScanner(Context context, List<String> paths, List<String> mimeTypes) {
        mContext = context;
        mPaths = paths;
        mMimeTypes = mimeTypes;
    }

    public void scanFile() {
        MediaScannerConnection.scanFile(mContext, mPaths.toArray(new String[0]), mMimeTypes.toArray(new String[0]), null);
    }
}
