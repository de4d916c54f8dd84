/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the common base of WeChat's answers, handed to IWXAPIEventHandler.onResp. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * A subset of the SDK's ErrCode values.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
