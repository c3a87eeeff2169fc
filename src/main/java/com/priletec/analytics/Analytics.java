/*
 * Fetches ReYun attribution data over HTTP and delivers the response body to one registered
 * callback. The callback field is read only when the posted task runs on the main thread. So a
 * callback set after queryReYun but before the reply still receives the body, and with none set
 * the body is dropped.
 */
package com.priletec.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.priletec.ads.KKApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Analytics {

    private static Analytics instance;
    private AdsReYunCallback reYunCallback;

    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setReYunCallback(AdsReYunCallback callback) {
        this.reYunCallback = callback;
    }

    /**
     * Runs the ReYun attribution query in the background. A successful body is handed to the
     * callback on the main thread; a failed request hands nothing.
     */
    public void queryReYun(Context context) {
        // The app key is "" when the REYUN_APPKEY meta-data is absent; ANDROID_ID identifies the
        // device in the query.
        String appKey = KKApplication.getChannelName(context, "REYUN_APPKEY");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        HttpReYun2Manager.getSingleInstance().getApi("appkey", appKey, "androidid", androidId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ads", "re_yun failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are logged with their status code and stop here.
                if (!response.isSuccessful()) {
                    Log.e("ads", "re_yun code " + response.code());
                    return;
                }
                // The body is read on OkHttp's background thread, since string() blocks and can be
                // consumed only once.
                final String body = response.body().string();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (reYunCallback != null) {
                        reYunCallback.onReYunResult(body);
                    }
                });
            }
        });
    }

    public interface AdsReYunCallback {
        void onReYunResult(String result);
    }
}
