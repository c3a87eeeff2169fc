/*
 * Sends an image, text or both to another app with a system send intent, driven by a small JSON
 * request. startShare reads the request and uses isAppExist to refuse a target that is not
 * installed. It takes the image's uri from mSharePath when the file was put into the album
 * earlier, and otherwise from the app's FileProvider authority. The outcome goes back only through
 * ShareCallBack, not as a return value.
 */
package com.pelvenia.stretchguy.cn.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareUtil {

    // File path to album uri, filled by saveToAlbum so a saved image is shared from the album.
    public static Map<String, String> mSharePath = new HashMap<>();

    public static boolean isAppExist(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only NameNotFoundException counts as
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares the JSON's image (path) and text, to the named app (package) or through a chooser.
     * Answers code 0 once sent, or code 1 with a message when nothing was sent.
     */
    public static void startShare(Context context, String json, ShareCallBack callBack) {
        try {
            JSONObject object = new JSONObject(json);
            // optString gives "" for a missing key, so each of the three fields is optional.
            String path = object.optString("path");
            String text = object.optString("text");
            String packageName = object.optString("package");
            // This check runs before any intent is built, so a missing target app never opens a
            // chooser.
            if (!TextUtils.isEmpty(packageName) && !isAppExist(context, packageName)) {
                callBack.onResult(1, "未安装该应用");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (TextUtils.isEmpty(path)) {
                intent.setType("text/plain");
            } else {
                // A path already in the album is shared by its MediaStore uri. Any other file must
                // lie under a root of this FileProvider authority, or getUriForFile throws and the
                // catch answers failure.
                Uri uri = mSharePath.containsKey(path) ? Uri.parse(mSharePath.get(path))
                        : FileProvider.getUriForFile(context, "com.pelvenia.stretchguy.cn.fileprovider", new File(path));
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content uri for this send.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (TextUtils.isEmpty(packageName)) {
                context.startActivity(Intent.createChooser(intent, "分享到"));
            } else {
                intent.setPackage(packageName);
                context.startActivity(intent);
            }
            callBack.onResult(0, "");
        } catch (Exception e) {
            callBack.onResult(1, "分享失败");
        }
    }

    public interface ShareCallBack {
        void onResult(int code, String msg);
    }
}
