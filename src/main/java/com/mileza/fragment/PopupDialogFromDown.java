/*
 * Builds a title-less dialog from any layout resource and pins it to the bottom of the screen at
 * full width and content height, entering and leaving with the popupdialogFromDownAnimation style.
 * Touching outside dismisses it, and the context must be an Activity for the inflation cast.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mileza.R;

/**
 *
 * @Title:PopupDialogFromDown
 * @Description:自定义一个从底部向上弹出的dialog
 */
public class PopupDialogFromDown extends Dialog {
	private Context context;

	public PopupDialogFromDown(Context context, int layoutResID) {
		super(context);
		this.context = context;
		initView(layoutResID);
	}

	@SuppressWarnings("deprecation")
	private void initView(int layoutResID) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = ((Activity) context).getLayoutInflater().inflate(layoutResID, null);
		setContentView(view);

		WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.popupdialogFromDownAnimation); // 添加动画
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// An empty drawable replaces the default window background, so the layout's own background
		// shows edge to edge.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
	}
}
