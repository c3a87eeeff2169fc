/*
 * Serves HTTPS on port 443 with a MockWebServer that the JVM trusts through a temporary PKCS12
 * trust store. It then launches UnityPlayerActivity, checks the path of the ReYun attribution
 * query, and waits until the response body lands in AdController. Server setup runs once for the
 * class, and only one response is queued.
 */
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

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

// uri6.com is pointed at 127.0.0.1 by src/test/resources/hosts, where this test serves HTTPS on port 443
// under a certificate that the JVM's trust store is pointed at.
@RunWith(RobolectricTestRunner.class)
public class ReYunAttributionTest {
    private static MockWebServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // The certificate names uri6.com so that hostname verification passes for that host.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("uri6.com").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty key store, which must happen before any entry is
        // added.
        trust.load(null, null);
        trust.setCertificateEntry("uri6", certificate.certificate());
        File file = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        // The default SSL context reads these properties when it is first built, so they are set
        // before the activity makes any connection.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("{\"campaign\":\"c1\"}"));
        server.start(443);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void startHandsAttributionToAdController() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // takeRequest returns null after 10 seconds with no request, so the getPath call below
        // would then fail the test.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("/tkio/attributionquery?os=android&appkey=YOUR_REYUN_APPKEY&androidid=" + androidId, request.getPath());
        // Polls for up to 100 × 50 ms = 5 s. Each pass idles the main looper so that work posted
        // to it can store the result.
        for (int i = 0; i < 100 && AdController.instance().reYunResult == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"campaign\":\"c1\"}", AdController.instance().reYunResult);
        assertEquals(1, server.getRequestCount());
    }
}
