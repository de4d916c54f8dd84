/*
 * Shows text after an inline image. setMyTextAndImage keeps the plain text for getMyText and
 * displays a spannable whose leading placeholder is drawn as a drawable.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.mileza.utils.Tools;

public class MyTextView extends TextView {
	private static final String REGEX_SUB_STR = "1f000";
	private Context context;
	private CharSequence text;

	public MyTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MyTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 设置文字和图片
	 * 
	 * @param text
	 * @param resId
	 */
	public void setMyTextAndImage(CharSequence text, int resId) {
		this.text = text;
		SpannableString spannablestring = toImageSpannable(context, text,
				resId);
		setText(spannablestring);
	}

	public CharSequence getMyText() {
		return text;
	}

	public SpannableString toImageSpannable(Context context,
			CharSequence text, int resId) {
		// The placeholder is the character built from a hex code point. end is its char count,
		// which is two when toChars returns a surrogate pair.
		String regex = convertToString(REGEX_SUB_STR);
		int end = regex.length();
		SpannableString spannablestring = new SpannableString(regex + "  "
				+ text);
		// With resId 0 no span is set, and the placeholder and spaces show as plain text.
		if (resId != 0) {
			try {
				Drawable drawable = context.getResources().getDrawable(resId);
				if (drawable != null) {
					// COMPLEX_UNIT_PX returns the value unchanged, so the size is just
					// Tools.getPxFrom750P(138) by (33), truncated to int.
					int w = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_PX,
							Tools.getPxFrom750P(138), context.getResources()
									.getDisplayMetrics());
					int h = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_PX, Tools.getPxFrom750P(33), context.getResources()
									.getDisplayMetrics());
					drawable.setBounds(0, 0, w, h);
					ImageSpan span = new ImageSpan(drawable, "");
					// The image covers only the placeholder; the two spaces that follow keep it
					// apart from the text.
					spannablestring.setSpan(span, 0, end,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return spannablestring;
	}

	/**
	 * 16进制转string
	 * 
	 * @param hex
	 * @return
	 */
	private String convertToString(String hex) {
		// Returns null for an empty string. Integer.parseInt with radix 16 throws
		// NumberFormatException for input that is not hex.
		return TextUtils.isEmpty(hex) ? null : new String(Character.toChars(Integer.parseInt(hex, 16)));
	}

}
