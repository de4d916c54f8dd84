/*
 * Shows a full-width bottom dialog holding a single wheel of item names taken from a list of
 * BatchBankItem, and reports the chosen entry through ProGoodsTypeInterface. The constructor
 * builds everything at once: it finds the views, attaches the listeners, then fills the wheel.
 * mCurrentkey and mCurrentvalue start at the first list entry and follow the wheel as it turns.
 * The confirm button passes them to the callback and dismisses the dialog.
 */
package com.mileza.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mileza.R;
import com.mileza.module.BatchBankItem;
import com.mileza.wheel.widget.OnWheelChangedListener;
import com.mileza.wheel.widget.WheelView;
import com.mileza.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.List;

public class ProGoodsTypesDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {
	private Context mContext;
	private Button mBtnConfirm;
	private ProGoodsTypeInterface goodsTypeCallback;

	/**
	 * 商品数据
	 */
	protected String[] mGoodtypeDatas;

	private WheelView mViewGoodstype;

	private List<BatchBankItem> typeDatasList;

	/**
	 * Hold the getSbname and getSbno values of the selected entry; they stay null when the list is
	 * empty, and confirm would then send that null pair.
	 */
	protected String mCurrentkey;
	protected String mCurrentvalue;

	public ProGoodsTypesDialog(Context ctx,
			ProGoodsTypeInterface callback,
			List<BatchBankItem> datas) {
		super(ctx);
		this.mContext = ctx;
		this.goodsTypeCallback = callback;
		this.typeDatasList = datas;
		initView(ctx);
	}

	private void initView(Context ctx) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View mDialogView = LayoutInflater.from(ctx).inflate(
				R.layout.pro_goodstype_dialog, null, true);
		setContentView(mDialogView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
		lp.alpha = 1.0f; //设置透明度
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.mystyleDialog);
		// 点击外部区域取消DIALOG的显示
		setCanceledOnTouchOutside(true);
		// The order matters: setUpListener and setUpData use the views that setUpViews finds, so
		// calling it later would leave them working on null views.
		setUpViews();
		setUpListener();
		setUpData();
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	/**
	 * 显示
	 */
	public void showDialog() {
		show();
	}

	/**
	 * 关闭
	 */
	public void hideLoadingDialog() {
		dismiss();
	}

	/**
	 * 设置初始化时的商品类别
	 */
	protected void initGoodstypeData() {
		if(typeDatasList!=null && !typeDatasList.isEmpty()){
			mCurrentkey = typeDatasList.get(0).getSbname();
			mCurrentvalue = typeDatasList.get(0).getSbno();
		}
		// The wheel labels line up index for index with typeDatasList, which lets updateShowdata
		// map the wheel's current item straight back to a list entry.
		mGoodtypeDatas = new String[typeDatasList.size()];
		for (int i = 0; i < typeDatasList.size(); i++) {
			mGoodtypeDatas[i] = typeDatasList.get(i).getSbname();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Turning the wheel only updates the pending key and value; nothing reaches the callback
		// until confirm is tapped.
		if (wheel == mViewGoodstype) {
			updateShowdata();
		}
	}
	
	private void updateShowdata() {
		int pCurrent = mViewGoodstype.getCurrentItem();
		mCurrentkey = typeDatasList.get(pCurrent).getSbname();
		mCurrentvalue = typeDatasList.get(pCurrent).getSbno();
	}

	private void setUpViews() {
		mViewGoodstype = (WheelView)findViewById(R.id.pro_dialog_goodstype);
		mBtnConfirm = (Button)findViewById(R.id.pro_btn_confirm);
	}

	private void setUpListener() {
		
		mViewGoodstype.addChangingListener(this);
		// 设置点击
		mBtnConfirm.setOnClickListener( this);
	}

	private void setUpData() {
		initGoodstypeData(); //初始化商品类别数据
		
		mViewGoodstype.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mGoodtypeDatas));
		
		mViewGoodstype.setVisibleItems(7); //显示条目设置为7个
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_btn_confirm: //确定按钮
			showSelectedResult();
			break;
		default:
			break;
		}
	}

	// 显示结果
	private void showSelectedResult() {
		// If the wheel was never turned, this still sends the first entry set in
		// initGoodstypeData.
		goodsTypeCallback.getGoodsTypeResult(mCurrentkey, mCurrentvalue);
		dismiss();
	}

	/**
	 * Implemented by the caller; key receives the shown name (getSbname) and value the entry's
	 * getSbno, for example those of the second list entry after the wheel moves to index 1.
	 */
	public interface ProGoodsTypeInterface {
		public void getGoodsTypeResult(String key, String value);
	}
}
