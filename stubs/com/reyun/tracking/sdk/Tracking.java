// Stand-in for the ReYun tracking SDK: exitSdk only logs under tag "Tracking".
package com.reyun.tracking.sdk;

import android.util.Log;

public class Tracking {
    public static void exitSdk() {
        Log.i("Tracking", "exitSdk");
    }
}
