/*
 * Shows a full-screen guide dialog held in a shared static slot. showDialog creates and shows one
 * only when none is registered and calls SharePerferenceHelper.saveAddShareGuide; hideDialog, the
 * back key and detachment clear the slot. Both guide buttons call jump, which dismisses the
 * dialog. With no stored token, jump shows a toast and opens LoginActivity; otherwise it starts
 * AddShareOrderActivity for a result from the NewXunXianActivity context.
 */
package com.mileza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mileza.R;
import com.mileza.ui.AddShareOrderActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.NewXunXianActivity;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;

public class XunXianGuideDialog extends Dialog {

	/**
	 * Holds the context this dialog was constructed with. jump casts it to NewXunXianActivity on the
	 * logged-in path.
	 */
	private Context mContext;
	
	/**
	 * The registered instance stays non-null while one is showing, so showDialog does not stack a
	 * second dialog.
	 */
	private static XunXianGuideDialog mLoadingDialog;
	
	private boolean cancelable = true;

	public XunXianGuideDialog(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View v = LayoutInflater.from(context).inflate(R.layout.xunxian_guide,
				null, true);
		setContentView(v);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(false);
		// Default back and outside-touch cancelling are off; onBackPressed dismisses through the
		// static reference instead.
		setCancelable(false);
		
		v.findViewById(R.id.xunxianguidebtn1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump();
			}
		});
		
		v.findViewById(R.id.xunxianguidebtn2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump();
			}
		});
		
	}

	private void jump(){
		hideDialog();
		if(TextUtils.isEmpty(SharePerferenceHelper.getToken())){
			Tools.toastShow("请登录后再使用该功能");
			Intent i = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(i);
		}
		else{
			// The constructor's context must be a NewXunXianActivity for the cast below; the
			// result returns with BelowBanner.REQUEST_CODE_ADD_SHARE_ORDER.
			Intent i = new Intent(mContext,AddShareOrderActivity.class);
			((NewXunXianActivity)mContext).startActivityForResult(i, BelowBanner.REQUEST_CODE_ADD_SHARE_ORDER);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the static slot only if it still points at this dialog, so a newer instance keeps
		// its registration.
		if (mLoadingDialog == this) {
			mLoadingDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		}
	}

	public static XunXianGuideDialog showDialog(Context context) {

		// Repeat calls return the registered dialog without showing it again or saving the guide
		// flag again.
		if (mLoadingDialog == null) {
			mLoadingDialog = new XunXianGuideDialog(context);
			mLoadingDialog.show();
			SharePerferenceHelper.saveAddShareGuide();
		}
		return mLoadingDialog;
	}

	public static void hideDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

}
