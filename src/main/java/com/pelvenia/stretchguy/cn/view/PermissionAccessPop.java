/*
 * Builds a full-screen consent popup that shows a privacy notice with two tappable document titles
 * and an allow button. It can also show a reject link, depending on the supplied config and the
 * app channel. The constructor sets the window options and then inflates and wires the views once
 * through initView, which also fills the text through initTvContent. Taps are forwarded to one
 * IPermissionAccessListener. Register it with setClickListener before the user can tap; until
 * then, taps on allow and reject do nothing.
 */
package com.pelvenia.stretchguy.cn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.stretchguy.cn.R;
import com.pelvenia.stretchguy.cn.thirdparty.PermissionConfig;
import com.priletec.ads.KKApplication;

public class PermissionAccessPop extends PopupWindow {

    private Context mContext;
    private ConstraintLayout mRootPopView;
    private IPermissionAccessListener listener;
    /**
     * May be null. Only its promission field is read, and only while the view is built, so
     * changing it after construction has no effect.
     */
    PermissionConfig config;

    @SuppressLint("InflateParams")
    public PermissionAccessPop(Context context, PermissionConfig config) {


        mContext = context;
        this.config = config;
        // Touches outside the window are not delivered to it, and the full-screen size means the
        // popup stays up until the listener's owner dismisses it.
        setOutsideTouchable(false);
        // With clipping off, the window may extend past the screen's decor insets, so the
        // full-screen content can also sit under the system bars.
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_permission_access_splash, null);

        setContentView(view);
        setWidth(ConstraintLayout.LayoutParams.MATCH_PARENT);
        setHeight(ConstraintLayout.LayoutParams.MATCH_PARENT);
        mRootPopView = view.findViewById(R.id.root_pop);

        Button mBtnAllow = view.findViewById(R.id.btn_allow);

        TextView mTvReject = view.findViewById(R.id.tv_reject);

        TextView mTvContent = view.findViewById(R.id.tv_content);


        if (config != null) {

            // The reject link is set up only when promission is 1 and the channel matches neither
            // of the two listed names. In every other case, the allow button text and the reject
            // view keep whatever the layout defines.
            if (config.promission == 1) {

                if (!"kkbid2".equals(KKApplication.getChannelName(mContext, "CHANNEL_NAME"))
                        && !"tq_kuaishou".equals(KKApplication.getChannelName(mContext, "CHANNEL_NAME"))) {
                    mBtnAllow.setText("同意并继续");
                    mTvReject.setVisibility(View.VISIBLE);

                    mTvReject.setText("拒绝并退出");
                    mTvReject.setOnClickListener(view1 -> {
                        if (listener != null) {
                            listener.onClickReject();
                        }
                    });
                }

            }


        }


        initTvContent(mTvContent);

        mBtnAllow.setOnClickListener(view1 -> {
            // Disabled before notifying, so a second tap cannot call onClickAllow again. Nothing
            // in this class turns the button back on.
            mBtnAllow.setClickable(false);
            if (listener != null) {
                listener.onClickAllow();
            }
        });
        RelativeLayout mRl_fcm_tips = mRootPopView.findViewById(R.id.rl_fcm_tp);
        // Swallow clicks so they do not reach the views underneath
        mRl_fcm_tips.setOnClickListener(v -> {

        });
        // The close icon and the tips icon hide and show the same tips panel.
        mRootPopView.findViewById(R.id.iv_fcm_close).setOnClickListener(v -> {
            mRl_fcm_tips.setVisibility(View.GONE);
        });
        View mIv_fcm_tips = mRootPopView.findViewById(R.id.iv_fcm_tips);
        mIv_fcm_tips.setOnClickListener(v -> {
            mRl_fcm_tips.setVisibility(View.VISIBLE);

        });
    }
    /**
     * Reads versionCode from the app's own package info and returns 0 if the lookup throws.
     */
    public int getVersionCode(Context context) {//获取版本号(内部识别号)
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Returns an empty string for a null context, missing metadata or any exception.
     * Bundle.getString returns null if the metadata has no CHANNEL_NAME key.
     */
    private static String getAppChannelNAME(Context context) {
        if (context == null) {
            return "";
        }
        String channelNAME = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    channelNAME = applicationInfo.metaData.getString("CHANNEL_NAME");
                }
            }
        } catch (Exception e) {

        }

        return channelNAME;
    }


    /**
     * Returns the root found in the inflated layout. It is set once in initView, so it is non-null
     * after construction.
     */
    public ConstraintLayout getPopContentView() {
        return mRootPopView;
    }

    @SuppressLint("SetTextI18n")
    private void initTvContent(TextView tvContent) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        String privacyTips = "欢迎使用创意美涂！我们非常重视您的个人隐私和隐私保护，在您使用我们的产品前，请务必阅读并理解《隐私政策》和《服务协议》。我们将严格按照经您同意的各项条款使用您的个人信息，以便更好的为您服务。\n\n";

        SpannableString privacyContent = new SpannableString(privacyTips);

        // The channel is read at tap time, and the URL is chosen from it, case-insensitively, with
        // a default branch. Any exception from parsing or starting the activity is caught and
        // printed.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                try {
                    String channel = KKApplication.getChannelName(mContext, "CHANNEL_NAME");
                    Uri uri = null;
                    if ("kkbid2".equalsIgnoreCase(channel)) {
                        uri = Uri.parse("http://cdn.example/golden_core/cymt/Privacy_policy_kkbid.html");
                    } else if ("huawei".equalsIgnoreCase(channel)) {
                        uri = Uri.parse("http://cdn.example/golden_core/cymt/Privacy_policy_huawei.html");
                    }else {
                        uri = Uri.parse("http://cdn.example/golden_core/cymt/Privacy_policy_cn.html");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the underline and the default link colour are skipped.
                // The colour comes from the separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        // Offsets count UTF-16 chars in privacyTips. The first 《 is at index 46 and its closing 》
        // at 51, so the end index 52 (exclusive) covers the bracketed privacy-policy title.
        privacyContent.setSpan(clickableSpan, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyContent.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    String channel = KKApplication.getChannelName(mContext, "CHANNEL_NAME");
                    Uri uri = null;
                    if ("huawei".equalsIgnoreCase(channel)) {
                        uri = Uri.parse("http://cdn.example/golden_core/cymt/Terms_of_use_huawei.htm");
                    }else {
                        uri = Uri.parse("http://cdn.example/golden_core/cymt/Terms_of_use_cn.htm");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // The second bracketed title runs from 《 at 53 to 》 at 58, so the end index 59 (exclusive)
        // covers it. Editing the text before these points shifts both ranges.
        privacyContent.setSpan(clickableSpan, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyContent.setSpan(new ForegroundColorSpan(Color.parseColor("#3F77FD")), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString customContent = new SpannableString("另外创意美涂需要您授权以下权限来保证您的体验：部分手机需要获取设备信息权限，用于为您推荐更适合的内容。");
        // Indices 31 to 35 in customContent cover the four characters for device information,
        // which are shown in bold.
        customContent.setSpan(new StyleSpan(Typeface.BOLD), 31, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(privacyContent).append(customContent);

        tvContent.setText(stringBuilder);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Replaces any earlier listener. Passing null turns the allow and reject callbacks into
     * no-ops.
     */
    public void setClickListener(IPermissionAccessListener listener) {
        this.listener = listener;
    }

    public interface IPermissionAccessListener {

        void onClickAllow();

        void onClickReject();

    }
}
