/*
 * Launches UnityPlayerActivity with no server answering the attribution query and checks that
 * nothing reaches AdController or the activity's web link data.
 */
package com.priletec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvenia.stretchguy.cn.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReYunWithoutServerTest {

    @Test
    public void failedQueryHandsNothing() throws Exception {
        // AdController.instance() persists across tests in the JVM, so a result left by another
        // test is cleared first.
        AdController.instance().setReYunResult(null);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The one-second wait lets the background query fail before the main looper is idled.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdController.instance().reYunResult);
        assertEquals("", activity.getWebLinkData());
    }
}
