/*
 * Shows a centred menu dialog for one shelf goods item and reports which row was tapped. The
 * constructor inflates R.layout.popupdialog, sizes the window from the screen width, and wires one
 * shared listener to six rows and the cancel button. setShelfManageGoodsList then sets labels,
 * icons and clickability from the item's sold-out, top and optype state. setPosition and
 * setOnItemClickListener supply what the callback passes on. Every tap, including cancel,
 * dismisses the dialog; only non-cancel taps reach the listener, with the tapped view id, the
 * stored position and the stored item.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.ShelfManageGoodsList;

/**
 *
 * @Title:PopupDialog
 * @Description:我的弹出菜单
 */
public class PopupDialog extends Dialog {
	private Context context;
	private LinearLayout ll_xiajia, ll_zhiding, ll_liyou, ll_zhutu, ll_lianjie, ll_shanchu;
	private ImageView iv_xiajia, iv_zhiding, iv_liyou, iv_zhutu, iv_lianjie;
	private TextView tv_xiajia, tv_zhiding;
	private Button btn_cancle;
	private ShelfManageGoodsList mShelfManageGoodsList;
	/**
	 * Index passed back through onItemClick; it stays 0 unless setPosition is called.
	 */
	private int position;

	public PopupDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Must come before setContentView below, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cast means the context must be an Activity, otherwise construction throws
		// ClassCastException.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.popupdialog, null);
		setContentView(view);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The window is 90% of the screen width, and its height is 85% of that, each truncated to
		// int; a 1080 px wide screen gives w = 972 and h = 826.
		int w = (int) (screenW * 0.9);
		int h = (int) (w * 0.85);

		WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = w; // 宽度
		lp.height = h; // 高度
		lp.alpha = 1.0f; // 透明度
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.popupdialogAnimation); // 添加动画
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// An empty drawable replaces the default window background, so only the inflated layout's
		// own background is drawn; this constructor is deprecated, hence the suppression above.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);

		bindView(view);
	}

	/**
	 *
	 * @Title:bindView
	 * @Description:绑定控件(view)
	 */
	private void bindView(View view) {
		ll_xiajia = (LinearLayout) view.findViewById(R.id.popupdialog_ll_xiajia);
		ll_zhiding = (LinearLayout) view.findViewById(R.id.popupdialog_ll_zhiding);
		ll_liyou = (LinearLayout) view.findViewById(R.id.popupdialog_ll_liyou);
		ll_zhutu = (LinearLayout) view.findViewById(R.id.popupdialog_ll_zhutu);
		ll_lianjie = (LinearLayout) view.findViewById(R.id.popupdialog_ll_lianjie);
		ll_shanchu = (LinearLayout) view.findViewById(R.id.popupdialog_ll_shanchu);
		iv_xiajia = (ImageView) view.findViewById(R.id.popupdialog_iv_xiajia);
		iv_zhiding = (ImageView) view.findViewById(R.id.popupdialog_iv_zhiding);
		iv_liyou = (ImageView) view.findViewById(R.id.popupdialog_iv_liyou);
		iv_zhutu = (ImageView) view.findViewById(R.id.popupdialog_iv_zhutu);
		iv_lianjie = (ImageView) view.findViewById(R.id.popupdialog_iv_lianjie);
		tv_xiajia = (TextView) view.findViewById(R.id.popupdialog_tv_xiajia);
		tv_zhiding = (TextView) view.findViewById(R.id.popupdialog_tv_zhiding);
		btn_cancle = (Button) view.findViewById(R.id.popupdialog_btn_cancle);

		// One listener instance serves every row and the cancel button, and it tells them apart
		// only by view id.
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		ll_xiajia.setOnClickListener(myOnClickListener);
		ll_zhiding.setOnClickListener(myOnClickListener);
		ll_liyou.setOnClickListener(myOnClickListener);
		ll_zhutu.setOnClickListener(myOnClickListener);
		ll_lianjie.setOnClickListener(myOnClickListener);
		ll_shanchu.setOnClickListener(myOnClickListener);
		btn_cancle.setOnClickListener(myOnClickListener);
	}

	public void setShelfManageGoodsList(ShelfManageGoodsList shelfManageGoodsList) {
		mShelfManageGoodsList = shelfManageGoodsList;
		// Sold-out state decides which rows respond. When the item is not sold out, the five rows
		// in setBtnClickable become clickable; when it is sold out they are disabled, and only
		// ll_xiajia may be re-enabled below. ll_shanchu is not touched here and stays clickable,
		// because setOnClickListener made it so.
		if(!shelfManageGoodsList.isSellout()) {
			setBtnClickable(true);// 开启所有按钮的点击

			// Only the label depends on isIstop; the optype branch below overwrites the icon set
			// in the else branch, so the top icon follows optype.
			if(shelfManageGoodsList.isIstop()) {// 是否置顶
				tv_zhiding.setText("已置顶");
			} else {
				tv_zhiding.setText("置顶");
				iv_zhiding.setImageResource(R.drawable.zhiding_icon);
			}

			// optype "0" selects the first label/icon pair and a coloured top icon; any other
			// value selects the second pair and a grey top icon. getOptype must not return null,
			// or equals throws.
			if(shelfManageGoodsList.getOptype().equals("0")) {// 判断当前商品的上下架状态
				tv_xiajia.setText("下架");
				iv_xiajia.setImageResource(R.drawable.xiajia_icon);

				iv_zhiding.setImageResource(R.drawable.zhiding_icon);// 当前商品已上架时的置顶状态
			} else {
				tv_xiajia.setText("上架");
				iv_xiajia.setImageResource(R.drawable.shangjia_icon);

				iv_zhiding.setImageResource(R.drawable.zhiding_icon_gray);// 当前商品未上架时的置顶状态
			}

			iv_liyou.setImageResource(R.drawable.tuijianliyou_icon);
			iv_zhutu.setImageResource(R.drawable.zhutushezhi_icon);
			iv_lianjie.setImageResource(R.drawable.fuzhilianjie_icon);
		} else {
			setBtnClickable(false);// 关闭所有按钮的点击
			if(shelfManageGoodsList.getOptype().equals("0")) {// 判断当前商品的上下架状态
				tv_xiajia.setText("下架");
				iv_xiajia.setImageResource(R.drawable.xiajia_icon);
				// In the sold-out case ll_xiajia stays clickable only when optype is "0".
				ll_xiajia.setClickable(true);// 售完状态下此时的下架按钮仍然可点击
			} else {
				tv_xiajia.setText("上架");
				iv_xiajia.setImageResource(R.drawable.shangjia_icon_gray);
				ll_xiajia.setClickable(false);
			}

			iv_zhiding.setImageResource(R.drawable.zhiding_icon_gray);// 售完时置顶图标置灰
			iv_liyou.setImageResource(R.drawable.tuijianliyou_icon_gray);
			iv_zhutu.setImageResource(R.drawable.zhutushezhi_icon_gray);
			iv_lianjie.setImageResource(R.drawable.fuzhilianjie_icon_gray);
		}
	}

	/**
	 *
	 * @Title:setBtnClickable
	 * @Description:设置其他button是否可点击
	 * @param isClickable
	 */
	private void setBtnClickable(boolean isClickable) {
		// ll_shanchu and the cancel button are not included, so their clickability is never
		// changed here.
		ll_xiajia.setClickable(isClickable);
		ll_zhiding.setClickable(isClickable);
		ll_liyou.setClickable(isClickable);
		ll_zhutu.setClickable(isClickable);
		ll_lianjie.setClickable(isClickable);
	}

	/**
	 * 自定义监听类
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancel is recognised by comparing ids with btn_cancle, and every other view id is
			// forwarded. mShelfManageGoodsList is null if setShelfManageGoodsList was never
			// called.
			if (v.getId() != btn_cancle.getId()) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v.getId(), position, mShelfManageGoodsList);
				}
			}
			// Runs for every click, so the dialog closes even when no listener is set.
			PopupDialog.this.dismiss();
		}
	}

	/**
	 * 接口对象
	 */
	private OnItemClickListener mOnItemClickListener;

	/**
	 *
	 * @Title:PopupDialog
	 * @Description:创建一个item点击事件
	 */
	public interface OnItemClickListener {
		/**
		 *
		 * @Title:onItemClick
		 * @Description:item被点击时回调
		 * @param id
		 *            被点击控件的id
		 * @param position
		 *            当前商品position
		 * @param goodsList
		 *            当前商品
		 */
		void onItemClick(int id, int position, ShelfManageGoodsList goodsList);
	}

	/**
	 *
	 * @Title:setOnItemClickListener
	 * @Description:提供一个方法，让外界可以设置listener
	 * @param l
	 *            OnItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	/**
	 * 
	 * @Title:PopupDialog 
	 * @Description:设置当前商品的position
	 * @param position 当前商品position
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
