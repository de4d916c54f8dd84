/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the API object the app registers and sends requests through. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
