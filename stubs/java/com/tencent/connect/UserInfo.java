/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect, com.tencent.open), which can't be had here: fetches the signed-in user's profile. It fetches nothing; it keeps the listener so a test can answer as the service would. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    /** The listener last given to getUserInfo. */
    public static IUiListener lastListener;

    /**
     * Both arguments are ignored; the QQ SDK's UserInfo uses them.
     */
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        lastListener = listener;
    }
}
