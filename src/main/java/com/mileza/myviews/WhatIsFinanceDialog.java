/*
 * Shows a message dialog with a title, a body and one OK text, and forwards the OK tap to an
 * OnOkClickListener. The caller fills the texts through setTitle, setMsg and setOk before showing
 * it. Each setter falls back to a fixed error text when given null or an empty string.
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

public class WhatIsFinanceDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView title_tv;
	private TextView content_tv;
	private TextView ok_tv;

	private OnOkClickListener mOnOkClickListener;
	private String message;
	private boolean cancelable = true;

	public WhatIsFinanceDialog(Context ctx, OnOkClickListener onOkClickListener) {
		super(ctx);
		this.mContext = ctx;
		this.mOnOkClickListener = onOkClickListener;
		initView(ctx);
	}

	private void initView(Context ctx) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View mDialogView = LayoutInflater.from(ctx).inflate(
				R.layout.what_is_finance_dialog, null, true);
		title_tv = (TextView) mDialogView
				.findViewById(R.id.finance_dialog_show_title);
		content_tv = (TextView) mDialogView
				.findViewById(R.id.finance_dialog_show_content);
		ok_tv = (TextView) mDialogView
				.findViewById(R.id.finance_dialog_show_ok);
		ok_tv.setOnClickListener(this);
		setContentView(mDialogView);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.myHongbaoDialog);
		// 点击外部区域取消DIALOG的显示
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置提示内容
	 * 
	 * @param msg
	 */
	public void setMsg(String msg) {
		message = msg;
		if (!TextUtils.isEmpty(msg)) {
			content_tv.setText(msg);
		} else {
			content_tv.setText("出错啦！木有内容可供参考！");
		}
	}

	/**
	 * 设置提示标题
	 * 
	 * @param msg
	 */
	public void setTitle(String msg) {
		// Each of the three setters overwrites message, so it holds whichever text was set last.
		message = msg;
		if (!TextUtils.isEmpty(msg)) {
			title_tv.setText(msg);
		} else {
			title_tv.setText("标题内容出错！");
		}
	}

	/**
	 * 设置确定按钮文字
	 * 
	 * @param msg
	 */
	public void setOk(String msg) {
		message = msg;
		if (!TextUtils.isEmpty(msg)) {
			ok_tv.setText(msg);
		} else {
			ok_tv.setText("内容出错！");
		}
	}

	public void setDialogCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 显示
	 */
	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View v) {
		// Only notifies the listener; the dialog stays open unless the listener or the caller
		// dismisses it.
		mOnOkClickListener.clickOK();
	}

	@Override
	public void onBackPressed() {
		// setDialogCancelable affects only the back key; tapping outside still cancels the dialog,
		// because initView calls setCanceledOnTouchOutside(true).
		if (cancelable == true)
			dismiss();
	}

	/**
	 * 关闭
	 */
	public void hideLoadingDialog() {
		dismiss();
	}

	public interface OnOkClickListener {
		public void clickOK();

	}
}
