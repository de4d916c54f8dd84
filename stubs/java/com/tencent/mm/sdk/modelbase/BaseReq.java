/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the common base of the requests handed to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
