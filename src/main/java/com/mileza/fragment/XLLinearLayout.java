/*
 * Hands touch control back to the linked XLConflictViewPager at the start of each gesture by
 * passing true to setTouchIntercept on ACTION_DOWN. This happens both when the event is dispatched
 * to this layout and again in its intercept pass. All other actions pass through unchanged, and
 * both overrides return the default LinearLayout result.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 解决点击事件在 ViewPager被拦截
 */
public class XLLinearLayout extends LinearLayout {
    public XLLinearLayout(Context context) {
        super(context);
    }

    public XLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private XLConflictViewPager xlConflictViewPager;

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
                // Clears any disallow-intercept request left on this layout and its ancestors
                // before dispatch, so parents can intercept the new gesture again.
                this.requestDisallowInterceptTouchEvent(false);

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Runs after the dispatch step above for the same press, so the flag is already
                // true before any child receives the event.
                if (xlConflictViewPager != null) {
                    xlConflictViewPager.setTouchIntercept(true);
                }

                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
