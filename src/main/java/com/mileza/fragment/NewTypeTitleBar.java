/*
 * Provides a search title bar whose center EditText starts with a hint read from
 * SharePerferenceHelper. The keyboard's editor action and the search button both route into
 * search, which trims the entered text, hides the soft keyboard and hands the text to the
 * registered OnSearchListener. Until a listener is set, both triggers do nothing.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.utils.SharePerferenceHelper;

public class NewTypeTitleBar extends LinearLayout {

	private RelativeLayout titlebar;
	private EditText editText;
	private ImageButton ib_left;
	private ImageButton ib_search;
	private InputMethodManager imm;

	private OnSearchListener mOnSearchListener;
	
	public NewTypeTitleBar(Context context) {
		super(context);
		init(context);
	}

	public NewTypeTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewTypeTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Fetched once here and reused by showKeyboard and hideKeyboard.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.newtypetitlebar, this);
		titlebar = (RelativeLayout) findViewById(R.id.newtype_titlebar);
		editText = (EditText) findViewById(R.id.newtype_titlebar_et_center);
		editText.setHint(SharePerferenceHelper.getMainsearchhint());
		ib_search = (ImageButton) findViewById(R.id.newtype_titlebar_ib_search);
		ib_left = (ImageButton) findViewById(R.id.newtype_titlebar_ib_left);

		addListener();
	}

	private void addListener() {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(mOnSearchListener != null)
					search();
				// Returns true for every editor action, even with no listener set, so the action
				// always counts as handled and default handling is skipped.
				return true;
			}
		});
		
		ib_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnSearchListener != null)
					search();
			}
		});
	}

	/**
	 * Calls the listener without a null check, so callers must check mOnSearchListener first, as
	 * both triggers in addListener do.
	 */
	private  void search() {
		// Trimming turns "  shoes " into "shoes", and input of only spaces arrives as an empty
		// string for the listener to handle; the keyboard is hidden before the callback runs.
		String s = editText.getText().toString().trim();
		hideKeyboard();
		mOnSearchListener.onSearch(s);
	}
	
	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		imm.showSoftInputFromInputMethod(editText.getWindowToken(),0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		editText.requestFocus();
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * 绑定顶部栏左部按钮的监听器
	 *
	 * @param myOnClickListener
	 */
	public void bindLeftOnClickListener(OnClickListener myOnClickListener) {
		ib_left.setOnClickListener(myOnClickListener);
	}

	public interface OnSearchListener {
		public void onSearch(String key); 
	}
	
	public void setOnSearchListener(OnSearchListener l) {
		mOnSearchListener = l;
	}
}
