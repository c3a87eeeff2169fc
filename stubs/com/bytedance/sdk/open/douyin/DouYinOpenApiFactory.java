// Stand-in for the DouYin open SDK: authorize starts the DouYin app with the request's scope and
// state, and answers false when DouYin is not installed.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }

    public static class DouYinOpenApi {
        private final Activity activity;

        DouYinOpenApi(Activity activity) {
            this.activity = activity;
        }

        public boolean authorize(Authorization.Request request) {
            try {
                activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                activity.startActivity(new Intent(Intent.ACTION_MAIN).setPackage(DOUYIN_PACKAGE)
                        .putExtra("scope", request.scope).putExtra("state", request.state));
                return true;
            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
