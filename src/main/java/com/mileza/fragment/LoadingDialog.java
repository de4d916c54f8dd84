/*
 * Keeps one shared, spinning loading dialog in a static field. showLoadingDialog returns the
 * tracked dialog or, if none is tracked, builds, animates and shows a new one. A dialog owned by a
 * different activity that is finishing or destroyed is forgotten and replaced. hideLoadingDialog
 * dismisses the dialog and clears the field unless cancelableByRequest is false; the boolean
 * overload sets that flag back to true first. The back key hides it only while cancelable is true.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mileza.R;

public class LoadingDialog extends Dialog {
	/**
	 * The one tracked dialog; it keeps its context alive until hidden or replaced.
	 */
	private static LoadingDialog mLoadingDialog = null;
	private boolean cancelable = true;
	/**
	 * When false, plain hideLoadingDialog returns without hiding.
	 */
	private boolean cancelableByRequest = true;
	public ImageView iv_progress;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		// Remembers the screen it was built for, which showLoadingDialog checks.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}

		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, true);
		setContentView(view);
		
		iv_progress = (ImageView)view.findViewById(R.id.loading_dialog_iv_progress);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Square window at 30 percent of screen width, for example 324 by 324 on a 1080 px screen.
		int w = (int) (width * 0.3);
		int h = w;
		
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = w;
		lp.height = h;
		
		lp.alpha = 1.0f;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(false);
		// The system cannot cancel it; the back key is handled only through onBackPressed and
		// cancelable.
		setCancelable(false);
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			hideLoadingDialog();
		} 
	}

	public void setLoadingDialogCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	public void setLoadingDialogCancelableByRequest(boolean cancelable) {
		this.cancelableByRequest  = cancelable;
	}

	public static LoadingDialog showLoadingDialog(Context context) {
		// If a dialog is already up, it is returned as is; one left by a closed screen is dropped.
		if (mLoadingDialog != null) {
			Activity owner = mLoadingDialog.getOwnerActivity();
			// isDestroyed exists only from API 17, hence the version check; the dropped dialog is
			// forgotten, not dismissed.
			if (owner != null && owner != context && (owner.isFinishing()
					|| Build.VERSION.SDK_INT >= 17 && owner.isDestroyed())) {
				mLoadingDialog = null;
			}
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(context);
			mLoadingDialog.iv_progress.clearAnimation();
			//旋转

			RotateAnimation animation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Linear rotation about the image center, 800 ms per turn, repeating without end.
			animation.setDuration(800);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			mLoadingDialog.iv_progress.startAnimation(animation);
			
			// Shown only when created; an already tracked dialog is returned without calling show
			// again.
			mLoadingDialog.show();
		}
		return mLoadingDialog;
	}

	public static void hideLoadingDialog() {
		if (mLoadingDialog != null && !mLoadingDialog.cancelableByRequest) {
			return;
		}
		// A tracked dialog that is not showing stays in the field.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {// 非空且显示
			mLoadingDialog.iv_progress.clearAnimation();
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	public static void hideLoadingDialog(boolean cancelable) {
		// Passing false does nothing at all; passing true re-enables hiding and then hides.
		if (mLoadingDialog != null && cancelable) {
			mLoadingDialog.setLoadingDialogCancelableByRequest(cancelable);
			hideLoadingDialog();
		}
	}
}
