package com.priletec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.pelvenia.stretchguy.cn.UnityPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// uri6.com is pointed at 127.0.0.1 by src/test/resources/hosts, where this test serves port 80.
@RunWith(RobolectricTestRunner.class)
public class ReYunAttributionTest {
    private static MockWebServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"campaign\":\"c1\"}"));
        server.start(80);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void startHandsAttributionToAdController() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("/tkio/attributionquery?os=android&appkey=YOUR_REYUN_APPKEY&androidid=" + androidId, request.getPath());
        for (int i = 0; i < 100 && AdController.instance().reYunResult == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"campaign\":\"c1\"}", AdController.instance().reYunResult);
        assertEquals(1, server.getRequestCount());
    }
}
