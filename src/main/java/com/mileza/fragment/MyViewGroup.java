/*
 * Flow layout for tags. onMeasure and onLayout walk the visible children with the same
 * row-breaking rule, adding each child's width plus margins, and onLayout places each child at
 * that running offset. The two passes must keep breaking rows the same way, or children land in
 * rows the height never counted. The LayoutParams overrides make every child carry
 * MarginLayoutParams, which the casts in both passes rely on.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签容器：子View从左到右排列，一行放不下时换到下一行。子View的margin有效。
 */
public class MyViewGroup extends ViewGroup {

	public MyViewGroup(Context context) {
		super(context);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Without a width limit everything goes on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// widthUsed is 0, so each child is measured as if it stood alone on a row; the call
			// itself subtracts the group's padding and the child's margins.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child that doesn't fit starts a new row, unless it is the first of its row.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// For example, with maxLineWidth 300 and children 120 wide including margins, the
				// first two make 240, and the third would reach 360, so the row closes at 240 and
				// the third opens a new row.
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row never meets the break condition, so it is added here. With no visible
		// children both sums stay 0 and only the padding is left.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = usedHeight + getPaddingTop() + getPaddingBottom();
		// EXACTLY takes the parent's size, AT_MOST caps the content size at it, and UNSPECIFIED
		// keeps the content size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
				Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same row breaking as onMeasure, against the width actually given.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// left already includes the left padding and maxRight excludes the right padding, so
			// this is the same test as in onMeasure: row content plus child exceeds the inner
			// width.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false makes addView convert the params through generateLayoutParams(p), so no
		// child ends up without margins.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		// Plain params keep their width and height and get zero margins.
		return new MarginLayoutParams(p);
	}
}
