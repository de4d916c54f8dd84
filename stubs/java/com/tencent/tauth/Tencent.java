/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect, com.tencent.open), which can't be had here: the sign-in and share entry point. It opens no QQ app and calls no listener itself; it keeps the last listener and share Bundle in static fields so a test can read them and answer as the service would. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** The instance createInstance made last. */
    public static Tencent lastInstance;
    /** The listener last given to login, shareToQQ or handleResultData. */
    public static IUiListener lastListener;
    /** The Bundle last given to shareToQQ. */
    public static Bundle lastShareParams;

    private final QQToken token = new QQToken();

    private Tencent() {
    }

    /**
     * appId is dropped, while the QQ SDK keeps it in the token (QQToken.getAppId).
     */
    public static Tencent createInstance(String appId, Context context) {
        lastInstance = new Tencent();
        return lastInstance;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        lastListener = listener;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        lastListener = listener;
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        lastListener = listener;
    }

    /** True once a non-empty access token was set. */
    public boolean isSessionValid() {
        // Expiry is not checked; the QQ SDK's answer is also false once expires_in has run out.
        return !TextUtils.isEmpty(token.getAccessToken());
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
