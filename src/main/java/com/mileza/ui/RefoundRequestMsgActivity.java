/*
 * Lets the user edit a refund reason and hands it back to the calling activity. The text from the
 * launching intent's "msg" extra is preloaded into the edit box. A submit with non-blank text
 * returns it under the same "msg" key with RESULT_OK and finishes. The back arrow finishes without
 * calling setResult, so the caller gets Android's default cancelled result.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.Tools;

/**
 * 编写退货原因的活动界面
 */
public class RefoundRequestMsgActivity extends BaseActivity {
	
	private NewTitleBar titleBar;
	
	private Button     submitBtn;
	
	private EditText refoundMsgEditId ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refound_request_editbox);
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
	
	private void initView(){
		
		refoundMsgEditId = (EditText) findViewById(R.id.refoundMsgEditId);
		
		Intent intent = getIntent();
		
		// The caller's previous text is shown again, so the user edits it rather than retyping it.
		refoundMsgEditId.setText(intent.getStringExtra("msg"));
		
		submitBtn = (Button) findViewById(R.id.refound_msg_submitBtn);
		
		titleBar = (NewTitleBar) findViewById(R.id.refound_request_msgTitleId);
		titleBar.setLeftImage(R.drawable.arrow_left_icon, 0);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("退款说明", View.VISIBLE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blank check trims, so input made only of spaces is rejected, but the
				// untrimmed text is what gets returned.
				if(refoundMsgEditId.getText().toString().trim().length()>0){
					Intent intent = new Intent();
					intent.putExtra("msg", refoundMsgEditId.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Tools.toastShow("请填写内容");
				}
			}
		});
		
	}
	
}
