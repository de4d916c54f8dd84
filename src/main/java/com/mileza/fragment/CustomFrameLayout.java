/*
 * Turns vertical drags into page-by-page scrolling of its third child, a WrapLinearLayout whose
 * children each act as one page, while moving and fading header views in step with the scroll. A
 * touch-down picks the fully visible child under the finger and sets the snap distance from its
 * height. Moves past the touch slop are taken from the children, and each move scrolls the
 * container within 0..maxDifferenceHeight. Release starts a Scroller snap that computeScroll plays
 * frame by frame. Both the drag and the snap call animateSmooth, so the icons and alphas always
 * follow the current scroll offset.
 */
package com.mileza.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.mileza.R;

public class CustomFrameLayout extends FrameLayout {
	public static final int UP = 0;
	public static final int DOWN = 1;
	private WrapLinearLayout twopage_ll;

	/**
	 * Index of the page the current gesture works on; -1 means the touch-down matched no page, and
	 * then onTouchEvent ignores the gesture.
	 */
	private int curChildIndex = 0;
	/**
	 * Container scroll offset at touch-down; animateSmooth measures progress from it and
	 * upOrCancelEvent measures the drag from it.
	 */
	private int downScrollY;
	/**
	 * Distance of one full page snap, set at touch-down as the page height plus both margins.
	 */
	private int smoothDistance = 0;
	/**
	 * Net scroll since touch-down; it is positive when scrolling up and negative when scrolling
	 * down.
	 */
	private int moveDistance = 0;
	private int touchSlop = 0;
	private int smoothOrientation = 0;

	private float preY;
	private float downY;

