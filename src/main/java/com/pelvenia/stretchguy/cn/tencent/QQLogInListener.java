/*
 * Receives one QQ sign-in outcome from QQUtil as status, message and openid.
 */
package com.pelvenia.stretchguy.cn.tencent;

public interface QQLogInListener {
    void onLoginResult(String result, String msg, String openId);
}
