/*
 * Builds a full-width share popup from R.layout.dialog_share and sends taps on the WeChat, Sina
 * and Moments buttons to the caller's listener. It dismisses itself on cancel or on a release
 * above the share panel.
 */
package com.mileza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mileza.R;

public class SharePopupWindow extends PopupWindow {

	private View mMenuView;
	private ImageButton ib_share_weixin;
	private ImageButton ib_share_sina;
	private ImageButton ib_share_pengyouquan;
	private TextView tv_share_canel;
	
	@SuppressLint("InflateParams")
	public SharePopupWindow(Context context, View.OnClickListener itemOnclick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so the root layout params in the XML are not applied; width
		// and height are set on the window below instead.
		mMenuView = inflater.inflate(R.layout.dialog_share, null);
		
		ib_share_pengyouquan = (ImageButton) mMenuView
				.findViewById(R.id.ib_share_pengyouquan);
		ib_share_sina = (ImageButton) mMenuView
				.findViewById(R.id.ib_share_sina);
		ib_share_weixin = (ImageButton) mMenuView
				.findViewById(R.id.ib_share_weixin);
		tv_share_canel = (TextView) mMenuView
				.findViewById(R.id.tv_share_canel);

		// Cancel is handled here, so the caller's listener only ever receives the three share
		// buttons.
		tv_share_canel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		
		ib_share_weixin.setOnClickListener(itemOnclick);
		ib_share_sina.setOnClickListener(itemOnclick);
		ib_share_pengyouquan.setOnClickListener(itemOnclick);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Theme);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On ACTION_UP, a release whose y in mMenuView's coordinates lies above the top of
				// ll_share_layout dismisses the popup; with the panel top at 600, a release at y
				// 200 closes it.
				int height = mMenuView.findViewById(R.id.ll_share_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches mMenuView, including ones that
				// do not dismiss.
				return true;
			}
		});
	}
}
