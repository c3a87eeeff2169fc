/*
 * Hosts the Unity player inside this activity's layout and exposes public methods that the Unity
 * side calls for logins, sharing, store pages, deep links, album saving and system screens.
 * onCreate places a new UnityPlayer into the unity_root container and then records any VIEW deep
 * link. onNewIntent records links from later intents the same way, and getWebLinkData hands each
 * stored link out once. Lifecycle, memory, configuration, focus and input events are forwarded to
 * mUnityPlayer, which is created in onCreate. Results go back to Unity through UnitySendMessage to
 * named game objects such as "GameRoot" and "AdsManager", and mHandler posts UI work such as
 * toasts and web pages to the main thread.
 */
package com.pelvenia.stretchguy.cn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.pelvenia.stretchguy.cn.mc.WebViewActivity;
import com.pelvenia.stretchguy.cn.social.ShareUtil;
import com.pelvenia.stretchguy.cn.tencent.QQLogInListener;
import com.pelvenia.stretchguy.cn.tencent.QQUtil;
import com.pelvenia.stretchguy.cn.thirdparty.SetWallpaper;
import com.pelvenia.stretchguy.cn.utility.AdChannelUtil;
import com.picfun.WeChatUtil;
import com.reyun.tracking.sdk.Tracking;
import com.priletec.ads.AdController;
import com.priletec.analytics.Analytics;
import com.priletec.tools.CommonUtils;
import com.priletec.tools.FileUtils;
import com.priletec.tools.SingleMediaScanner;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, Analytics.AdsReYunCallback {
    /**
     * Bound to the main looper in the constructor, so posted work runs on the UI thread whichever
     * thread calls in; onDestroy removes anything still queued.
     */
    private Handler mHandler;
    protected UnityPlayer mUnityPlayer;
    private ViewGroup mUnityRoot;
    /**
     * Holds the last deep link whose host is colorbynumber; disposeDeepLink sets it and
     * getWebLinkData empties it, so each link is delivered once.
     */
    private String mWebLinkData;
    /**
     * Progress bar from the layout that onResume hides if it is still visible.
     */
    private ProgressBar mPurchasePb;

    public UnityPlayerActivity() {
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    protected void onCreate(Bundle bundle) {
        // Must run before super.onCreate and setContentView, since window features can't be
        // requested once the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Registers this activity so onReYunResult receives tracking results and passes them on to
        // AdController.
        Analytics.instance().setReYunCallback(this);
        // The "unity" extra is rewritten before the UnityPlayer is constructed below, so the
        // player sees the updated command line; the default updateUnityCommandLineArguments
        // returns it unchanged.
        this.getIntent().putExtra("unity", this.updateUnityCommandLineArguments(this.getIntent().getStringExtra("unity")));
        this.setContentView(R.layout.activity_main);
        this.mPurchasePb = findViewById(R.id.purchase_pb);
        this.mUnityRoot = this.findViewById(R.id.unity_root);
        this.mUnityPlayer = new UnityPlayer(this, this);
        // Index 0 puts the player view beneath any other children of unity_root.
        this.mUnityRoot.addView(this.mUnityPlayer, 0);
        this.mUnityPlayer.requestFocus();
        // Handles a deep link carried by the launching intent; links in later intents arrive
        // through onNewIntent.
        this.disposeDeepLink();
    }

    /**
     * Requests the same scopes as getDouyinAuthData; the two requests differ only in the state
     * string, "user_info" here and "auth_code" there.
     */
    public void DouYinLogin(){
        final Authorization.Request douYinReq = new Authorization.Request();
        douYinReq.scope = "user_info,video.data,item.comment";
        douYinReq.state = "user_info";
        // 登录授权
        DouYinOpenApiFactory.create(this).authorize(douYinReq);
    }

    /**
     * Returns 1 if the package is installed and 0 otherwise, as an int for the Unity caller.
     */
    public int checkDyInstall(){
        if(!ShareUtil.isAppExist(this, "com.ss.android.ugc.aweme"))
            return 0;
        return 1;
    }

    /**
     * Returns 1 only when the package named by appName is installed and the ACTION_VIEW intent for
     * data starts; any exception from parsing or startActivity gives 0. For example, an installed
     * app with a URI that no activity handles gives 0.
     */
    public int openUrlScheme(String appName, String data){
        int result = 0;
        if(ShareUtil.isAppExist(this, appName))
        {
            try {
                Uri uri = Uri.parse(data);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                result = 1;
            }
            catch (Exception e){}
        }
        return result;
    }

    public void getDouyinAuthData(){
        final Authorization.Request douYinReq = new Authorization.Request();
        douYinReq.scope = "user_info,video.data,item.comment";
        douYinReq.state = "auth_code";
        // 登录授权
        DouYinOpenApiFactory.create(this).authorize(douYinReq);
    }

    public void WechatLogin(){
        // The reply is built by concatenation in the form {'msg':'…','data':'…'}, with msg and
        // data inserted as they are.
        WeChatUtil.weChatLogin(this, (msg, data) -> {
            UnityPlayer.UnitySendMessage("GameRoot",  "weChatLogin", "{'msg':'" + msg + "','data':'" + data + "'}");
        });
    }

    public void qqLogin(){
        // Without QQ installed, "-1" is sent to AdsManager.LoginFailed at once and QQUtil is never
        // called.
        if( !ShareUtil.isAppExist(this, "com.tencent.mobileqq") ) {
            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "-1");
            return;
        }
        QQUtil.qqLoginIn(this, new QQLogInListener() {
            @Override
            public void onLoginResult(String result, String msg, String openId) {
                logE("DBG==qqLogin", result + "==" + msg + "==" + openId);
                // Success sends the openId; any other result string is forwarded unchanged to
                // LoginFailed.
                if ("success".equals(result)) {
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginSucceeded", openId);
                }
                else {
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", result);
                }
            }
        });
    }

    protected void onNewIntent(final Intent intent) {
        // setIntent makes getIntent return the new intent, which disposeDeepLink reads; without it
        // the launch intent would be parsed again.
        this.setIntent(intent);
        logE("DBG==deepLink", "onNewIntent");
        this.disposeDeepLink();
    }

    protected void onDestroy() {
        // The player is destroyed and pending posts are removed before super.onDestroy, so queued
        // toasts or web launches do not run after the activity is gone.
        this.mUnityPlayer.destroy();
        this.mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Tracking.exitSdk();
    }

    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        // Hides the purchase progress bar when the activity resumes, posting the change so it runs
        // after onResume returns.
        if (this.mPurchasePb != null && this.mPurchasePb.getVisibility() == View.VISIBLE) {
            this.mHandler.post(() -> UnityPlayerActivity.this.mPurchasePb.setVisibility(View.GONE));
        }
        this.mUnityPlayer.resume();
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Other trim levels are not passed to Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.mUnityPlayer.configurationChanged(configuration);
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // ACTION_MULTIPLE goes straight to Unity. Down and up events go through super and then
        // reach onKeyDown or onKeyUp.
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    public boolean onGenericMotionEvent(final MotionEvent motionEvent) {
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    // 打开网页
    public void startWeb(final String url, final String title) {
        // Posted to the main thread so Unity can call this from its own thread; launch failures
        // are only logged.
        this.mHandler.post(() -> {
            try {
                WebViewActivity.launch(UnityPlayerActivity.this, url, title);
            } catch (Exception e) {
                UnityPlayerActivity.this.logE("Unity", e.getMessage());
            }
        });
    }

    /**
     * Store actions are delegated to AdChannelUtil; checkStore returns whatever string it
     * produces.
     */
    public void startShop(String itemId) {
        AdChannelUtil.openShop(this, itemId);
    }

    // 检测商店
    public String checkStore(String itemId){
        return AdChannelUtil.checkStore(this, itemId);
    }

    // 拉起应用评价
    public void startStoreReview(){
        AdChannelUtil.checkStoreReview(this);
    }

    public void startShare(String json){
        logE("DBG==share", json);
        // Only code 1 shows msg as a long toast, posted to the main thread; other codes are
        // ignored.
        ShareUtil.startShare(this, json, (code, msg) -> {
            if(code == 1)
                mHandler.post(() -> {
                    Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_LONG).show();
                });
        });
    }

    // 检测微信安装
    public int checkWXInstall(){
        // Like the other install checks, returns 1 when present and 0 otherwise, but asks the
        // WeChat SDK instead of looking up a package name.
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        int result = 0;
        if( !wxAPI.isWXAppInstalled() )
            return result;
        result = 1;
        return result;
    }

    // 检测QQ安装
    public int checkQQInstall(){
        int result = 0;
        if( !ShareUtil.isAppExist(this, "com.tencent.mobileqq") )
            return result;
        result = 1;
        return result;
    }

    // 加QQ群
    public void joinQQGroup(String key){
        logE("DBG==joinQQ", key);
        mHandler.post(() -> {
            // A false return from joinQQGroup shows the toast; success shows nothing.
            if( !QQUtil.joinQQGroup(this, key) )
                Toast.makeText(UnityPlayerActivity.this, "未安装qq或安装的版本不支持", Toast.LENGTH_SHORT).show();
        });
    }

    public void disposeDeepLink() {
        final Intent intent = this.getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Only VIEW intents with data are considered, and the action is compared
        // case-insensitively. Any other intent leaves mWebLinkData unchanged, so a link stored
        // earlier survives until it is read.
        if (!"android.intent.action.VIEW".equalsIgnoreCase(action) || data == null) {
            return;
        }
        logE("DBG==deepLink==uri", data.toString());
        // Only host colorbynumber is kept, and the whole URI string, including scheme, path and
        // query, is stored; links with other hosts are only logged.
        if ("colorbynumber".equalsIgnoreCase(data.getHost())) {
            this.mWebLinkData = data.toString();
        }
    }

    public String getWebLinkData() {
        // Null and empty both give "", so callers never get null. Reading clears the field, so a
        // second call returns "" until a new link arrives.
        if (TextUtils.isEmpty(this.mWebLinkData)) {
            return "";
        }
        final String link = this.mWebLinkData;
        this.mWebLinkData = "";
        return link;
    }

    public void startPay(String productId, String s2) {
        try {
            logE("Unity", "startPay==" + productId + " " + s2);
        } catch (Exception ex) {
        }
    }

    // 打开手机设置界面
    public void startSettingPage(){
        // Opens this app's details page in the system settings, addressed by a package: URI built
        // from getPackageName; NEW_TASK starts it in its own task.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    public void SetWallPaper(String pngData){
        logE("Unity", "设置壁纸 :" + pngData);
        // Passes the FileProvider authority of this package along with the image data.
        SetWallpaper.setWallpaper(this, pngData, "com.pelvenia.stretchguy.cn.fileprovider");
    }

    private static void sendUnityMessage(final String gameObject, final String methodName, final String message) {
        // An empty gameObject or methodName sends nothing. Reflection means a missing Unity class
        // or a failed invoke is swallowed silently.
        if (gameObject.length() != 0) {
            if (methodName.length() == 0) {
                return;
            }
            try {
                Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, gameObject, methodName, message);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Returns 0 on success and -1 if opening,
     * reading or writing throws; try-with-resources closes both streams either way.
     */
    private static int copyFile(final File source, final File target) {
        try (final FileInputStream fileInputStream = new FileInputStream(source);
             final FileOutputStream fileOutputStream = new FileOutputStream(target)) {
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    public void logE(final String tag, final Object msg) {
    }

    public int CheckPayInstall(String first, String second) {
        return 0;
    }

    /**
     * Reports "0" to Unity after a save; on P and below, "2" is reported when the copy fails. A
     * denied permission reports nothing.
     */
    public static void saveToAlbumV2(final String gameObject, final String methodName, final Context context, final String path, int type) {
        // Above P, type 0 saves an image and type 1 saves a video. Any other type sends no message.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (CommonUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (type == 0) {
                    FileUtils.saveImage(context, new File(path));
                    sendUnityMessage(gameObject, methodName, "0");
                } else if (type == 1) {
                    FileUtils.saveVideo(context, new File(path));
                    sendUnityMessage(gameObject, methodName, "0");
                }
            } else {
                CommonUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
            return;
        }
        if (!CommonUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            CommonUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }
        // The target is the root of external storage, named by the last segment of path, so an
        // existing file with that name is overwritten.
        final File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment());
        final File source = new File(path);
        final ArrayList<String> paths = new ArrayList<String>();
        final ArrayList<String> mimeTypes = new ArrayList<String>();
        if (copyFile(source, target) == 0) {
            paths.add(target.getAbsolutePath());
            // Only 0 means image. Every other type is scanned as mp4.
            if (type == 0) {
                mimeTypes.add("image/png");
            } else {
                mimeTypes.add("video/mp4");
            }
            new SingleMediaScanner(context, paths, mimeTypes).scanFile();
            sendUnityMessage(gameObject, methodName, "0");
        } else {
            sendUnityMessage(gameObject, methodName, "2");
        }
    }

    /**
     * From Q on, each path is inserted into the album once: mSharePath caches insert2Album's
     * result keyed by path, so repeated saves of the same path skip insertion but still report
     * "0". Earlier versions go through saveToAlbumV2, which uses type.
     */
    public void saveToAlbum(String gameObject, String methodName, Context context, String path, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!ShareUtil.mSharePath.containsKey(path)){
                final String album = ExtensionUtil.insert2Album(context, path);
                ShareUtil.mSharePath.put(path, album);
            }
            UnityPlayer.UnitySendMessage(gameObject, methodName, "0");
        } else {
            UnityPlayerActivity.saveToAlbumV2(gameObject, methodName, context, path, type);
        }
    }

    public void sendEmail(String to, String subject, String content) {
        // ACTION_SENDTO with a mailto: URI is answered only by mail apps. The chooser lets the
        // user pick one, and if none exists, a toast asks to install one.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + to));
        //这里第二个参数是邮件标题
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // 邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            startActivity(Intent.createChooser(intent, "通过以下应用发送"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this
                    , "请安装任意邮箱软件", 2).show();
        }
    }

    public void onUnityPlayerQuitted() {
    }

    /**
     * When Unity unloads, the task moves to the background and the activity is not finished.
     */
    public void onUnityPlayerUnloaded() {
        this.moveTaskToBack(true);
    }

    /**
     * Hook for subclasses: returning a changed string alters the "unity" extra that onCreate
     * stores before creating the player.
     */
    protected String updateUnityCommandLineArguments(final String cmdLine) {
        return cmdLine;
    }

    @Override
    public void onReYunResult(final String result) {
        // Forwards the tracking result registered for in onCreate to AdController.
        AdController.instance().setReYunResult(result);
    }

}
