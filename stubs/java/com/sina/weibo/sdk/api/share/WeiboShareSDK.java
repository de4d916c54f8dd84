/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: hands out the stand-in share API. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // Ignores context and appKey.
        return new WeiboShareStandIn();
    }
}
