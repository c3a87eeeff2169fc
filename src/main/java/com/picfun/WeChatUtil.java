/*
 * Starts WeChat sign-in and keeps the caller's callback in a static field until onAuthResult
 * delivers the answer. onAuthResult clears that field, so each login gets at most one answer and a
 * repeated answer is dropped.
 */
package com.picfun;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatUtil {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // Kept until WXEntryActivity hands on WeChat's answer.
    private static WeChatCallback sCallback;

    public static void weChatLogin(Activity activity, WeChatCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        if (!api.isWXAppInstalled()) {
            // When WeChat is missing, the callback answers at once and is never stored.
            callback.onResult("未安装微信", "");
            return;
        }
        sCallback = callback;
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public static void onAuthResult(String msg, String data) {
        if (sCallback != null) {
            sCallback.onResult(msg, data);
            sCallback = null;
        }
    }

    public interface WeChatCallback {
        void onResult(String msg, String data);
    }
}
