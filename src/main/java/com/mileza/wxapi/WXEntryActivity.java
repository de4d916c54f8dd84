/*
 * Handles WeChat SDK callbacks: onCreate hands its launching intent to a WeChat API object that
 * reports the request or response to this handler, then finishes the activity at once. A
 * successful login response writes its authorization code to OtherLoginUtil.WEIXIN_CODE before
 * getMyInfo is called.
 */
package com.mileza.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.mileza.utils.OtherLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：登录授权成功时用code取微信用户信息（交给OtherLoginUtil.resultCb），之后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, OtherLoginUtil.WEIXIN_APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Failed, cancelled and non-login responses are ignored.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			OtherLoginUtil.WEIXIN_CODE = ((SendAuth.Resp) resp).code;
			OtherLoginUtil.getMyInfo();
		}
	}
}
