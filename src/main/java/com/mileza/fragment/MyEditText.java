/*
 * EditText subclass that adds nothing of its own; the two-argument constructor is the one layout
 * inflation uses.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框（开通买手店的邀请码输入）
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
