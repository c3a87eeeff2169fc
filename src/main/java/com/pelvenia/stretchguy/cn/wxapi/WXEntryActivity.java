/*
 * Receives WeChat's callback intent, lets the WeChat SDK decode it into onReq or onResp, then
 * closes at once. Only sign-in responses are forwarded to WeChatUtil.onAuthResult. Success sends
 * "success" with the auth code; failure sends the numeric error code as text with empty data.
 * Other requests and response types are ignored.
 */
package com.pelvenia.stretchguy.cn.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.picfun.WeChatUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers here; the sign-in answer goes to the callback that WeChatUtil kept.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, true).handleIntent(getIntent(), this);
        // Finishing straight away keeps this empty screen from staying on top.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeChatUtil.onAuthResult("success", ((SendAuth.Resp) resp).code);
            } else {
                WeChatUtil.onAuthResult(String.valueOf(resp.errCode), "");
            }
        }
    }
}
