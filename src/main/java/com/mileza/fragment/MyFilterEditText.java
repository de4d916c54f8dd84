/*
 * Reports through a listener how many Chinese characters the text holds, and when a weighted
 * length passes maxLen. It neither blocks nor trims input.
 */
package com.mileza.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mileza.utils.Tools;

/**
 * 统计输入内容中的中文字符，超过最大长度时回调
 */
public class MyFilterEditText extends EditText {

	private int maxLen = 20;
	// isChineseStations 为 true 时，每个中文字符按 chineseStations 个字符计
	private boolean isChineseStations = false;
	private int chineseStations = 1;
	private OnChineseListener mOnChineseListener;

	public MyFilterEditText(Context context) {
		super(context);
		init();
	}

	public MyFilterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String st = s.toString();
				// Runs on every change, and hasChinese always receives the raw length, not the
				// weighted one.
				int num = Tools.hasChinese(st);
				if (mOnChineseListener != null)
					mOnChineseListener.hasChinese(st, num, st.length());
				Editable editable = getText();
				int len = editable.length();
				if (isChineseStations) {
					// Each Chinese character adds chineseStations - 1 to the length. With maxLen
					// 20 and 2 stations, 8 Chinese plus 5 other characters give 13 + 8 = 21, which
					// fires reachMaxLength, although editLen in that call is still 13.
					len += (chineseStations - 1) * num;
				}
				if (len > maxLen) {
					if (mOnChineseListener != null)
						mOnChineseListener.reachMaxLength(st, num, st.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setMaxLength(int maxLen) {
		this.maxLen = maxLen;
	}

	public void setChineseStations(boolean isChineseStations, int chineseStations) {
		this.isChineseStations = isChineseStations;
		this.chineseStations = chineseStations;
	}

	public void setOnChineseListener(OnChineseListener l) {
		mOnChineseListener = l;
	}

	public interface OnChineseListener {
		/**
		 * 达到最大长度
		 * 
		 * @param content
		 * @param chinese
		 * @param editLen
		 */
		public void reachMaxLength(String content, int chinese, int editLen);

		/**
		 * 文字变化时回调中文字符数
		 * 
		 * @param content
		 * @param chinese
		 * @param editLen
		 */
		public void hasChinese(String content, int chinese, int editLen);
	}
}
