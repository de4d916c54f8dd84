/*
 * Vertical LinearLayout that always measures itself at its full content height, ignoring the
 * height limit from its parent, so a parent that scrolls it can read the whole height from
 * getMeasuredHeight.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度随内容展开的LinearLayout：不受父布局高度限制，内容比可见区域高时由父布局滚动它
 * (CustomFrameLayout scrolls it page by page and reads its full height from getMeasuredHeight).
 */
public class WrapLinearLayout extends LinearLayout {

	public WrapLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WrapLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 页面竖直排列，布局里另写了方向时以布局为准
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			// Vertical is set only when the XML gives no android:orientation.
			setOrientation(VERTICAL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height given by the parent is ignored, so the measured height is the whole content.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
