/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the API object WXAPIFactory returns. It talks to no WeChat app; it keeps the last request it was handed so a test can read it, and answers a sign-in or pay request as WeChat does: it starts the app's entry activity (<package>.wxapi.WXEntryActivity or WXPayEntryActivity) with the answer in the intent, which handleIntent hands to the handler. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {

    /** The last request given to sendReq by any instance. */
    public static BaseReq lastReq;
    /** What isWXAppInstalled reports; only a test changes it. */
    public static boolean wxAppInstalled = true;
    /** The code a sign-in answers with, of the WeChat account signed in (one the backend stand-in's wxaccounts knows); null: the user refuses. */
    public static String signInCode = "wx-code-3";
    /** WeChat Pay's answer, a BaseResp.ErrCode: cancelled unless a test's own call says paid (ERR_OK). */
    public static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private final Context context;

    public WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Registers nothing and always reports success; the SDK's registerApp registers the app id
        // with the WeChat app.
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wxAppInstalled;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        boolean pay = req instanceof PayReq;
        // Only sign-in and pay get an answer; a share (SendMessageToWX.Req) gets none here, while
        // WeChat answers shares through WXEntryActivity too.
        if (pay || req instanceof SendAuth.Req) {
            int errCode = pay ? payErrCode : signInCode == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
            context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WX" + (pay ? "Pay" : "") + "EntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pay", pay).putExtra("errCode", errCode).putExtra("code", signInCode));
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra("errCode")) {
            return false;
        }
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = intent.getStringExtra("code");
        BaseResp resp = intent.getBooleanExtra("pay", false) ? new PayResp() : auth;
        resp.errCode = intent.getIntExtra("errCode", 0);
        handler.onResp(resp);
        return true;
    }
}
