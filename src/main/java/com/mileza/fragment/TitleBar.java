/*
 * Custom title bar that inflates its own layout and exposes setters for the center title, the left
 * and right icons with their click areas, and a search edit box. Focus on the edit box switches
 * the right side between two states. With focus, the scan button and right icon are hidden and a
 * white right text is shown. On losing focus the scan button and right icon come back and the box
 * is cleared. A text watcher shows a clear button while the box holds text. Each setter works only
 * on a bar built through the AttributeSet constructor.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;

/**
 * 自定义titlebar
 */
public class TitleBar extends LinearLayout{

	/** 中间标题 */
	private TextView tv_title_center;
	/** 左侧按钮 */
	private ImageButton iv_title_left;//左侧图标
	/**
	 * Separate from the icon; setLeftVisibity(int, int) toggles both, while
	 * bindLeftOnClickListener attaches to this area only.
	 */
	private View view_title_left_click;//左侧点击区域
	/** 右侧按钮 */
	private ImageButton iv_title_right;//右侧图标
	/**
	 * Hidden while the edit box has focus and shown again when it loses focus.
	 */
	private View view_title_right_click;//右侧点击区域
	/**
	 * Starts invisible and is shown only while the edit box has focus.
	 */
	private TextView tv_title_right;//该文本非按钮
	/** 编辑状态下的控件 */
	private EditText et_title_center;//编辑框搜索字符串
	private ImageView iv_title_clear;//清空内容的触发按钮
	/**
	 * Hidden while the edit box has focus; bindScanButtonListener attaches its handler.
	 */
	private ImageButton ib_title_scan;//搜索框右侧的扫码触发按钮
	/** 总布局控件 */
	private RelativeLayout all_layout;
	/** 标题中间布局 */
	private RelativeLayout rl_title_center;
	
	/**
	 * Inflates nothing and finds no views, so every field stays null and the other methods would
	 * fail on a bar built this way.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(final Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater)context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates straight into this LinearLayout, so the finds below search the bar's own
		// children.
		inflater.inflate(R.layout.titlebar, this);
		
		iv_title_left = (ImageButton)findViewById(R.id.iv_title_left);
		iv_title_right = (ImageButton)findViewById(R.id.iv_title_right);
		all_layout = (RelativeLayout)findViewById(R.id.titlebar_bgId);
		rl_title_center = (RelativeLayout) findViewById(R.id.rl_title_center);
		tv_title_center = (TextView)findViewById(R.id.tv_title_center);
		et_title_center = (EditText)findViewById(R.id.et_title_center);
		tv_title_right = (TextView)findViewById(R.id.tv_title_right);
		iv_title_clear = (ImageView)findViewById(R.id.iv_title_clear);
		ib_title_scan = (ImageButton) findViewById(R.id.ib_title_scan);
		view_title_right_click = findViewById(R.id.view_title_right_click);
		view_title_left_click = findViewById(R.id.view_title_left_click);
		
		// The right text is hidden until the edit box gains focus.
		tv_title_right.setVisibility(View.INVISIBLE);
		
		et_title_center.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFo){
				if (hasFo){
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					// The soft keyboard is hidden on both focus gain and focus loss.
					imm.hideSoftInputFromWindow(et_title_center.getWindowToken(), 0);
					
					ib_title_scan.setVisibility(View.INVISIBLE);
					iv_title_right.setVisibility(View.INVISIBLE);
					tv_title_right.setTextColor(Color.rgb(255, 255, 255));
					tv_title_right.setVisibility(View.VISIBLE);
					// Hiding the right click area stops the right handler from firing while the
					// box has focus.
					view_title_right_click.setVisibility(View.INVISIBLE);
				}else{
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(et_title_center.getWindowToken(), 0);
					
					ib_title_scan.setVisibility(View.VISIBLE);
					iv_title_right.setVisibility(View.VISIBLE);
					tv_title_right.setVisibility(View.INVISIBLE);
					view_title_right_click.setVisibility(View.VISIBLE);
					// Clearing the text on focus loss also fires the watcher with count 0, which
					// hides the clear button.
					et_title_center.setText("");
				}
			}
		});
		
		// 编辑框搜索状态下清空内容的按钮的显示和隐藏处理
		et_title_center.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count){
				// count is the number of characters just inserted, so typing shows the button and
				// a pure deletion hides it here. The same handler is set again on each insert.
				if (count > 0){
						// 有内容输入时显示清空按钮
						iv_title_clear.setVisibility(View.VISIBLE);
						iv_title_clear.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								et_title_center.setText("");
							}
						});
				}else{
					// 没有新输入内容时隐藏清空按钮
					iv_title_clear.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable et){
				// Re-shows the button after a deletion that leaves text: deleting the "b" from
				// "ab" hides it in onTextChanged, then "a" is non-empty here and it appears again.
				if (!et.toString().isEmpty()) {
					iv_title_clear.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	/**
	 * 绑定搜索界面的扫码按钮
	 */
	public void bindScanButtonListener(OnClickListener l){
		ib_title_scan.setOnClickListener(l);
	}
	
