/*
 * Robolectric tests for PermissionAccessPop and PermissionHintPop. Each test shows a pop on the
 * activity's decor view. It then drives the pop's views with real touch events or direct span
 * clicks, and records the listener callbacks in the events list. showAccess sets the app's
 * CHANNEL_NAME meta-data and PermissionConfig.promission before the pop is built, so each pop
 * reflects that channel and flag. JUnit creates a new instance for every test, so the activity and
 * events start fresh each time.
 */
package com.pelvenia.stretchguy.cn.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvenia.stretchguy.cn.R;
import com.pelvenia.stretchguy.cn.thirdparty.PermissionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionPopsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private View showAccess(int promission, String channel) {
        // The channel is written into the package's meta-data before the pop is constructed, so
        // the pop sees the value passed to this call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_NAME", channel);
        PermissionConfig config = new PermissionConfig();
        config.promission = promission;
        PermissionAccessPop pop = new PermissionAccessPop(activity, config);
        pop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
            public void onClickAllow() {
                events.add("allow");
            }

            public void onClickReject() {
                events.add("reject");
            }
        });
        // The pop is shown before its content view is returned, so the view is attached and can
        // receive touches.
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return pop.getContentView();
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            // A down and an up at (1, 1) make one click. Idling the main looper afterwards runs
            // any callbacks the click posted before the next tap or assertion.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void consentLinksFollowChannel() {
        List<String> opened = new ArrayList<>();
        // Expected mapping: "" gives the cn privacy and terms pages, huawei gives both huawei
        // pages, and kkbid2 gives the kkbid privacy page with the cn terms page.
        for (String channel : new String[]{"", "huawei", "kkbid2"}) {
            Spanned text = (Spanned) ((TextView) showAccess(0, channel).findViewById(R.id.tv_content)).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                opened.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
                // Clicking a span starts an activity. The last path segment of that intent's data
                // URI is the page name that is recorded after the span text.
                span.onClick(null);
                opened.add(shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment());
            }
        }
        assertEquals(List.of("《隐私政策》", "Privacy_policy_cn.html", "《服务协议》", "Terms_of_use_cn.htm",
                "《隐私政策》", "Privacy_policy_huawei.html", "《服务协议》", "Terms_of_use_huawei.htm",
                "《隐私政策》", "Privacy_policy_kkbid.html", "《服务协议》", "Terms_of_use_cn.htm"), opened);
    }

    @Test
    public void allowAnswersOnce() {
        // A double tap must produce only one allow callback.
        tap(showAccess(1, "").findViewById(R.id.btn_allow), 2);
        assertEquals(List.of("allow"), events);
    }

    @Test
    public void rejectShowsOnlyWhereAllowed() {
        // The reject link appears only with promission 1 on huawei. Promission 0 on huawei, or
        // promission 1 on kkbid2, leaves it GONE.
        TextView reject = showAccess(1, "huawei").findViewById(R.id.tv_reject);
        assertEquals("拒绝并退出", reject.getText().toString());
        tap(reject, 1);
        assertEquals(List.of("reject"), events);
        assertEquals(View.GONE, showAccess(0, "huawei").findViewById(R.id.tv_reject).getVisibility());
        assertEquals(View.GONE, showAccess(1, "kkbid2").findViewById(R.id.tv_reject).getVisibility());
    }

    @Test
    public void tipsOpenAndClose() {
        View root = showAccess(0, "");
        tap(root.findViewById(R.id.iv_fcm_tips), 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_fcm_tp).getVisibility());
        tap(root.findViewById(R.id.iv_fcm_close), 1);
        assertEquals(View.GONE, root.findViewById(R.id.rl_fcm_tp).getVisibility());
    }

    @Test
    public void hintDismissesThenAnswers() {
        PermissionHintPop pop = new PermissionHintPop(activity);
        // The callback records isShowing when it runs, so "false" proves the pop was dismissed
        // before the listener fired.
        pop.setClickListener(() -> events.add("know, showing " + pop.isShowing()));
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        tap(pop.getContentView().findViewById(R.id.tv_permission_know), 1);
        assertEquals(List.of("know, showing false"), events);
    }

    @Test
    public void versionCodeComesFromManifest() {
        // getVersionCode needs no config, so null is passed; the test build's version code is 1.
        assertEquals(1, new PermissionAccessPop(activity, null).getVersionCode(activity));
    }
}
