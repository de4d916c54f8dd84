/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the API object WXAPIFactory returns. It talks to no WeChat app; it keeps the last request it was handed so a test can read it. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiStandIn implements IWXAPI {

    /** The last request given to sendReq by any instance. */
    public static BaseReq lastReq;
    /** What isWXAppInstalled reports; only a test changes it. */
    public static boolean wxAppInstalled = true;

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wxAppInstalled;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }
}
