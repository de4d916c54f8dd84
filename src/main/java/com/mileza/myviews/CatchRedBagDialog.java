/*
 * Shows a titled dialog with a money line, part of which gets a separate text style, and up to two
 * action buttons, all filled from a HongBaoMessageModule. The constructor inflates the layout and
 * turns off outside-touch cancelling. setDialogMessage then fills the texts and wires the buttons.
 * A click on either button notifies the optional OnDoubleButtonClickListener first, then follows
 * the entry's action through Tools.dealViewGotoProtocol, then dismisses. The back key is decided
 * by isCancelable alone, because onBackPressed is overridden and never consults the framework flag
 * cleared in initView.
 */
package com.mileza.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.HongBaoMessageModule;
import com.mileza.module.KeyValueModule;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;

import java.util.List;

public class CatchRedBagDialog extends Dialog {

	private Context mContext;
	private TextView title_tv;
	private TextView money_tv;
	private Button left_btn;
	private Button right_btn;
	private OnDoubleButtonClickListener onDoubleButtonClickListener;

	public CatchRedBagDialog(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	/**
	 * Read only by onBackPressed and changed only by setDialogCancelable; defaults to true, so
	 * back dismisses unless a caller turns it off.
	 */
	private boolean isCancelable = true;

	/**
	 * Casts to whatever type the caller assigns the result to, so an id whose view has a different
	 * type fails with ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T getViewById(View view, int resid) {
		return (T) view.findViewById(resid);
	}

	private void initView() {
		// Must run before setContentView, or Android throws when the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.catch_red_bag_dialog, null);

		title_tv = getViewById(view, R.id.catch_red_title);
		money_tv = getViewById(view, R.id.catch_red_money_text);
		left_btn = getViewById(view, R.id.catch_red_goback);
		right_btn = getViewById(view, R.id.catch_red_go_look);

		setContentView(view);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// An empty BitmapDrawable replaces the default dialog window background, leaving only the
		// inflated layout visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		getWindow().setWindowAnimations(R.style.myHongbaoDialog);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	public void setDialogMessage(HongBaoMessageModule hongBaoMessageModule) {

		String moneyMsg = hongBaoMessageModule.getText();
		String boldMsg = hongBaoMessageModule.getBoldtext();
		String moneyMsgColor = hongBaoMessageModule.getTextcolor();
		String title = hongBaoMessageModule.getTitle();
		// actions holds a JSON array. Entry 0 configures left_btn, entry 1 configures right_btn,
		// and further entries are ignored. When actions is empty, or an entry is absent, that
		// button keeps its layout text and gets no click listener.
		if (!TextUtils.isEmpty(hongBaoMessageModule.getActions())) {
			List<KeyValueModule> keyValueModules = FastjsonTools.toJsonArray(hongBaoMessageModule.getActions(), KeyValueModule.class);
			String key;
			String value;
			String color;
			if (keyValueModules.size() > 0) {
				key = keyValueModules.get(0).getKey();
				value = keyValueModules.get(0).getValue();
				color = keyValueModules.get(0).getColor();
				final String action = keyValueModules.get(0).getAction();
				left_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CatchRedBagDialog.this.onDoubleButtonClickListener != null) {
							CatchRedBagDialog.this.onDoubleButtonClickListener.onClick();
						}
						// An empty action skips navigation, but the dialog is still dismissed.
						if (!TextUtils.isEmpty(action)) {
							Tools.dealViewGotoProtocol(mContext, action);
						}
						hideLoadingDialog();
					}
				});
				if (TextUtils.isEmpty(color)) {
					left_btn.setText(key + value);
				} else {
					// Only the value part is coloured: key "Get " and value "5.00" give text "Get
					// 5.00", and the range passed is 4 to 8.
					String text = key + value;
					left_btn.setText(Tools.setStringColor(text, key.length(), text.length(), color));
				}
			}
			if (keyValueModules.size() > 1) {
				key = keyValueModules.get(1).getKey();
				value = keyValueModules.get(1).getValue();
				color = keyValueModules.get(1).getColor();
				final String action = keyValueModules.get(1).getAction();

				right_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CatchRedBagDialog.this.onDoubleButtonClickListener != null) {
							CatchRedBagDialog.this.onDoubleButtonClickListener.onClick();
						}
						Tools.dealViewGotoProtocol(mContext, action);
						hideLoadingDialog();
					}
				});
				if (TextUtils.isEmpty(color)) {
					right_btn.setText(key + value);
				} else {
					String text = key + value;
					right_btn.setText(Tools.setStringColor(text, key.length(), text.length(), color));
				}
			}
		}

		SpannableString spannableString = new SpannableString(moneyMsg);
		int allLength = moneyMsg.length();
		int startIndex = moneyMsg.indexOf(boldMsg);
		// Styling applies only when boldMsg is found after position 0. A match at index 0 or no
		// match (-1) shows moneyMsg as plain text, and the text colour is not applied either.
		// Example: "You got 5.00 yuan" with bold "5.00" gives start 8, so the spans are 0–8 other,
		// 8–12 money and 12–17 other.
		if (startIndex > 0) {
			spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.red_bag_money_other_text), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.red_bag_money_text), startIndex, startIndex + boldMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.red_bag_money_other_text), startIndex + boldMsg.length(), allLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!TextUtils.isEmpty(moneyMsgColor)) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// such as a missing '#'.
				money_tv.setTextColor(Color.parseColor(moneyMsgColor));
			}
			money_tv.setText(spannableString, TextView.BufferType.SPANNABLE);
		} else {
			money_tv.setText(moneyMsg);
		}
		title_tv.setText(title);
	}

	public void setDialogCancelable(boolean b) {
		isCancelable = b;
	}

	@Override
	public void onBackPressed() {
		if (isCancelable)
			this.dismiss();
	}

	public void showDialog() {
		this.show();
	}

	/**
	 * Dismisses the dialog outright, despite the name; both button listeners call this last.
	 */
	public void hideLoadingDialog() {
		this.dismiss();
	}

	public static interface OnDoubleButtonClickListener {
		public void onClick();
	}

	public void setOnDoubleButtonClickListener(OnDoubleButtonClickListener onDoubleButtonClickListener) {
		this.onDoubleButtonClickListener = onDoubleButtonClickListener;
	}

}
