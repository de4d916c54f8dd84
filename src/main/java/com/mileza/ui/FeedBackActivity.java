/*
 * Collects a feedback message and an optional contact, then posts them to the message-box feedback
 * endpoint. The filtering edit text reports each change through its listener, which keeps the
 * counter label in "count/500" form. When submit is clicked, the label is read back through
 * isReachMax to decide whether sendData may run. sendData shows a loading dialog that both server
 * callbacks hide. On a successful reply it schedules finish on the shared handler three seconds
 * later.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyFilterEditText;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
	private NewTitleBar titleBar;
	private TextView modify_password_new_psd_tv_count;
	private MyFilterEditText feedContent;//反馈内容
	private EditText feedContract;//联系方式
	private Button submitBtn;//反馈提交按钮
	/**
	 * Created in onCreate and used to post the delayed finish after a successful submission.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		  handler = new Handler();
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
		modify_password_new_psd_tv_count = (TextView) findViewById(R.id.modify_password_new_psd_tv_count);
		titleBar = (NewTitleBar) findViewById(R.id.feedbackTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("意见反馈", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.ic_launcher,0,0,View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		feedContent = (MyFilterEditText) findViewById(R.id.feedContentId);
		feedContent.setChineseStations(true, 2);  //前面是开启中文过滤，后面针对于中文过滤的补救方法
		feedContent.setMaxLength(500);  //设置能输入的最大长度
		feedContent.setOnChineseListener(new MyFilterEditText.OnChineseListener() {
			
			// Only turns the counter red; the number text stays as last set by hasChinese.
			@Override
			public void reachMaxLength(String inputStr, int inputLength,
					int lastLength) {
				//达到最大长度时，字数显示变红
				modify_password_new_psd_tv_count.setTextColor(getResources().getColor(R.color.color_red1));
				
			}
			
			@Override
			public void hasChinese(String inputStr, int inputLength,
					int lastLength) {
				//更新已输入字数的显示
				modify_password_new_psd_tv_count.setText(lastLength+inputLength+"/500");
				modify_password_new_psd_tv_count.setTextColor(getResources().getColor(R.color.color_gray2));
			}
		});
		
		feedContract = (EditText) findViewById(R.id.feedContactNum);
		submitBtn = (Button) findViewById(R.id.feed_back_submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only content is rejected first. Otherwise sending depends on
				// the counter label not exceeding its limit.
				if(feedContent.getText().toString().trim().length()==0) {
					Tools.toastShow("请填写反馈内容");
				} else if(!isReachMax(modify_password_new_psd_tv_count.getText().toString())){
					sendData();
				}
				
			}
		});
	}
	
	/**
	 * 发送反馈给服务器
	 */
	public void sendData(){
		LoadingDialog.showLoadingDialog(this);
		// No query map is passed; every field goes in the POST body built below.
		String url = WebUtil.toUrl("feedback", WebUtil.MESSAGE_BOX_MODULE, null);
		Map<String,String> params = new HashMap<String,String>();
		params.put("token",SharePerferenceHelper.getToken());
		params.put("saysomething", feedContent.getText().toString().trim());
		String num = feedContract.getText().toString().trim();
		// The contact is optional, so whoami is sent only when it holds non-space text.
		if(num.length()!=0) {
			params.put("whoami",num);
		}
		Log.i("url",url);
		WebUtil.sendRequestForPost(url, null, params,new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject obj = new JSONObject(jsonString);
					// getBoolean throws if success is missing, which lands in the catch with no
					// toast; the dialog is already hidden by then.
					if(obj.getBoolean("success")){
						Tools.toastShow("反馈成功");
						// The 3000 ms delay keeps the success toast on screen before the activity
						// closes.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								FeedBackActivity.this.finish();
							}
						}, 3000);
					}else{
						Tools.toastShow("反馈失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				// The failure callback only dismisses the dialog, so the typed content stays for
				// another try.
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	/**
	 * 判断是否达到输入限制
	 * @param s
	 */
	private boolean isReachMax(String s) {
		// Parses the counter label "count/limit". For "120/500", 120 is not above 500, so it
		// returns false and sending goes ahead. For "501/500" it shows the limit toast and returns
		// true. The label must hold one slash with numbers on both sides.
		boolean isReachMax = true;
		String[] nums = s.split("/");
		
		int num = Integer.parseInt(nums[0]);
		int totalNum = Integer.parseInt(nums[1]);
		if(num>totalNum) {
			Tools.toastShow("最多只能输入"+totalNum+"个");
		} else {
			isReachMax = false;
		}
		return isReachMax;
	}
	@Override
	protected void onStop() {
		super.onStop();
	      handler.removeCallbacks(handler.getLooper().getThread());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	      handler.removeCallbacks(handler.getLooper().getThread());
	}
}
