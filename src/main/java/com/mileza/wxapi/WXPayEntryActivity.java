/*
 * Reuses WXEntryActivity's launch and finish and handles only payment responses. The SDK error
 * code is mapped to success, cancel or fail and reported with the order number and split flag last
 * saved in PingPayUtil, then a broadcast tells the payment screen to refresh.
 */
package com.mileza.wxapi;

import android.content.Intent;

import com.mileza.application.CustomApplication;
import com.mileza.wxpay.PingPayUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * 微信支付回调（接收与关闭同WXEntryActivity）：像Ping++一样上报支付结果，广播刷新支付页面（拆单为YES，否则为NO）
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			String result = resp.errCode == BaseResp.ErrCode.ERR_OK ? "success"
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "fail";
			PingPayUtil.requestPayResult(this, result, PingPayUtil.orderNo, PingPayUtil.isSplitSingle);
			Intent intent = new Intent(CustomApplication.BROADCAST_ACTION_REFRESH_VIEW_FOR_WEIXIN_PAY_RESULT);
			intent.putExtra("split_single", "YES".equals(PingPayUtil.isSplitSingle) ? "YES" : "NO");
			sendBroadcast(intent);
		}
	}
}
