/*
 * Shows the add-to-cart confirmation dialog. The left button only closes it; the right button
 * closes it and opens the cart screen from the given context.
 */
package com.mileza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.ui.GouwucheActivity;

/**
 * 应用里公用的对话框
 */
public class DialogSet {

	/**
	 * 加入购物车成功的对话框：左按钮（如"再逛逛"）关闭，右按钮（如"去购物车"）打开购物车
	 *
	 * @param title  提示内容
	 * @param ok     右按钮文字
	 * @param cancel 左按钮文字
	 */
	public static void showJoinBuyCarDialog(final Context context, String title, String ok,
			String cancel) {
		// A finishing screen can no longer show a dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The listener needs the dialog it belongs to, which exists only after the constructor.
		final OneContentTwoButtonDialog[] holder = new OneContentTwoButtonDialog[1];
		OneContentTwoButtonDialog dialog = new OneContentTwoButtonDialog(context,
				new OneContentTwoButtonDialog.OnOkClickListener() {

					@Override
					public void leftBtnClick() {
						holder[0].dismiss();
					}

					@Override
					public void rightBtnClick() {
						holder[0].dismiss();
						Intent intent = new Intent(context, GouwucheActivity.class);
						// An activity started from a context that is not an Activity needs
						// NEW_TASK, since there is no task to put it in.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				});
		// Set before showDialog, so holder[0] is filled by the time either button can be pressed.
		holder[0] = dialog;
		dialog.setContentMsg(title);
		dialog.setRightBtnMsg(ok);
		dialog.setLeftBtnMsg(cancel);
		dialog.showDialog();
	}
}
