/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the sign-in request and its answer. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }

    /**
     * Lacks the SDK's state field, which in WeChat's answer echoes the request's state.
     */
    public static class Resp extends BaseResp {

        /** The code the app trades for the signed-in account's access token. */
        public String code;
    }
}
