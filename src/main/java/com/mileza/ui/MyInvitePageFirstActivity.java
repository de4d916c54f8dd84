/*
 * Shows the user's invitation-code summary and links to the related invite screens. Every onResume
 * looks up the views, requests the invite data and binds the click handlers, so the numbers are
 * fetched again each time the screen comes back to the foreground. The response callback fills the
 * counters and turns used versus total codes into an angle for the ScheduleView. onClick sends the
 * four buttons to the back action, a help web page, the detail screen and the send-code screen.
 * Analytics sessions are opened in onResume and closed in onPause.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.myviews.ScheduleView;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInvitePageFirstActivity extends BaseActivity implements View.OnClickListener{

	private ScheduleView mySchedule; 
	private ImageView btn_about;
	private TextView intoInviteMaInfoBtm,beiShuNum,lossNum,hasSendNum,hanshuNum,
		moneyForSell,moneyForYongJin,showInstructions,show_beishu;
	private LinearLayout ifShowHanShu;
	private ImageView intoSendMaBtm,yaoQingBackBtm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invitepage_first);
		
	}
	
	/**
	 * Lookup, request and binding happen here rather than in onCreate, so each return to the
	 * screen triggers a fresh request; initView must run before boundEvent because it assigns the
	 * fields that boundEvent dereferences.
	 */
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this); 
		
		initView();
		boundEvent();
	}
	
	private void initView(){
		mySchedule = (ScheduleView) findViewById(R.id.scheduleViewId);
		intoInviteMaInfoBtm = (TextView) findViewById(R.id.intoinviteMaInfoId);
		intoSendMaBtm = (ImageView) findViewById(R.id.bilvViewId);//我要赠送邀请码
		yaoQingBackBtm = (ImageView) findViewById(R.id.yaoqingBackBtm);//返回
		btn_about = (ImageView) findViewById(R.id.invitepage_btn_about);
		beiShuNum = (TextView) findViewById(R.id.show_beishu_num);//倍数
		show_beishu = (TextView) findViewById(R.id.show_beishu);
		lossNum = (TextView) findViewById(R.id.inviteLostNum);//剩余代金卷
		hasSendNum = (TextView) findViewById(R.id.invitedSendNum);//已赠送的
		moneyForSell = (TextView) findViewById(R.id.money_for_sellNum);//卖的
		moneyForYongJin = (TextView) findViewById(R.id.money_for_yongJinNum);//赚的
		ifShowHanShu = (LinearLayout) findViewById(R.id.ifShowHanshuId);
		hanshuNum = (TextView) findViewById(R.id.show_hanshu_num);
		showInstructions = (TextView) findViewById(R.id.showInstructions);
		
		// Started only after every view field above is assigned, since the response callback
		// writes into these views.
		requestData();
		
	}
	
	private void boundEvent(){
		intoInviteMaInfoBtm.setOnClickListener(this);
		intoSendMaBtm.setOnClickListener(this);
		yaoQingBackBtm.setOnClickListener(this);
		btn_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.yaoqingBackBtm:
			this.onBackPressed();
			break;
		case R.id.invitepage_btn_about:
			// StaticWebpageActivity receives the page to show under the "url" extra.
			Intent bb = new Intent(MyInvitePageFirstActivity.this,StaticWebpageActivity.class);
			bb.putExtra("url", "http://wapapp.mall.example/wap/tmpl/help/shop_code.html");
			startActivity(bb);
			break;
		case R.id.intoinviteMaInfoId:
			Intent i = new Intent();
			i.setClass(MyInvitePageFirstActivity.this, InviteAndYongJinInfoActivity.class);
			startActivity(i);
			break;
		case R.id.bilvViewId://我要赠送
			Intent ii = new Intent();
			ii.setClass(MyInvitePageFirstActivity.this, I_willSendMaActivity.class);
			startActivity(ii);
			break;
		}
	}

	private void requestData(){
		try {
			Map<String,String> params = new HashMap<String,String>();
			// The stored login token is the only parameter; toUrl combines it with the "invite"
			// action and the module constant.
			params.put("token",SharePerferenceHelper.getToken());
			String getMyInvitation = WebUtil.toUrl("invite", WebUtil.SHELVE_MANAGE_MODULE, params);
			Log.i("url", "invite");
			WebUtil.sendRequest(getMyInvitation,
					null,
					new IWebCallback() {
						
						@Override
						public void webCallback(String jsonString) {
							Log.i("rex",jsonString);
							try {
								JSONObject obj = new JSONObject(jsonString);
								String msg;
								// A response that carries any "success" key is treated as a
								// notice: only its "message" is toasted and no view or counter is
								// updated.
								if ((obj.opt("success")) != null) {
									msg = obj.optString("message");
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}else{
									// optInt yields 0 for a missing key, so absent fields display
									// as 0 instead of throwing.
									int rate = obj.optInt("rate");//剩余的倍数
									int totalcode = obj.optInt("totalcode");
									int usedcode = obj.optInt("usedcode");
									int inviteget = obj.optInt("inviteget");
									int invitesell = obj.optInt("invitesell");
									String instructions = obj.optString("instructions");
									if(!TextUtils.isEmpty(instructions)){
										showInstructions.setText(instructions);
									}else{
										// The instructions view is hidden rather than left blank
										// when the text is empty or missing.
										showInstructions.setVisibility(View.GONE);
									}
									
									// This row is always hidden here, so hanshuNum is never filled
									// or shown.
									ifShowHanShu.setVisibility(View.GONE);
									beiShuNum.setText("" + rate);
									// Remaining codes are derived, not read: totalcode 10 and
									// usedcode 4 display 6.
									lossNum.setText("" + (totalcode-usedcode));
									hasSendNum.setText("" + usedcode);
									moneyForSell.setText("" + invitesell);
									moneyForYongJin.setText("" + inviteget);
									// Maps the used share onto a full circle: 3 used of 12 gives
									// 0.25 × 360 = 90; 1 of 7 gives 51.43, which the int cast
									// truncates to 51.
									float jinDu = Float.parseFloat(usedcode+"")/Float.parseFloat(totalcode+"")*360;
									int myDushu = (int) jinDu;
									mySchedule.setDushu(myDushu);
									// Forces the ring to redraw with the new angle.
									mySchedule.invalidate();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
