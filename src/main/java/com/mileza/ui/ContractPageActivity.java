/*
 * Contact screen with four entries: email, phone and two messaging apps. Tapping an entry copies
 * its contact value to the clipboard, then opens the matching app. A long press only copies a
 * value and confirms with a toast. The activity itself is the click and long-click listener for
 * all four entries, and both handlers dispatch on the view id.
 */
package com.mileza.ui;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.Tools;

public class ContractPageActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	
	private NewTitleBar titleBar;
	private LinearLayout telBtn;
	private LinearLayout emailBtn;
	private LinearLayout weixinBtn;
	private LinearLayout qqBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contractpage);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		titleBar = (NewTitleBar)findViewById(R.id.contractTitleId);
		// Only the back image and the center image and text are shown; the back image closes the
		// screen.
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, View.VISIBLE,0,View.GONE);
		titleBar.setCenterText("联系示例商城", View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emailBtn = (LinearLayout)findViewById(R.id.emailBtnId);
		telBtn = (LinearLayout)findViewById(R.id.telBtnId);
		weixinBtn = (LinearLayout)findViewById(R.id.weixinBtn);
		qqBtn = (LinearLayout)findViewById(R.id.qqBtn);
		
		emailBtn.setOnClickListener(this);
		// Long clicks are enabled so a press reaches onLongClick; because that method returns
		// true, the same press does not also fire onClick.
		emailBtn.setLongClickable(true);
		emailBtn.setOnLongClickListener(this);
		
		
		telBtn.setOnClickListener(this);
		telBtn.setLongClickable(true);
		telBtn.setOnLongClickListener(this);
		
		
		weixinBtn.setOnClickListener(this);
		weixinBtn.setLongClickable(true);
		weixinBtn.setOnLongClickListener(this);
		
		
		qqBtn.setOnClickListener(this);
		qqBtn.setLongClickable(true);
		qqBtn.setOnLongClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emailBtnId:
		{
			// The address is copied before the mail app is asked to open, so it stays on the
			// clipboard whatever happens next.
			copy("kf@shop.example");
			//使用mailto:调用其他应用  
			Uri uri=Uri.parse("mailto:kf@shop.example");  
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			startActivity(intent);
			break;
		}

		case R.id.telBtnId:
		{
			copy("400-000-0000");
			// ACTION_CALL places the call directly instead of showing the dialer, which requires
			// the CALL_PHONE permission.
			Intent intent2 = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:4000000000"));
			startActivity(intent2);
			break;
		}
		case R.id.weixinBtn:
			copy("weixin-service-example");
			try
			{
				// The action given here is replaced by MAIN two lines below, so the intent just
				// launches the explicit component's launcher screen in a new task.
				Intent intent3 = new Intent(Intent.ACTION_SEND_MULTIPLE);
				ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
				intent3.setAction("android.intent.action.MAIN");  
				intent3.addCategory("android.intent.category.LAUNCHER");  
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				intent3.setComponent(cmp);  
				startActivityForResult(intent3,0); 
				//要直接启动微信应用的对话列表界面
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		case R.id.qqBtn:
			copy("100000001");
			try
			{
				// Same explicit-component launch as above; if the target app is missing, the
				// exception is caught and printed after the number has already been copied.
				Intent intent2 = new Intent();
				ComponentName cmp=new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
				intent2.setAction("android.intent.action.MAIN");  
				intent2.addCategory("android.intent.category.LAUNCHER");  
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				intent2.setComponent(cmp);  
				startActivity(intent2); 
				//要直接启动QQ应用的对话列表界面
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	public void copy(String content){
		// setText stores plain text and replaces whatever the clipboard held before.
		ClipboardManager clipboard = (ClipboardManager)  getSystemService(CLIPBOARD_SERVICE); 
		 clipboard.setText(content);
	}
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.emailBtnId:
			copy("kf@shop.example");
			break;

		case R.id.telBtnId:
			copy("400-000-0000");
			break;
		case R.id.weixinBtn:
			copy("400-000-0001");	
			break;
		case R.id.qqBtn:
			copy("100000001");	
			break;
		default:
			break;
		}
		// The toast appears for every view id, even one that matches none of the cases.
		Tools.toastShow("复制成功");
		return true;
	}
}
