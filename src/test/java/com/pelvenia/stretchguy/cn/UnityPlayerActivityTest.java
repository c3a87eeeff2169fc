/*
 * Robolectric tests that drive UnityPlayerActivity's bridge methods and check their effects
 * through shadows: started intents, installed packages, toasts, the content resolver and the
 * wallpaper manager. Messages meant for Unity are read back from the "Unity" log tag. The main
 * looper is idled first so that posted work has run. JUnit makes a new instance per test, so each
 * test gets a fresh activity launched from a deep-link intent. The @Before hook resets
 * FileProvider between tests.
 */
package com.pelvenia.stretchguy.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.pelvenia.stretchguy.cn.mc.WebViewActivity;
import com.pelvenia.stretchguy.cn.social.ShareUtil;
import com.pelvenia.stretchguy.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start and resume; the deep link given here is the
     * one deepLinkIsReadOnce reads first.
     */
    private final ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("stretchguy://colorbynumber/a"))).setup();
    private final UnityPlayerActivity activity = controller.get();

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static cache, and each test has other folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Makes Robolectric's PackageManager list the package as installed. Signatures matter only for
     * SDKs that verify them, as the WeChat test shows.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // What Unity was sent and told since the activity started.
    private List<String> unity() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        // indexOf finds the first "resume", the one logged during setup, so later resumes stay in
        // the list. If "resume" were absent, indexOf gives -1 and the sublist starts at 0, keeping
        // the whole log.
        return messages.subList(messages.indexOf("resume") + 1, messages.size());
    }

    private Intent started() {
        // Idling first lets posted starts happen. Each call consumes one intent, so a second call
        // returns null when only one was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private File png(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 2x2 PNG gives the album and wallpaper code image bytes to copy or decode.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startPutsUnityUnderProgressBar() {
        // The UnityPlayer must be child 0 and the progress bar child 1, so the bar draws above the
        // game view.
        ViewGroup root = activity.findViewById(R.id.unity_root);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertEquals(R.id.purchase_pb, root.getChildAt(1).getId());
    }

    @Test
    public void lifecycleReachesUnity() {
        activity.findViewById(R.id.purchase_pb).setVisibility(View.VISIBLE);
        // unity() cuts at the setup "resume", so this pause and resume both show. The resume must
        // also hide the progress bar made visible just above.
        controller.pause().resume();
        assertEquals(List.of("pause", "resume"), unity());
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_pb).getVisibility());
        activity.onWindowFocusChanged(false);
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        // Three memory calls yield only two "lowMemory" entries in the list below, so one of these
        // three is expected not to reach Unity.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // A KeyEvent built from characters must still reach Unity as a key event.
        activity.dispatchKeyEvent(new KeyEvent(0, "x", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        controller.destroy();
        assertEquals(List.of("pause", "resume", "windowFocusChanged(false)", "configurationChanged", "lowMemory", "lowMemory",
                "injectEvent(KeyEvent)", "injectEvent(KeyEvent)", "injectEvent(MotionEvent)", "destroy"), unity());
        assertEquals("exitSdk", ShadowLog.getLogsForTag("Tracking").get(0).msg);
        // After Unity unloads, the activity's task must be moved to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void deepLinkIsReadOnce() {
        // A link with another host sent now leaves the launch link in place. Each read then clears
        // the stored link, and a later colorbynumber link is stored again.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stretchguy://other/b")));
        assertEquals("stretchguy://colorbynumber/a", activity.getWebLinkData());
        assertEquals("", activity.getWebLinkData());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stretchguy://colorbynumber/c")));
        assertEquals("stretchguy://colorbynumber/c", activity.getWebLinkData());
    }

    @Test
    public void installChecksAndUrlScheme() {
        // With nothing installed, all three checks return 0 and openUrlScheme refuses. After two
        // installs the checks sum to 2, because WeChat is still absent.
        assertEquals(0, activity.checkWXInstall() + activity.checkDyInstall() + activity.checkQQInstall());
        assertEquals(0, activity.openUrlScheme("com.ss.android.ugc.aweme", "snssdk1128://feed"));
        install("com.ss.android.ugc.aweme");
        install("com.tencent.mobileqq");
        assertEquals(2, activity.checkDyInstall() + activity.checkQQInstall());
        assertEquals(1, activity.openUrlScheme("com.ss.android.ugc.aweme", "snssdk1128://feed"));
        assertEquals("snssdk1128://feed", started().getDataString());
        // Only one intent was started, so the queue is now empty.
        assertNull(started());
    }

    @Test
    public void emailAndSettingsPages() {
        activity.sendEmail("a@b.c", "Subject", "Body");
        // sendEmail starts a chooser, so the mail intent sits inside EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        activity.startSettingPage();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelvenia.stretchguy.cn", settings.getDataString());
    }

    // Sends a sign-in answer to WXEntryActivity the way WeChat does.
    private void answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Cleared so that the next started() returns the intent MMessageActV2.send starts, not an
        // older one.
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        // Creating WXEntryActivity from that intent runs handleIntent, which hands the decoded
        // response to onResp.
        Robolectric.buildActivity(WXEntryActivity.class, started()).create();
    }

    @Test
    public void weChatLoginAnswersGameRoot() throws Exception {
        // Before WeChat is installed, this call answers at once with the not-installed message.
        activity.WechatLogin();
        // The package gets the signature the SDK checks against, read by reflection from
        // WXApiImplComm.
        install("com.tencent.mm", new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")));
        activity.WechatLogin();
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "CODE1");
        activity.WechatLogin();
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // The cancel response's errCode, -2 for ERR_USER_CANCEL, arrives as text with empty data.
        assertEquals(List.of("GameRoot.weChatLogin({'msg':'未安装微信','data':''})",
                "GameRoot.weChatLogin({'msg':'success','data':'CODE1'})", "GameRoot.weChatLogin({'msg':'-2','data':''})"), unity());
    }

    @Test
    public void qqLoginAnswersAdsManager() throws Exception {
        // The three calls map in order to the three asserted messages: QQ missing gives -1, QQ
        // installed gives cancel, and after signInForTest the call gives OPEN1.
        activity.qqLogin();
        install("com.tencent.mobileqq");
        activity.qqLogin();
        Tencent.signInForTest(new JSONObject().put("openid", "OPEN1"));
        activity.qqLogin();
        assertEquals(List.of("AdsManager.LoginFailed(-1)", "AdsManager.LoginFailed(cancel)", "AdsManager.LoginSucceeded(OPEN1)"), unity());
    }

    @Test
    public void joinQQGroupStartsLinkOrShowsToast() {
        activity.joinQQGroup("KEY1");
        assertTrue(started().getDataString().endsWith("%26k%3DKEY1"));
        // checkActivities(true) makes startActivity throw for intents that nothing resolves, which
        // drives joinQQGroup's false branch and the toast.
        shadowOf(app).checkActivities(true);
        activity.joinQQGroup("KEY1");
        assertNull(started());
        assertEquals("未安装qq或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void douYinAuthorizeStartsDouYin() {
        activity.DouYinLogin();
        // Nothing starts until the DouYin package is installed.
        assertNull(started());
        install("com.ss.android.ugc.aweme");
        activity.DouYinLogin();
        activity.getDouyinAuthData();
        // Both the login and getDouyinAuthData start DouYin with the same scope, told apart only
        // by their state extra.
        for (String state : new String[]{"auth_code", "user_info"}) {
            Intent intent = started();
            assertEquals("com.ss.android.ugc.aweme", intent.getPackage());
            assertEquals("user_info,video.data,item.comment", intent.getStringExtra("scope"));
            assertEquals(state, intent.getStringExtra("state"));
        }
    }

    @Test
    public void shareSendsImageAndText() throws Exception {
        // The asserted uri shows filesDir served under the "files" root of the fileprovider
        // authority.
        activity.startShare("{\"path\":\"" + png("share.png") + "\",\"text\":\"hi\"}");
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.pelvenia.stretchguy.cn.fileprovider/files/share.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        // A missing target package and unparseable JSON both start nothing and only toast the
        // callback's message.
        activity.startShare("{\"text\":\"hi\",\"package\":\"com.not.installed\"}");
        assertNull(started());
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        activity.startShare("{broken");
        assertNull(started());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePages() {
        activity.startShop("com.example.x");
        assertEquals("market://details?id=com.example.x", started().getDataString());
        // checkStore returns "" until some store activity resolves the market intent.
        assertEquals("", activity.checkStore("com.example.x"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.x")), store);
        assertEquals("com.store", activity.checkStore("com.example.x"));
        activity.startStoreReview();
        // startStoreReview opens the store page for this app's own package.
        assertEquals("market://details?id=com.pelvenia.stretchguy.cn", started().getDataString());
    }

    @Test
    public void webPageLoadsUrlUnderTitle() {
        // Two urls in a row show that each launch builds its own WebView for that url.
        for (String url : new String[]{"https://example.com/a", "https://example.com/b"}) {
            activity.startWeb(url, "Title");
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started()).setup().get();
            // The WebView is the only child of the content frame, since setContentView was given
            // it directly.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
            assertEquals("Title", web.getTitle());
        }
    }

    @Test
    public void saveToAlbumInsertsOnce() throws Exception {
        File image = png("album.png");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first insert is expected to get this uri, so the bytes copied into it are captured
        // here.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
        activity.saveToAlbum("Obj", "Done", activity, image.getPath(), 0);
        // Three calls but two inserts: the repeated image path is not inserted again, the .mp4
        // file goes to the video collection, and all three answer 0.
        activity.saveToAlbum("Obj", "Done", activity, image.getPath(), 0);
        activity.saveToAlbum("Obj", "Done", activity, png("clip.mp4").getPath(), 1);
        assertArrayEquals(Files.readAllBytes(image.toPath()), saved.toByteArray());
        assertEquals("content://media/external/images/media/1", ShareUtil.mSharePath.get(image.getPath()));
        assertEquals(2, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(1).getUri());
        assertEquals(List.of("Obj.Done(0)", "Obj.Done(0)", "Obj.Done(0)"), unity());
    }

    @Test
    public void saveToAlbumV2AsksPermissionThenCopies() throws Exception {
        File image = png("v2.png");
        // Forcing API 28 drives the path that needs WRITE_EXTERNAL_STORAGE. The finally block
        // restores the SDK level so that later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity.saveToAlbum("Obj", "Done", activity, image.getPath(), 0);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Without the grant, nothing is reported to Unity; the call only requests the
            // permission.
            assertEquals(List.of(), unity());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.saveToAlbum("Obj", "Done", activity, image.getPath(), 0);
            // A source file that does not exist is reported with code 2.
            activity.saveToAlbum("Obj", "Done", activity, new File(app.getFilesDir(), "missing.png").getPath(), 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // This path copies the file to the external storage root under the same name and has the
        // media scanner index it.
        File copy = new File(Environment.getExternalStorageDirectory(), "v2.png");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        UnityPlayerActivity.saveToAlbumV2("Obj", "Done", activity, image.getPath(), 0);
        // Called directly at the restored SDK level, saveToAlbumV2 goes through MediaStore and
        // adds exactly one insert.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(List.of("Obj.Done(0)", "Obj.Done(2)", "Obj.Done(0)"), unity());
    }

    @Test
    public void setWallPaperCropsOrSetsFromFile() throws Exception {
        File wall = png("wall.png");
        // With no crop activity known, the file is written straight to the system wallpaper.
        activity.SetWallPaper(wall.getPath());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        Uri uri = Uri.parse("content://com.pelvenia.stretchguy.cn.fileprovider/files/wall.png");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.android.wallpapercropper";
        // Registering a cropper for this exact uri and package makes the crop intent resolve, so
        // the second call starts it instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, uri)
                .setPackage(cropper.activityInfo.packageName), cropper);
        activity.SetWallPaper(wall.getPath());
        Intent crop = started();
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, crop.getAction());
        assertEquals(uri, crop.getData());
    }
}
