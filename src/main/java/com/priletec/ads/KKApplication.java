/*
 * Application subclass that starts the ReYun query when the process starts. It also offers a
 * static lookup of manifest meta-data, which Analytics uses to read its app key.
 */
package com.priletec.ads;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.priletec.analytics.Analytics;

public class KKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Asks ReYun for the attribution once per start; the answer reaches the registered callback.
        Analytics.instance().queryReYun(this);
    }

    /**
     * Returns the manifest meta-data under key, or "" when there is none or the lookup fails.
     */
    public static String getChannelName(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(key) != null) {
                // String.valueOf turns a number-typed meta-data value into text, so keys written
                // as integers still come back as strings.
                return String.valueOf(applicationInfo.metaData.get(key));
            }
        } catch (Exception e) {
        }
        return "";
    }
}