	/**
	 * 使用颜色设置titleBar的背景
	 * @param color
	 */
	public void setTitleBarBackground(int color){
		all_layout.setBackgroundColor(color);
	}
	
	/**
	 * 设置文本的visibility
	 * 
	 * @param the_text
	 * @param show_hide  
	 * 		VISIBLE = View.VISIBLE;
	 * 		INVISIBLE = View.INVISIBLE;
	 * 		GONE = View.GONE;
	 * 
	 */
	public void setTextVisibility(String the_text, int show_hide){
		// The text is replaced only when showing; hiding keeps the old text for the next show.
		tv_title_center.setVisibility(show_hide);
		if (show_hide == VISIBLE){
			tv_title_center.setText(the_text);
		}
	}
	
	/**
	 * 设置编辑搜索框的visibility
	 * 
	 * @param show_hide  
	 * 		VISIBLE = View.VISIBLE;
	 * 		INVISIBLE = View.INVISIBLE;
	 * 		GONE = View.GONE;
	 * 
	 */
	public void setEditVisibility(int show_hide){
		// The search icon is looked up by id on every call and gets the same visibility as the
		// box.
		findViewById(R.id.iv_title_search).setVisibility(show_hide);
		et_title_center.setVisibility(show_hide);
	}
	public void setLeftVisibity(int vistibity , int image){
		view_title_left_click.setVisibility(vistibity);
		iv_title_left.setVisibility(vistibity);
		// image is applied as a background resource id, not as the button's image.
		iv_title_left.setBackgroundResource(image);
	}
	/**
	 * Changes only the icon; the left click area keeps its visibility and can still take taps.
	 */
	public void setLeftVisibity(int vistibity){
		iv_title_left.setVisibility(vistibity);
	}
	public void setLeftVisibity(int vistibity , String text){
	}
	public void setRightVisibity( int vistibity , int imgId ){
		view_title_right_click.setVisibility(vistibity);
		iv_title_right.setVisibility(vistibity);
		// Sets both the right click area and the icon to the given visibility, with imgId loaded
		// as the icon background.
		iv_title_right.setBackgroundDrawable(getResources().getDrawable(imgId));
	}
	public RelativeLayout getCenterView(){
		return rl_title_center;
	}
	
		
	/**
	 * 给titleBar中间设置点击事件
	 */
	public void bindCenterOnClickListener(OnClickListener myOnClickListener) {
		rl_title_center.setOnClickListener(myOnClickListener);
	}
	public void bindLeftOnClickListener(OnClickListener myOnClickListener) {
		view_title_left_click.setOnClickListener(myOnClickListener);
	}
	public void bindRightOnClickListener(OnClickListener myOnClickListener) {
		// Forces the right click area visible, whatever an earlier setRightVisibity set.
		view_title_right_click.setVisibility(View.VISIBLE);
		view_title_right_click.setOnClickListener(myOnClickListener);
	}

}
