/*
 * Shows a message dialog with left and right buttons. The setters fill the texts and substitute
 * fixed error strings for empty input. Both buttons route through the single onClick, which picks
 * leftBtnClick or rightBtnClick on OnOkClickListener by view id. Neither click dismisses, so the
 * listener or the caller closes the dialog with hideLoadingDialog. The back key dismisses only
 * while the cancelable field is true.
 */
package com.mileza.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mileza.R;

public class OneContentTwoButtonDialog extends Dialog implements View.OnClickListener {

	private TextView rightBtn_tv;
	private TextView leftBtn_tv;
	private OnOkClickListener mOnOkClickListener;
	private Context mContext;
	private TextView content_tv;
	private boolean cancelable = true;

	public OneContentTwoButtonDialog(Context context, OnOkClickListener onOkClickListener) {
		super(context);
		this.mContext = context;
		this.mOnOkClickListener = onOkClickListener;
		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.one_content_two_button_dialog, null, true);
		content_tv = (TextView) view.findViewById(R.id.yun_real_show_content);
		rightBtn_tv = (TextView) view.findViewById(R.id.yun_real_show_ok);
		leftBtn_tv = (TextView) view.findViewById(R.id.yun_real_show_goback);
		leftBtn_tv.setOnClickListener(this);
		rightBtn_tv.setOnClickListener(this);
		setContentView(view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Outside-touch behaviour is not set here, so it follows the dialog theme's default.
		getWindow().setWindowAnimations(R.style.myHongbaoDialog);
	}

	public void setContentMsg(String contentMsg) {
		if (!TextUtils.isEmpty(contentMsg)) {
			content_tv.setText(contentMsg);
		} else {
			content_tv.setText("出错啦！木有内容可供参考！");
		}
	}
	
	public void setRightBtnMsg(String contentMsg) {
		if (!TextUtils.isEmpty(contentMsg)) {
			rightBtn_tv.setText(contentMsg);
		} else {
			rightBtn_tv.setText("内容出错！");
		}
	}

	public void setLeftBtnMsg(String contentMsg) {
		if (!TextUtils.isEmpty(contentMsg)) {
			leftBtn_tv.setText(contentMsg);
		} else {
			leftBtn_tv.setText("内容出错！");
		}
	}
	
	public void setDialogCancelable(boolean b){
		cancelable = b;
	}
	public void showDialog() {
		this.show();
	}

	public static interface OnOkClickListener {
		public void leftBtnClick();
		public void rightBtnClick();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so the ids here must match the ones wired in initView. Any other
		// view id does nothing.
		switch(v.getId()){
		case R.id.yun_real_show_goback:
			mOnOkClickListener.leftBtnClick();
			break;
		case R.id.yun_real_show_ok:
			mOnOkClickListener.rightBtnClick();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is decided by the field alone because this override never calls the framework's
		// cancel handling.
		if(cancelable) this.dismiss();
	}

	/**
	 * Dismisses despite the name; this is the way to close the dialog after a button callback.
	 */
	public void hideLoadingDialog() {
		this.dismiss();
	}
}
