/*
 * Shows a full-width popup for choosing a photo source, with take-photo, choose-photo and cancel
 * entries from the dialog_photograph layout. Cancel dismisses the popup itself, while the two
 * photo entries share the listener passed in by the caller, which can tell them apart by the
 * clicked view's id. Releasing a touch above the menu block also closes it.
 */
package com.mileza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mileza.R;

/**
 * 拍照/选择照片弹出框
 * 
 */
@SuppressLint("InflateParams")
public class PhotographPopupWindow extends PopupWindow {

	private View mMenuView;

	private TextView tv_share_canel; // 取消
	private TextView tv_select_photo_click; // 选择照片
	private TextView tv_take_photo_click; // 拍摄照片
	

	public PhotographPopupWindow(Context context, View.OnClickListener itemOnclick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_photograph, null);
		tv_share_canel = (TextView) mMenuView.findViewById(R.id.tv_share_canel);
		tv_select_photo_click = (TextView) mMenuView.findViewById(R.id.tv_select_photo_click);
		tv_take_photo_click = (TextView) mMenuView.findViewById(R.id.tv_take_photo_click);
	
		// 取消
		tv_share_canel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 选择照片
		tv_select_photo_click.setOnClickListener(itemOnclick);
		// 拍摄照片
		tv_take_photo_click.setOnClickListener(itemOnclick);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.Theme);

		// 点击其他地方消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Compares the touch y in mMenuView coordinates with ll_share_layout's top in its
				// parent's coordinates, which agree when ll_share_layout is a direct child of the
				// inflated root. With the block's top at 600 px, releasing at y = 250 dismisses
				// and releasing at y = 700 does not.
				int height = mMenuView.findViewById(R.id.ll_share_layout)
						.getTop();
				int y = (int) event.getY();
				// Only the release is checked; down and move events never dismiss.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch reaching mMenuView is consumed, whether or not it dismisses.
				return true;
			}
		});

	}
}
