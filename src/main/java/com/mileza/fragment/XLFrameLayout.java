/*
 * Settles drags between this FrameLayout's children and the linked XLConflictViewPager, using the
 * same steps as XLConflictRelativeLayout. The press position is stored, and after the first move
 * beyond the touch slop the larger offset decides. A vertical drag, or a horizontal one with
 * allowInterceptInHorizontal(true), passes true to setTouchIntercept and lets ancestors intercept
 * again. Any other horizontal drag passes false and blocks interception up the parent chain.
 * ACTION_UP and ACTION_CANCEL pass true, and the return value is the plain FrameLayout result.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 给webView嵌套导航的滑动触摸冲突
 */
public class XLFrameLayout  extends FrameLayout {
    private XLConflictViewPager xlConflictViewPager;
    // 滚动的阈值
    private int touchSlop = 0;
    // 触摸时按下的点
    private float downX;
    private float downY;

    // 允许水平方向有消息事件拦截
    private boolean allow = false;

    public XLFrameLayout(Context context) {
        super(context);
    }

    public XLFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // touchSlop comes from ViewConfiguration only here. If the layout is built through the
        // one- or three-argument constructor, the slop stays 0 and a one-pixel move already
        // decides the direction.
        touchSlop = configuration.getScaledTouchSlop();
    }

    public XLFrameLayout(Context context, AttributeSet attrs, int defStyle) {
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
                if (xlConflictViewPager != null) {
                    // Passed false on every press, so each gesture starts with the pager's flag
                    // reset before any direction is known.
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

                if (yDiff > touchSlop || xDiff > touchSlop) {
                    // Ties go to the horizontal branch: dx 12 and dy 12 with a slop of 8 is
                    // treated as horizontal.
                    if (Math.abs(yDiff) > Math.abs(xDiff)) {//上下滑动
                        if (xlConflictViewPager != null) {
                            xlConflictViewPager.setTouchIntercept(true);
                            xlConflictViewPager.requestDisallowInterceptTouchEvent(false);
                        }
                        this.requestDisallowInterceptTouchEvent(false);
                    } else {
                        // allow is false by default, so horizontal drags stay with the children
                        // unless allowInterceptInHorizontal(true) was called.
                        if (allow) {
                            if (xlConflictViewPager != null) {
                                xlConflictViewPager.setTouchIntercept(true);
                                xlConflictViewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            this.requestDisallowInterceptTouchEvent(false);
                        } else {
                            if (xlConflictViewPager != null) {
                                xlConflictViewPager.setTouchIntercept(false);
                                xlConflictViewPager.requestDisallowInterceptTouchEvent(true);
                            }
                            // The request spreads to every ancestor, so none of them intercepts
                            // the rest of this gesture.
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

        return super.onInterceptTouchEvent(ev);
    }
}
