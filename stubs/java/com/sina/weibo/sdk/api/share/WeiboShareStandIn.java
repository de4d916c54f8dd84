/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the share API WeiboShareSDK returns. It talks to no Weibo app; it keeps the last request and what came with it so a test can read them, and calls no listener itself. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareStandIn implements IWeiboShareAPI {

    /** What isWeiboAppSupportAPI reports; only a test changes it. */
    public static boolean weiboAppSupported = true;
    /** What getWeiboAppSupportAPI reports; only a test changes it. */
    public static int weiboAppSupportApiLevel = 10351;

    /** The last request sent, by either form of sendRequest. */
    public static BaseRequest lastRequest;
    /** What the last sendRequest came with; null when the short form was used. */
    public static AuthInfo lastAuthInfo;
    public static String lastToken;
    public static WeiboAuthListener lastListener;

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return weiboAppSupported;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return weiboAppSupportApiLevel;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        return sendRequest(activity, request, null, null, null);
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener) {
        lastRequest = request;
        lastAuthInfo = authInfo;
        lastToken = token;
        lastListener = listener;
        // True even for a null or empty request; the Weibo SDK checks the request and returns
        // false when it is invalid.
        return true;
    }
}
