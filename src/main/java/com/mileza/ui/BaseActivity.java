/*
 * Base for activities: each instance registers with the ActivityManagerUtil singleton on create
 * and unregisters on destroy. It also forwards a successful payment result from request code 4096
 * to PingPayUtil.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mileza.utils.ActivityManagerUtil;
import com.mileza.wxpay.PingPayUtil;

/**
 * @ClassName: BaseActivity.java
 * @Description: activity基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将当前activity放到管理类中
		ActivityManagerUtil.getActivityManagerUtil().addActivity(this); 
	}
	
	//在activity销毁时从退出管理中移除
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerUtil.getActivityManagerUtil().removeActivity(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//ping++回调结果
		super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK with request code 4096 is handled; the result intent's extras are
			// read without a null check.
			if (resultCode == Activity.RESULT_OK && requestCode == 4096) {
				
				String result = data.getExtras().getString("pay_result");
				// The order number and split flag come from static PingPayUtil fields, not from
				// the result intent.
				PingPayUtil.requestPayResult(this, result,PingPayUtil.orderNo,PingPayUtil.isSplitSingle);
			}
		
	}

}
