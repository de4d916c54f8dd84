/*
 * At the start of every touch gesture, this relative layout calls setTouchIntercept(true) on the
 * XLConflictViewPager given to setXLConflictViewPager, both when dispatching and when deciding
 * interception, and then handles the event normally. Until a pager is set, only the ordinary
 * layout behaviour and the disallow-intercept reset apply.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class XLRelativeLayout extends RelativeLayout {
    private XLConflictViewPager xlConflictViewPager;

    public XLRelativeLayout(Context context) {
        super(context);
    }

    public XLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
        this.xlConflictViewPager = xlConflictViewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (xlConflictViewPager != null) {
                    xlConflictViewPager.setTouchIntercept(true);
                }
                // Clears any disallow-intercept request on this layout before the new gesture
                // reaches super.dispatchTouchEvent; the request is also passed on up to its
                // parents.
                this.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (xlConflictViewPager != null) {
                    xlConflictViewPager.setTouchIntercept(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
