/*
 * Builds a general three-zone title bar from the newtitlebar layout, where the left, center and
 * right zones each have a clickable container holding display views. init only looks up the views;
 * the set methods then control visibility, text, colors, images and sizes, and the text and image
 * setters apply their content only when the visibility they receive is VISIBLE. Left and right
 * clicks can be taken either by the whole zone container or by its button or text, and each bind
 * call moves clickability between the container and its children to select that mode. Getters hand
 * out the zone containers and the right button for direct changes.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;

/**
 * 标题栏
 */
public class NewTitleBar extends LinearLayout {

	private RelativeLayout rl_titlebar;
	private LinearLayout click_center, click_left, click_right;
	private ImageButton ib_left, ib_right;
	private TextView tv_center, tv_left, tv_right;
	private ImageView iv_center;
	private View v_banner_line;
	
	public NewTitleBar(Context context) {
		super(context);
		init(context);
	}

	public NewTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.newtitlebar,this);
		rl_titlebar = (RelativeLayout) findViewById(R.id.titlebar_rl);
		click_left = (LinearLayout) findViewById(R.id.new_titlebar_left_click);
		click_right = (LinearLayout) findViewById(R.id.new_titlebar_right_click);
		click_center = (LinearLayout) findViewById(R.id.new_titlebar_center_click);
		ib_left = (ImageButton) findViewById(R.id.new_titlebar_left_ib);
		ib_right = (ImageButton) findViewById(R.id.new_titlebar_right_ib);
		tv_left = (TextView) findViewById(R.id.new_titlebar_left_tv);
		tv_right = (TextView) findViewById(R.id.new_titlebar_right_tv);
		tv_center = (TextView) findViewById(R.id.new_titlebar_center_tv);
		iv_center = (ImageView) findViewById(R.id.new_titlebar_center_iv);
		v_banner_line = findViewById(R.id.titlebar_banner_line);
	}

	/**
	 * 设置顶部栏背景颜色
	 * @param color 颜色
	 */
	public void setTitleBarBackground(int color) {
		rl_titlebar.setBackgroundColor(color);
	}

	/**
	 * 设置标题栏底线的背景颜色
	 * @param color 颜色
	 */
	public void setBannerLineBarBackground(int color){
		v_banner_line.setBackgroundColor(color);
	}

	/**
	 * 设置中间文字
	 * @param text 文本
	 * @param visibility 显示控制
	 */
	public void setCenterText(String text, int visibility) {
		// Visibility is always applied, but the text changes only for VISIBLE; calling with
		// INVISIBLE or GONE leaves the previous text in place for a later show. The other text and
		// image setters follow the same rule.
		tv_center.setVisibility(visibility);
		if(visibility==VISIBLE){
			tv_center.setText(text);
		}
	}

	public void setCenterTextColor(int color){
		tv_center.setTextColor(color);
	}

	/**
     * 中间设置图片
     * @param resId_drawable 图片资源
     * @param width 图标宽度
     * @param height 图标高度
     * @param visibility 显示控制
     */
    public void setCenterImage(int resId_drawable,int width ,int height, int visibility){
    	iv_center.setVisibility(visibility);
    	if(visibility==VISIBLE){
    		// Unqualified LayoutParams here is LinearLayout.LayoutParams, so iv_center must sit
    		// inside a LinearLayout for this cast to hold; width and height are pixels or the
    		// MATCH_PARENT/WRAP_CONTENT constants.
    		LayoutParams params = (LayoutParams) iv_center.getLayoutParams();
        	params.width = width;
    		params.height = height;
    		iv_center.setLayoutParams(params);
    		iv_center.setImageResource(resId_drawable);
    	}
    }
	
    /**
     * 设置中间点击范围
     * @param width 范围宽度
     * @param height 范围高度
     */
    public void setCenterSize(int width, int height) {
    	// click_center's parent must be a RelativeLayout for this cast to hold; the values size
    	// the tappable area bound by bindCenterOnClickListener, so 200 and 88 give a 200 by 88 px
    	// target.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) click_center.getLayoutParams();
    	params.width = width;
    	params.height = height;
    	click_center.setLayoutParams(params);
    }
    
    
    /**
     * 设置左按钮文字
     * @param text 文本
     * @param visibility 显示控制
     */
	public void setLeftText(String text, int visibility) {
		tv_left.setVisibility(visibility);
		if(visibility==VISIBLE){
			tv_left.setText(text);
		}
	}
    public void setLeftTextColor(int color){
    	tv_left.setTextColor(color);
    }
	
	/**
	 * 设置左按钮背景
	 * @param resId 图片资源
	 * @param visibility 显示控制
	 */
	public void setLeftImage(int resId,int visibility) {
		// setBackgroundResource replaces the button's background, not its image source; a call
		// with INVISIBLE or GONE keeps the old background.
		ib_left.setVisibility(visibility);
		if(visibility==VISIBLE){
			ib_left.setBackgroundResource(resId);
		}
	}

    /**
     * 设置左按钮图标大小
     * @param width 图标宽度
     * @param height 图标高度
     */
    public void setLeftImageSize(int width, int height) {
    	// Requires ib_left to sit in a LinearLayout; values are pixels or the layout-param
    	// constants.
    	LayoutParams params = (LinearLayout.LayoutParams) ib_left.getLayoutParams();
    	params.width = width;
    	params.height = height;
    	ib_left.setLayoutParams(params);
    }
	    
    
    /**
     * 设置右按钮文字
     * @param text 文本
     * @param visibility 显示控制
     */
    public void setRightText(String text, int visibility) {
    	tv_right.setVisibility(visibility);
		if(visibility==VISIBLE){
			tv_right.setText(text);
		}
	}
    
    /**
     * 设置右文字颜色
     * @param color 颜色
     */
    public void setRightTextColor(int color){
    	tv_right.setTextColor(color);
    }
    
    /**
     * 设置右按钮背景
     * @param resId 图片资源
     * @param visibility 显示控制
     */
    public void setRightImage(int resId, int visibility) {
    	ib_right.setVisibility(visibility);
		if(visibility==VISIBLE){
			ib_right.setBackgroundResource(resId);
		}
    }

    /**
     * 设置右按钮图标大小
     * @param width 图标宽度
     * @param height 图标高度
     */
    public void setRightImageSize(int width, int height) {
    	// Same LinearLayout requirement as setLeftImageSize, here for ib_right.
    	LayoutParams params = (LinearLayout.LayoutParams) ib_right.getLayoutParams();
    	params.width = width;
    	params.height = height;
    	ib_right.setLayoutParams(params);
    }
    
	/**
	 * 绑定顶部栏中部按钮的监听器
	 * @param myOnClickListener
	 */
	public void bindCenterOnClickListener(OnClickListener myOnClickListener) {
		click_center.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * 绑定顶部栏左部模块的监听器
	 * @param myOnClickListener
	 */
	public void bindLeftOnClickListener(OnClickListener myOnClickListener) {
		// Making the button and text non-clickable lets their taps pass up to click_left, so the
		// whole zone fires this one listener; setOnClickListener also marks click_left clickable.
		ib_left.setClickable(false);
		tv_left.setClickable(false);
		click_left.setClickable(true);
		click_left.setOnClickListener(myOnClickListener);
	}
    /**
	 * 绑定顶部栏左部按钮的监听器
	 * @param myOnClickListener
	 */
	public void bindLeftBtnOnClickListener(OnClickListener myOnClickListener) {
		// Switches to per-view mode: click_left stops handling taps and ib_left receives this
		// listener. tv_left is made clickable as well, so taps on the text are consumed by the
		// text view instead of reaching the container. Listeners bound earlier stay attached and
		// become active again whenever their view is made clickable.
		ib_left.setClickable(true);
		tv_left.setClickable(true);
		click_left.setClickable(false);
		ib_left.setOnClickListener(myOnClickListener);
	}
    /**
	 * 绑定顶部栏左部文字的监听器
	 * @param myOnClickListener
	 */
	public void bindLeftTextOnClickListener(OnClickListener myOnClickListener) {
		// Same switch as bindLeftBtnOnClickListener with the listener on tv_left; whichever left
		// bind call ran last decides the active mode.
		ib_left.setClickable(true);
		tv_left.setClickable(true);
		click_left.setClickable(false);
		tv_left.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * 绑定顶部栏右部模块的监听器
	 * @param myOnClickListener
	 */
	public void bindRightOnClickListener(OnClickListener myOnClickListener) {
		// Right-side counterpart of bindLeftOnClickListener: the children stop taking taps so the
		// whole click_right zone fires this listener.
		ib_right.setClickable(false);
		tv_right.setClickable(false);
		click_right.setClickable(true);
		click_right.setOnClickListener(myOnClickListener);
	}
    /**
	 * 绑定顶部栏右部按钮的监听器
	 * @param myOnClickListener
	 */
	public void bindRightBtnOnClickListener(OnClickListener myOnClickListener) {
		// Right-side per-view mode, as in bindLeftBtnOnClickListener, with the listener on
		// ib_right.
		ib_right.setClickable(true);
		tv_right.setClickable(true);
		click_right.setClickable(false);
		ib_right.setOnClickListener(myOnClickListener);
	}
    /**
	 * 绑定顶部栏右部文字的监听器
	 * @param myOnClickListener
	 */
	public void bindRightTextOnClickListener(OnClickListener myOnClickListener) {
		ib_right.setClickable(true);
		tv_right.setClickable(true);
		click_right.setClickable(false);
		tv_right.setOnClickListener(myOnClickListener);
	}
    
	/**
	 * 获取中间模块
	 * @return
	 */
	public LinearLayout getCenterView(){
		// Returns the live container, so changes the caller makes to it apply to the bar directly.
		return click_center;
	}

	/**
	 * 获取左边模块
	 * @return
	 */
	public LinearLayout getLeftView(){
		return click_left;
	}

	/**
	 * 获取右边模块
	 * @return
	 */
	public LinearLayout getRightView(){
		return click_right;
	}

	public ImageButton getRightImageView(){
		return ib_right;
	}
}
