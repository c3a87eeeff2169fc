// Stand-in for the QQ open SDK (sign-in is not rebuilt): login answers "not signed in" (onCancel),
// unless a test's own call gave it an answer with signInForTest.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    private static Object testAnswer;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void signInForTest(Object answer) {
        testAnswer = answer;
    }

    /**
     * Calls back at once; the real SDK calls back after its sign-in screen returns.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Object answer = testAnswer;
        testAnswer = null;
        if (answer != null) {
            listener.onComplete(answer);
        } else {
            listener.onCancel();
        }
        return 0;
    }
}
