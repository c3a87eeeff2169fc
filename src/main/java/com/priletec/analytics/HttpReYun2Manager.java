/*
 * Builds an unexecuted OkHttp call for an attribution query whose URL carries an app id and a
 * device id under parameter names the caller chooses. getApi goes through the lazily created
 * shared instance and builds a fresh client and request on every call; the caller must execute or
 * enqueue the returned call.
 */
package com.priletec.analytics;

import android.util.Log;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpReYun2Manager {

    /**
     * Created on the first getSingleInstance call and then reused.
     */
    private static HttpReYun2Manager instance;

    public static HttpReYun2Manager getSingleInstance()
    {
        if (instance == null)
        {
            instance = new HttpReYun2Manager();
        }

        return instance;
    }

    private HttpReYun2Manager() {

    }


    /**
     * With beforeKey "appid", AppId "a1", afterkey "deviceid" and DeviceId "d9", the query ends in
     * &appid=a1&deviceid=d9; all four values are concatenated without URL encoding.
     */
    public Call getApi(String beforeKey,String AppId, String afterkey, String DeviceId)
    {
        return getSingleInstance().createHttpApi(beforeKey,AppId,afterkey, DeviceId);
    }

    private Call createHttpApi(String beforeKey,String AppId, String afterkey,String DeviceId)
    {
        Call call = null;
        Request request = null;
        // Connection failures are retried, and connecting, reading and writing each time out after
        // 30 seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);

        // Sends the request directly, ignoring any system proxy.
        clientBuilder.proxy(Proxy.NO_PROXY);

        OkHttpClient client = null;
        try {
            String url = "https://uri6.com/tkio/attributionquery?os=android&"+
                    beforeKey+"="+AppId+"&"+
                    afterkey+"="+ DeviceId;


            // Logs the full URL, device id included, at error level under the tag "ads".
            Log.e("ads","re_yun url ==="+url);

            Request.Builder requestBuilder;
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            request = requestBuilder.build();

            client = clientBuilder.build();
            call = client.newCall(request);

        } catch (Exception e) {
            e.printStackTrace();
            client = clientBuilder.build();
            call = client.newCall(request);
        }

        return call;
    }


}
