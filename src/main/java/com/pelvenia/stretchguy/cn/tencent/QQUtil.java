/*
 * Wraps the Tencent QQ SDK for two actions. Signing in turns the SDK's three outcomes into a
 * single QQLogInListener call. Joining a group opens a link through whatever app handles its
 * scheme.
 */
package com.pelvenia.stretchguy.cn.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQUtil {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public static void qqLoginIn(Activity activity, QQLogInListener listener) {
        Tencent.createInstance(APP_ID, activity.getApplicationContext()).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Success passes the literal "success" and the openid from the response JSON. An
                // error passes the SDK code as text, and a cancel passes "cancel"; both give an
                // empty openid.
                listener.onLoginResult("success", "", ((JSONObject) response).optString("openid"));
            }

            @Override
            public void onError(UiError error) {
                listener.onLoginResult(String.valueOf(error.errorCode), error.errorMessage, "");
            }

            @Override
            public void onCancel() {
                listener.onLoginResult("cancel", "", "");
            }
        });
    }

    /**
     * Opens QQ's join page for the group key. Returns false when no app takes the link.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        // The key is appended as given after the fixed link, so it always lands last in the url.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
