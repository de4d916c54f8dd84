/*
 * ViewPager with two switches, both true by default, which makes it act as a plain ViewPager. With
 * either switch off, onInterceptTouchEvent leaves events to the children. With canScroll off,
 * onTouchEvent also declines them, so touch never changes the page.
 */
package com.mileza.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决ViewPager嵌套滑动冲突的ViewPager。
 * The XL* layouts inside its pages call setTouchIntercept: false while a child (a banner pager, a
 * web page) may still take the gesture, true once the gesture belongs to this pager again.
 * setCanScroll(false) turns paging by touch off altogether.
 */
public class XLConflictViewPager extends ViewPager {
	// 是否允许拦截子View的触摸事件
	private boolean touchIntercept = true;
	// 是否可以手动滑动
	private boolean canScroll = true;

	public XLConflictViewPager(Context context) {
		super(context);
	}

	public XLConflictViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否拦截触摸事件
	 */
	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}

	/**
	 * 设置是否可以手动滑动
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While interception is off the events go on to the children untouched. The press itself
		// is normally seen here before the children switch interception off, so the pager keeps
		// its start point when the gesture is handed back to it.
		if (!canScroll || !touchIntercept) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScroll) {
			// Returning false declines the event, so it goes back up to the parent views instead
			// of moving the pager.
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
