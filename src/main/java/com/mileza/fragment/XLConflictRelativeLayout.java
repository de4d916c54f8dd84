/*
 * Watches touch events during the intercept pass and uses the direction of the first move past the
 * touch slop to decide who may take the gesture, the linked XLConflictViewPager or the parent
 * chain. A press passes false to setTouchIntercept. A vertical drag, or a horizontal one after
 * allowInterceptInHorizontal(true), passes true and lets ancestors intercept; any other horizontal
 * drag keeps the pager and ancestors from intercepting. Release and cancel pass true again.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * ViewPager嵌套RelativeLayout滑动冲突解决
 */
public class XLConflictRelativeLayout extends RelativeLayout {
    private XLConflictViewPager xlConflictViewPager;
    // 滚动的阈值
    private int touchSlop = 0;
    // 触摸时按下的点
    private float downX;
    private float downY;

    // 允许水平方向有消息事件拦截
    private boolean allow = false;

    public XLConflictRelativeLayout(Context context) {
        super(context);
    }

    public XLConflictRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Only this constructor, the one used for XML inflation, reads the system touch slop. The
        // other two leave it at 0, so any movement of one pixel counts as a drag.
        touchSlop = configuration.getScaledTouchSlop();
    }

    public XLConflictRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
        this.xlConflictViewPager = xlConflictViewPager;
    }

    /**
     * 允许水平方向有消息事件拦截
     *
     * @param allow
     */
    public void allowInterceptInHorizontal(boolean allow) {
        this.allow = allow;
    }

    /**
     * 事件拦在ViewPager
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的坐标
                downY = ev.getY();
                downX = ev.getX();
                // The pager is optional; every call on it is guarded, so the layout still works
                // when setXLConflictViewPager was never called.
                if (xlConflictViewPager != null) {
                    xlConflictViewPager.setTouchIntercept(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (xlConflictViewPager != null) {
                    xlConflictViewPager.setTouchIntercept(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 计算水平和竖直偏移量
                int y = (int) ev.getY();
                int x = (int) ev.getX();
                int yDiff = Math.abs((int) (y - downY));
                int xDiff = Math.abs((int) (x - downX));

                // A move counts only once either offset passes the slop; until then no flags
                // change. Example: with a slop of 8 px, dx 30 and dy 5 is a horizontal drag, and
                // dx 10 and dy 20 is a vertical one.
                if (yDiff > touchSlop || xDiff > touchSlop) {
                    if (Math.abs(yDiff) > Math.abs(xDiff)) {
                        if (xlConflictViewPager != null) {
                            xlConflictViewPager.setTouchIntercept(true);
                            xlConflictViewPager.requestDisallowInterceptTouchEvent(false);
                        }
                        this.requestDisallowInterceptTouchEvent(false);
                    } else {
                        if (allow) {
                            if (xlConflictViewPager != null) {
                                xlConflictViewPager.setTouchIntercept(true);
                                xlConflictViewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            this.requestDisallowInterceptTouchEvent(false);
                        } else {
                            if (xlConflictViewPager != null) {
                                xlConflictViewPager.setTouchIntercept(false);
                                // requestDisallowInterceptTouchEvent(true) spreads up the parent
                                // chain, so the pager and every ancestor leave the rest of this
                                // gesture to the children.
                                xlConflictViewPager.requestDisallowInterceptTouchEvent(true);
                            }
                            this.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (xlConflictViewPager != null)
                    xlConflictViewPager.setTouchIntercept(true);

                break;
            default:
                break;
        }

        // Returns the default RelativeLayout decision, so this layout only steers the others
        // through the flags set above.
        return super.onInterceptTouchEvent(ev);
    }
}
