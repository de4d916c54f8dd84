/*
 * Shows a message dialog with one button. setMsg and setOk fill the texts, substituting fixed
 * error strings when given empty input. A tap on the button only calls OnOkClickListener.clickOK;
 * the dialog stays open until the caller calls hideLoadingDialog or dismisses it. The back key
 * follows the cancelable field, while an outside tap always dismisses.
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

public class OneContentOneButtonDialog extends Dialog implements View.OnClickListener {

	private TextView ok_tv;
	private OnOkClickListener mOnOkClickListener;
	private Context mContext;
	private TextView content_tv;
	/**
	 * Read only by onBackPressed; outside touches ignore it.
	 */
	private boolean cancelable = true;

	public OneContentOneButtonDialog(Context context, OnOkClickListener onOkClickListener) {
		super(context);
		this.mContext = context;
		this.mOnOkClickListener = onOkClickListener;
		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.one_content_one_button_dialog, null, true);
		content_tv = (TextView) view.findViewById(R.id.one_one_show_content);
		ok_tv = (TextView) view.findViewById(R.id.one_one_show_ok);
		ok_tv.setOnClickListener(this);
		setContentView(view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.myHongbaoDialog);
		// Dialog.setCanceledOnTouchOutside(true) also makes the dialog framework-cancelable, so a
		// tap outside closes it even after setDialogCancelable(false).
		this.setCanceledOnTouchOutside(true);
	}

	public void setMsg(String contentMsg) {
		if (!TextUtils.isEmpty(contentMsg)) {
			content_tv.setText(contentMsg);
		} else {
			// Null and empty input both take this fallback text.
			content_tv.setText("出错啦！木有内容可供参考！");
		}
	}
	
	public void setOk(String contentMsg) {
		if (!TextUtils.isEmpty(contentMsg)) {
			ok_tv.setText(contentMsg);
		} else {
			ok_tv.setText("内容出错！");
		}
	}

	
	public void setDialogCancelable(boolean b){
		cancelable = b;
	}
	public void showDialog() {
		this.show();
	}

	public static interface OnOkClickListener {
		public void clickOK();
	}

	@Override
	public void onClick(View v) {
		// The dialog is not dismissed here; the listener must close it if needed.
		mOnOkClickListener.clickOK();
	}
	
	@Override
	public void onBackPressed() {
		if(cancelable) this.dismiss();
	}

	public void hideLoadingDialog() {
		this.dismiss();
	}
}
