/*
 * Builds the main screen's top bar from the newmaintitlebar layout: a left button, a right button
 * carrying a badge, a scan button, and a clickable center box that shows hint text. Every
 * constructor runs init, which looks up the child views, records the center box's measured width
 * after layout, and anchors a badge to the right button. Callers attach listeners and styling
 * through the bind and set methods, shrink or restore the three buttons with the scale animations,
 * and slide the enclosing layout vertically while the bar keeps the last open state it was given.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mileza.R;
import com.mileza.utils.Tools;

public class NewMainTitileBar extends LinearLayout {

    private RelativeLayout titlebar;
    private ImageButton ib_left;
    private ImageButton ib_right;
    private ImageButton ib_scan;
    private TextView et_center;
    private RelativeLayout rl_center;
    private ViewWrapper wrapper;
    /**
     * Stays 0 until the runnable posted in init has run, so getEtCenterWidth returns 0 if called
     * earlier.
     */
    private int etCenterWidth = 0;
    /**
     * Starts true and changes only through startTranslationYAnimation, which stores whatever flag
     * its caller passes.
     */
    private boolean isOpened = true; // 是否是展开状态
    public BadgeView badgeView;

    public NewMainTitileBar(Context context) {
        super(context);
        init(context);
    }

    public NewMainTitileBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewMainTitileBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.newmaintitlebar, this);
        titlebar = (RelativeLayout) findViewById(R.id.newmain_titlebar);
        ib_left = (ImageButton) findViewById(R.id.newmain_titlebar_ib_left);
        ib_right = (ImageButton) findViewById(R.id.newmain_titlebar_ib_right);
        ib_scan = (ImageButton) findViewById(R.id.newmain_titlebar_ib_scan);
        rl_center = (RelativeLayout) findViewById(R.id.newmain_titlebar_rl_center);
        et_center = (TextView) findViewById(R.id.newmain_titlebar_et_center);

        wrapper = new ViewWrapper(rl_center);

        // 布局完成后记录中间搜索框的宽度
        rl_center.post(new Runnable() {
            @Override
            public void run() {
                etCenterWidth = rl_center.getMeasuredWidth();
            }
        });

        // The badge is anchored to ib_right, so changeBadgeView shows or hides it over that
        // button.
        badgeView = new BadgeView(context, ib_right);
        int d = Tools.dip2px(context, 8);
        badgeView.setBadgeViewLayout(d, d, Gravity.RIGHT|Gravity.TOP, 0, 0, 0, 0);
    }

    /**
     * 开始开场动画
     *
     * @param time
     *            动画播放时间
     * @param l
     *            动画监听器
     */
    public void startShowAnimation(int time, Animator.AnimatorListener l) {
        // Only this first animator (ib_left scaleX) gets the listener; the other five use the same
        // duration and start right after it, so its end callback is the one signal that the shrink
        // is over. Each animation takes a button from full size (1) to 0, so with time = 300 all
        // three vanish over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ib_left, "scaleX",
                1f, 0f);
        animator.addListener(l);
        animator.setDuration(time).start();
        ObjectAnimator.ofFloat(ib_left, "scaleY", 1f, 0f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_right, "scaleX", 1f, 0f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_right, "scaleY", 1f, 0f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_scan, "scaleX", 1f, 0f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_scan, "scaleY", 1f, 0f).setDuration(time)
                .start();
    }

    /**
     * 开始关场动画
     *
     * @param time
     *            动画播放时间
     */
    public void startCancelAnimation(int time) {
        // Mirrors startShowAnimation with 0 to 1 so the buttons grow back to full size; no
        // listener is attached, so callers get no end signal.
        ObjectAnimator.ofFloat(ib_left, "scaleX", 0f, 1f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_left, "scaleY", 0f, 1f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_right, "scaleX", 0f, 1f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_right, "scaleY", 0f, 1f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_scan, "scaleX", 0f, 1f).setDuration(time)
                .start();
        ObjectAnimator.ofFloat(ib_scan, "scaleY", 0f, 1f).setDuration(time)
                .start();
    }

    /**
     * 开始Y轴平移动画
     *
     * @param startY
     *            起始点Y
     * @param endY
     *            结束点Y
     */
    public void startTranslationYAnimation(int startY, int endY, boolean isOpened) {
        // The bar must sit directly inside a LinearLayout, otherwise this cast throws
        // ClassCastException; the whole parent moves, not only this bar.
        LinearLayout parent = (LinearLayout) getParent();
        // The framework ObjectAnimator is named in full because the nineoldandroids class is
        // imported under the same simple name; the "y" property moves the parent from startY to
        // endY pixels over a fixed 300 ms, so 0 to -150 slides it up by 150 px.
        android.animation.ObjectAnimator.ofFloat(parent, "y", startY, endY).setDuration(300)
                .start();
        // The flag is stored at once, before the slide finishes, so isIsOpened already reports the
        // target state while the animation runs.
        this.isOpened = isOpened;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    /**
     * 改变角标显示
     *
     * @param num
     */
    public void changeBadgeView(int num) {

        // Zero and negative counts both hide the badge; any positive count shows the same empty 14
        // dp marker, because the number itself is never written into the badge text.
        if(num <= 0) {
            badgeView.hide(false);
        }
        else {
            badgeView.setText("");
            badgeView.show(false, Tools.dip2px(getContext(), 14), Tools.dip2px(getContext(), 14));
        }
    }

    /**
     * Exposes the wrapped view's layout-param width as a getWidth/setWidth pair; getWidth can
     * return the MATCH_PARENT or WRAP_CONTENT constants rather than pixels, and setWidth calls
     * requestLayout because editing layout params alone starts no new layout pass.
     */
    private class ViewWrapper {
        private View mTargetView;

        public ViewWrapper(View target) {
            mTargetView = target;
        }

        public int getWidth() {
            return mTargetView.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mTargetView.getLayoutParams().width = width;
            mTargetView.requestLayout();
        }
    }

    /**
     * 绑定顶部栏左部按钮的监听器
     *
     * @param myOnClickListener
     */
    public void bindLeftOnClickListener(OnClickListener myOnClickListener) {
        ib_left.setOnClickListener(myOnClickListener);
    }

    /**
     * 绑定顶部栏右部按钮的监听器
     *
     * @param myOnClickListener
     */
    public void bindRightOnClickListener(OnClickListener myOnClickListener) {
        ib_right.setOnClickListener(myOnClickListener);
    }

    /**
     * 绑定顶部栏中部按钮的监听器
     *
     * @param myOnClickListener
     */
    public void bindCenterOnClickListener(OnClickListener myOnClickListener) {
        rl_center.setOnClickListener(myOnClickListener);
    }

    /**
     * 绑定顶部栏中部右按钮的监听器
     *
     * @param myOnClickListener
     */
    public void bindCenterRightOnClickListener(OnClickListener myOnClickListener) {
        ib_scan.setOnClickListener(myOnClickListener);
    }

    /**
     * 设置中间搜索框提示文字
     *
     * @param hintText
     */
    public void setCenterHintText(String hintText) {
        et_center.setHint(hintText);
    }

    /**
     * 获取中间搜索框提示文字
     *
     * @return
     */
    public String getCenterHintText() {
        // Expects a hint to be present; getHint returns null when neither the layout nor
        // setCenterHintText supplied one.
        return et_center.getHint().toString();
    }

    /**
     * 设置中间栏（搜索框）背景颜色
     *
     * @param color
     *            颜色
     */
    public void setCenterBackground(int color) {
        // Colors et_center, the text view inside the box, rather than the rl_center container that
        // bindCenterOnClickListener listens on.
        et_center.setBackgroundColor(color);
    }

    /**
     * 设置顶部栏背景颜色
     *
     * @param color
     *            颜色
     */
    public void setTitleBarBackground(int color) {
        titlebar.setBackgroundColor(color);
    }

    /**
     * 设置右按钮背景图片
     *
     * @param resId
     */
    public void setRightBtnBackground(int resId) {
        // Replaces the button's background, not its image source; the same holds for the other two
        // button background setters.
        ib_right.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置左按钮背景图片
     *
     * @param resId
     */
    public void setLeftBtnBackground(int resId) {
        ib_left.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置中右侧按钮背景图片
     *
     * @param resId
     */
    public void setCenterRightBtnBackground(int resId) {
        ib_scan.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public int getEtCenterWidth() {
        return etCenterWidth;
    }

}
