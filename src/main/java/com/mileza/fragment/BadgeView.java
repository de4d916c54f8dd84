/*
 * Draws a small count badge over another view. Constructing it with a target wraps that target in
 * a new FrameLayout at the target's old position and stacks this bold TextView on top, hidden.
 * Without a target, the badge is simply made visible. setBadgeViewLayout stores a normal size that
 * show(boolean, int, int) falls back to for counts of 99 or less, while larger counts switch to
 * "99+" and a caller-given size. isShowing reports whether the last show had text other than empty
 * or "0", not whether the view is visible.
 */
package com.mileza.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mileza.R;

/***
 * 红点自定义控件
 *
 */
public class BadgeView extends TextView {
    /**
     * Kept for creating the wrapping FrameLayout in applyTo.
     */
    private Context context;

    private Animation showAnim;
    private Animation hideAnim;
    /**
     * True only after a show with text other than empty or "0"; hide clears it.
     */
    private boolean isShow = false;
    /**
     * Normal badge size from setBadgeViewLayout, reused by show when the count is 99 or less. A
     * value of 0 or less means wrap content.
     */
    private int widht;
    private int height;


    public BadgeView(Context context, View target) {
        super(context);
        init(context, target);
    }

    private void init(Context context, View target) {
        this.context = context;
        setTypeface(Typeface.DEFAULT_BOLD);
        if (target != null)
            applyTo(target);
        else
            show(false);
    }

    /**
     * Requires the target to already sit in a ViewGroup, because its parent is cast to one. The
     * FrameLayout takes the target's index and layout params, so the surrounding layout keeps its
     * shape. The badge is added after the target, so it draws on top. The TargetApi mark covers
     * setBackground, which needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();

        FrameLayout container = new FrameLayout(context);

        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        group.removeView(target);
        group.addView(container, index, lp);
        container.addView(target);
        // Starts hidden until show is called.
        this.setVisibility(View.GONE);
        container.addView(this);
        group.invalidate();

        setGravity(Gravity.CENTER);
        // setTextSize(float) works in sp, so this gives 8sp white text centred on the oval
        // background.
        this.setTextSize(8);
        this.setTextColor(0xffffffff);
        setBackground(getResources().getDrawable(R.drawable.bg_oval));
    }

    /**
     * 配置动画效果,默认没有
     *
     * @param showAnim 显示动画
     * @param hideAnim 隐藏动画
     */
    public void setAnimation(Animation showAnim, Animation hideAnim) {
        this.showAnim = showAnim;
        this.hideAnim = hideAnim;
    }

    /**
     * 配置在其父容器中的布局参数
     *
     * @param width       宽)
     * @param height      高
     * @param gravity     在父容器gravity 例如 Gravity.CENTER | Gravity.RIGHT
     * @param leftMargin  外左边距
     * @param rightMargin 外右边距
     * @param topMargin   外上边距
     * @param bottomMargin外下边距
     */
    public void setBadgeViewLayout(int width, int height, int gravity, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        widht = width;
        this.height = height;
        // Requires FrameLayout params, which the badge only has after applyTo has put it into the
        // wrapper.
        FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) this
                .getLayoutParams();
        if (width <= 0) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = width;
        }

        if (height <= 0) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = height;
        }
        layoutParams.gravity = gravity;
        // Margins of 0 or less leave the current margin as it is, whereas a width or height of 0
        // or less means wrap content.
        if (leftMargin > 0) {
            layoutParams.leftMargin = leftMargin;
        }
        if (rightMargin > 0) {
            layoutParams.rightMargin = rightMargin;
        }
        if (topMargin > 0) {
            layoutParams.topMargin = topMargin;
        }
        if (bottomMargin > 0) {
            layoutParams.bottomMargin = bottomMargin;
        }
        this.setLayoutParams(layoutParams);
    }

    /**
     * 配置,超过大于100数时候图片呈现
     */
    public void show(boolean animate, int largeWidht, int largeHeight) {
        FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
        String text = getText().toString();
        // Example: text "120" parses to 120, so the badge shows "99+" at largeWidht x largeHeight,
        // while "5" goes back to the stored size or to wrap content. Non-numeric text, including a
        // "99+" set by an earlier call, throws NumberFormatException, which leaves the size
        // unchanged; the badge is still shown.
        if (!TextUtils.isEmpty(text)) {
            try {
                int num = Integer.parseInt(text);
                if (num > 99) {
                    setText("99+");
                    layoutParams.width = largeWidht;
                    layoutParams.height = largeHeight;
                } else {
                    if (widht <= 0 || height <= 0) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = widht;
                        layoutParams.height = height;
                    }
                }
                setLayoutParams(layoutParams);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        show(animate);
    }

    /**
     * 显示
     */
    public void show(boolean animate) {
        // The view becomes visible even when the text is empty or "0", so isShowing can be false
        // while the badge is on screen.
        this.setVisibility(View.VISIBLE);
        if (animate && showAnim != null) {
            this.startAnimation(showAnim);
        }
        String text = getText().toString();
        // 查询有无数据
        if (TextUtils.isEmpty(text) || "0".equals(text)) {
            isShow = false;
        } else {
            isShow = true;
        }
    }

    /**
     * 隐藏
     *
     * @param animate
     */
    public void hide(boolean animate) {
        this.setVisibility(View.GONE);
        if (animate && hideAnim != null) {
            this.startAnimation(hideAnim);
        }
        isShow = false;
    }

    public boolean isShowing() {
        return isShow;
    }

}
