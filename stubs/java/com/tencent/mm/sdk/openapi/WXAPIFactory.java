/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: hands out the stand-in API object. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * Ignores appId, unlike the SDK's factory.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }
}
