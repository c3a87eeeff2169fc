/*
 * Opens or looks up an app-store page for a package id through the market scheme. All public
 * methods build their intent with storeIntent, so the launched intent and the queried intent
 * always match.
 */
package com.pelvenia.stretchguy.cn.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class AdChannelUtil {

    private static Intent storeIntent(String itemId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemId));
    }

    public static void openShop(Activity activity, String itemId) {
        try {
            // With no store installed, the exception is swallowed and nothing is shown.
            activity.startActivity(storeIntent(itemId));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Returns the package of the store app that would open the item's page, "" when none would.
     */
    public static String checkStore(Activity activity, String itemId) {
        List<ResolveInfo> stores = activity.getPackageManager().queryIntentActivities(storeIntent(itemId), 0);
        // When several stores match, the first entry PackageManager returns is used.
        return stores.isEmpty() ? "" : stores.get(0).activityInfo.packageName;
    }

    public static void checkStoreReview(Activity activity) {
        // Points the store at this app's own package.
        openShop(activity, activity.getPackageName());
    }
}
