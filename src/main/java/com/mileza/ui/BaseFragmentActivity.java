/*
 * Base for FragmentActivity screens: it adds each instance to the ActivityManagerUtil singleton on
 * create and removes it on destroy, the same registration BaseActivity does.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mileza.utils.ActivityManagerUtil;

/**
 * @ClassName: BaseFragmentActivity.java
 * @Description: FragmentActivity基类
 */
public class BaseFragmentActivity extends FragmentActivity {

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

}