	/**
	 * Offset from iv_praise to iv_2, used as the straight-line path the praise icon travels as the
	 * page scrolls.
	 */
	private int praise_x,praise_y;
	private ImageView iv_praise;
	private TextView tv_praise_num;
	private TextView tv_comment_num;
	private TextView tv_share;
	private int share_x ,share_y;
	private ImageView iv_share;
	private ImageView iv_comment;
	private Scroller scroller;
	private RelativeLayout rl_page1;
	private TextView tv_titlebar_title;
	private TextView tv_title;
	private ImageView iv_back;
	/**
	 * Largest allowed scroll offset of the container, equal to its measured height minus its
	 * visible height; it stays 0 until a flagged addChildView is followed by a layout.
	 */
	private int maxDifferenceHeight = 0;
	private int topMargin = 20;
	private int bottomMargin = 20;
	private Context context;
	private ImageView iv_2;
	private ImageView iv_1;
	private boolean isNotifyGlobalLayout = false;

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context=context;
		scroller=new Scroller(context);
		ViewConfiguration mViewConfiguration = ViewConfiguration
				.get(getContext());
		touchSlop = mViewConfiguration.getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_praise = (ImageView) findViewById(R.id.activity_mastersay_iv_praise);
		iv_2 = (ImageView) findViewById(R.id.activity_mastersay_titlebar_iv_2);
		// This listener is never removed, so the praise offsets are recomputed after every layout
		// pass.
		iv_praise.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				praise_x = iv_2.getLeft()-iv_praise.getLeft();
				praise_y = iv_praise.getTop()-iv_2.getTop();
			}
		});
		tv_praise_num = (TextView) findViewById(R.id.activity_mastersay_tv_praise_num);
		tv_comment_num = (TextView) findViewById(R.id.activity_mastersay_tv_comment_num);
		tv_share = (TextView) findViewById(R.id.activity_mastersay_tv_share);
		iv_share = (ImageView) findViewById(R.id.activity_mastersay_iv_share);
		iv_1 = (ImageView) findViewById(R.id.activity_mastersay_titlebar_iv_1);
		iv_share.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so the share offsets come from the first layout only.
				iv_share.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				share_x = iv_1.getLeft()-iv_share.getLeft();
				share_y = iv_share.getTop()-iv_1.getTop();
			}
		});
		iv_comment = (ImageView) findViewById(R.id.activity_mastersay_iv_comment);
		tv_titlebar_title = (TextView) findViewById(R.id.activity_mastersay_titlebar_tv_title);
		tv_title = (TextView) findViewById(R.id.activity_mastersay_tv_title);
		iv_back = (ImageView) findViewById(R.id.activity_mastersay_titlebar_iv_back);
		rl_page1 = (RelativeLayout) findViewById(R.id.activity_mastersay_rl_page1);
		twopage_ll = (WrapLinearLayout) getChildAt(2);
		twopage_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// Runs only once addChildView has set the flag, so the maximum is measured after
				// the new page is laid out; the listener then removes itself, and later additions
				// leave the maximum unchanged.
				if(isNotifyGlobalLayout){
					isNotifyGlobalLayout=false;
					twopage_ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					Rect bounds = new Rect();
					twopage_ll.getGlobalVisibleRect(bounds);
					maxDifferenceHeight=twopage_ll.getMeasuredHeight()-bounds.height();
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// While a snap is still running the gesture is taken, and onTouchEvent then ignores it
			// until the scroller finishes.
			if (!scroller.isFinished()) {
				return true;
			}
			downY = preY = ev.getY();
			downScrollY = twopage_ll.getScrollY();
			int count = twopage_ll.getChildCount();
			Rect rect = new Rect();
			Rect rect2 = new Rect();
			// Hit rects are in the container's content coordinates, so the touch y gets the scroll
			// offset added. A child is chosen only if it is fully visible (visible height equals
			// measured height); otherwise a fully visible neighbour above, then below, is chosen.
			// A match breaks out, because any later child that misses the point resets the index
			// to -1.
			for (int i = 0; i < count; i++) {
				twopage_ll.getChildAt(i).getHitRect(rect);
				if (rect.contains((int) ev.getX(),
						(int) downY + twopage_ll.getScrollY())) {
					twopage_ll.getChildAt(i).getGlobalVisibleRect(rect2);
					if (rect2.height() == twopage_ll.getChildAt(i)
							.getMeasuredHeight()) {
						curChildIndex = i;
						break;
					} else {
						if ((i - 1) >= 0) {
							twopage_ll.getChildAt(i - 1).getGlobalVisibleRect(
									rect2);
							if (rect2.height() == twopage_ll.getChildAt(i - 1)
									.getMeasuredHeight()) {
								curChildIndex = i - 1;
								break;
							}
						}
						if ((i + 1) < count) {
							twopage_ll.getChildAt(i + 1).getGlobalVisibleRect(
									rect2);
							if (rect2.height() == twopage_ll.getChildAt(i + 1)
									.getMeasuredHeight()) {
								curChildIndex = i + 1;
								break;
							}
						}
					}
				} else {
					curChildIndex = -1;
				}
			}
			if (curChildIndex == -1) {
				return false;
			}
			View item = twopage_ll.getChildAt(curChildIndex);
			if (item != null) {
				// For example, a 500 px page with the 20 px margins gives a snap distance of 540.
				smoothDistance = item.getMeasuredHeight() + topMargin
						+ bottomMargin;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int moveY = (int) ev.getY();
			int yDistance = Math.abs((int) (moveY - downY));
			// The gesture is taken once the finger travels past the touch slop. The reference
			// points are reset here so the first move delta starts from this position, not from
			// the touch-down.
			if (yDistance > touchSlop) {
				downY = preY = moveY;
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;
		// Events are consumed only when no snap is running and a page was chosen.
		if (scroller.isFinished() && curChildIndex != -1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				upOrCancelEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				moveEvent(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				upOrCancelEvent(event);
				break;
			}
			handle = true;
		}
		return handle;
	}

	private void moveEvent(MotionEvent event) {
		// Move events are ignored while the scroller still reports a velocity above 100.
		if (scroller.getCurrVelocity() > 100) {
			return;
		}
		float curY = event.getY();
		float detay = curY - preY;
		preY = curY;
		// A finger moving down (positive delta) lowers the scroll offset. The limit checks clamp
		// the offset and stop the move at either end.
		if (detay > 0f && !canDownScroll()) {
			return;
		} else if (detay < 0 && !canUpScroll()) {
			return;
		}

		// Negating the delta makes the content follow the finger.
		twopage_ll.scrollBy(twopage_ll.getScrollX(), -(int) detay);
		animateSmooth();
	}

	private void upOrCancelEvent(MotionEvent event) {
		// No snap happens when the offset already sits at either limit, because the checks above
		// have just clamped it there.
		if (!canUpScroll() || !canDownScroll()) {
			return;
		}
		moveDistance = twopage_ll.getScrollY() - downScrollY;
		if (moveDistance == 0) {
			return;
		}
		// The direction is taken from the finger movement since the intercept point; if it has not
		// moved, the previous direction is kept.
		float detay = event.getY() - downY;
		if (detay < 0) {
			smoothOrientation = UP;
		} else if (detay > 0) {
			smoothOrientation = DOWN;
		}
		smoothScrollTo(smoothOrientation);
	}

	private void smoothScrollTo(int direction) {
		if (direction == UP) {
			// The remaining distance completes one page; e.g. smoothDistance 540 and moveDistance
			// 200 give dy 340, ending 540 past the touch-down offset. On the last page, no snap
			// starts if that would pass the maximum.
			int dy = smoothDistance - moveDistance;
			if (curChildIndex == twopage_ll.getChildCount() - 1) {
				int applyDistance = maxDifferenceHeight
						- twopage_ll.getScrollY();
				if (dy > applyDistance) {
					return;
				}
			}
			// A drag shorter than the touch slop snaps back by the amount moved, returning to the
			// touch-down offset.
			if (moveDistance < touchSlop) {
				scroller.startScroll(twopage_ll.getScrollX(),
						twopage_ll.getScrollY(), 0, -moveDistance, 300);
			} else {
				scroller.startScroll(twopage_ll.getScrollX(),
						twopage_ll.getScrollY(), 0, dy, 300);
			}

		} else if (direction == DOWN) {
			// moveDistance is negative here; e.g. 540 + (-200) = 340 is scrolled back. On the
			// first page the snap is skipped if it would go past offset 0.
			int dy = smoothDistance + moveDistance;
			if (curChildIndex == 0) {
				int applyDistance = twopage_ll.getScrollY();
				if (dy > applyDistance) {
					return;
				}
			}
			if (-moveDistance < touchSlop) {
				scroller.startScroll(twopage_ll.getScrollX(),
						twopage_ll.getScrollY(), 0, -moveDistance, 300);
			} else {
				scroller.startScroll(twopage_ll.getScrollX(),
						twopage_ll.getScrollY(), 0, -dy, 300);
			}
		}
		// Schedules a redraw so computeScroll starts pulling positions from the scroller.
		invalidate();
	}

	private boolean canUpScroll() {
		// Besides answering, this clamps the offset to the maximum whenever it has reached or
		// passed it.
		if (twopage_ll.getScrollY() >= maxDifferenceHeight) {
			twopage_ll.scrollTo(twopage_ll.getScrollX(), maxDifferenceHeight);
			return false;
		}
		return true;
	}

	private boolean canDownScroll() {
		// At the top, besides clamping to 0, this puts both icons back at their start and restores
		// every page-1 alpha.
		if (twopage_ll.getScrollY() <= 0) {
			twopage_ll.scrollTo(twopage_ll.getScrollX(), 0);
			smoothView(iv_praise, 0, praise_x, praise_y);
			smoothView(iv_share, 0, share_x, share_y);
			smoothChangeAlpha(share_y, 0);
			return false;
		}
		return true;
	}
	
	private void animateSmooth(){
		// The progress fraction is the scroll since touch-down over smoothDistance, scaled to each
		// icon's path. E.g. praise_y 200, smoothDistance 540 and 270 px scrolled give -100,
		// halfway along. On page 1 the motion starts from the full position and the downward
		// scroll subtracts from it; above one page it stays pinned at full.
		if(smoothDistance>0){
			if(curChildIndex==0){
				smoothView(iv_praise, -(twopage_ll.getScrollY()-downScrollY)*praise_y/smoothDistance, praise_x, praise_y);
				smoothView(iv_share, -(twopage_ll.getScrollY()-downScrollY)*share_y/smoothDistance, share_x, share_y);
				smoothChangeAlpha(share_y, (twopage_ll.getScrollY()-downScrollY)*share_y/smoothDistance);
			}else if(curChildIndex==1) {
				if(twopage_ll.getScrollY()>smoothDistance){
					smoothView(iv_praise, -praise_y, praise_x, praise_y);
					smoothView(iv_share, -share_y, share_x, share_y);
					smoothChangeAlpha(share_y, share_y);
				}else {
					smoothView(iv_praise, -(praise_y+(twopage_ll.getScrollY()-downScrollY)*praise_y/smoothDistance), praise_x, praise_y);
					smoothView(iv_share, -(share_y+(twopage_ll.getScrollY()-downScrollY)*share_y/smoothDistance), share_x, share_y);
					smoothChangeAlpha(share_y, share_y+(twopage_ll.getScrollY()-downScrollY)*share_y/smoothDistance);
				}
			}
		}
	}
	
	/**
	 * Returns smoothY / y as a float, going through a double and its string form.
	 */
	private float computeAlpha(int y,int smoothY){
		String s=String.valueOf((double)smoothY/y);
		return Float.valueOf(s);
	}
	
	private void smoothChangeAlpha(int y,int smoothY){
		// The comment icon fades linearly over a fixed 400 px of travel.
		ViewHelper.setAlpha(iv_comment, 1-computeAlpha(400, smoothY));
		// Past half of y, the title bar takes the page title and its alpha ramps from 0 to 1 over
		// the second half. E.g. y 200 and smoothY 150 give (150-100)/100 = 0.5. Below half, the
		// page-1 views, the background's second layer and the fixed title bar text fade from 1 at
		// 0 to 0 at y/2.
		if(smoothY>y/2){
			tv_titlebar_title.setText(tv_title.getText());
			ViewHelper.setAlpha(tv_titlebar_title, computeAlpha(y/2, smoothY-y/2));
			iv_back.setImageResource(R.drawable.back_icon);
			ViewHelper.setAlpha(iv_back, computeAlpha(y/2, smoothY-y/2));
		}else {
			if(getBackground() instanceof LayerDrawable){
				((LayerDrawable)getBackground()).getDrawable(1).setAlpha((int)(255-computeAlpha(y/2, smoothY)*255));
			}
			ViewHelper.setAlpha(rl_page1, 1-computeAlpha(y/2, smoothY));
			ViewHelper.setAlpha(tv_praise_num, 1-computeAlpha(y/2, smoothY));
			ViewHelper.setAlpha(tv_comment_num, 1-computeAlpha(y/2, smoothY));
			ViewHelper.setAlpha(tv_share, 1-computeAlpha(y/2, smoothY));
			tv_titlebar_title.setText("达人说");
			ViewHelper.setAlpha(tv_titlebar_title, 1-computeAlpha(y/2, smoothY));
			iv_back.setImageResource(R.drawable.btn_back);
			ViewHelper.setAlpha(iv_back, 1-computeAlpha(y/2, smoothY));
		}
	}

	/**
	 * 
	 * @param smoothY 要和手指移动一样的距离
	 * @param maxX 最大x
	 * @param maxY 最大y
	 */
	private void smoothView(View view ,int smoothY,int maxX ,int maxY){
		// The x shift is proportional to the y shift, so the view moves in a straight line.
		// smoothY = -maxY lands it exactly maxX right and maxY up, e.g. maxX 100, maxY 200,
		// smoothY -100 gives x 50, y -100.
		ViewHelper.setTranslationX(view, -Float.valueOf(String.valueOf((double)maxX/maxY*smoothY)));
		ViewHelper.setTranslationY(view, smoothY);
	}
	
	@Override
	public void computeScroll() {
		// Each frame copies the scroller position to the container and reruns animateSmooth so the
		// icons follow the snap. postInvalidate keeps frames coming until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (smoothOrientation == UP) {
				twopage_ll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
				animateSmooth();
			} else if (smoothOrientation == DOWN) {
				twopage_ll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
				animateSmooth();
			}
			postInvalidate();
		}
	}
	
	/**
	 * Passing true makes the next layout pass recompute maxDifferenceHeight.
	 */
	public void addChildView(View view ,boolean isNotifyGlobalLayout){
		twopage_ll.addView(view);
		this.isNotifyGlobalLayout=isNotifyGlobalLayout;
	}
	
	/**
	 * 主动回到页面1
	 */
	public void smoothUP(){
		// Acts only when the last gesture chose the first page. It animates from offset 0 by one
		// page over 600 ms, using whatever direction the last release left.
		if(curChildIndex==0){
			scroller.startScroll(twopage_ll.getScrollX(), 0, 0, smoothDistance, 600);
			invalidate();
		}
	}

}
