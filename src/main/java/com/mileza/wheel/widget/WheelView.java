/*
 * A vertical picker that draws adapter texts as rows itemHeight pixels tall and keeps a single
 * scroll position in pixels; the row nearest the middle is the current item. Every move, whether a
 * drag in onTouchEvent or a Scroller animation stepped in computeScroll, goes through
 * setScrollPos. That method clamps the position, recomputes currentItem and notifies listeners
 * when it changes. After a drag, fling or tap, justify or smoothScrollTo animates to an exact
 * multiple of itemHeight so the wheel comes to rest on a row. setViewAdapter goes back to the
 * first item.
 */
package com.mileza.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.mileza.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，中间一行是当前项。
 * 拖动、快速滑动后会停在某一项上；点上下的项会滚到该项。当前项改变时通知OnWheelChangedListener。
 */
public class WheelView extends View {
	/**
	 * Rows shown by default; onMeasure multiplies the visible count by itemHeight to get the
	 * height.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int NORMAL_COLOR = Color.parseColor("#999999");
	private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	/**
	 * Listeners are called in the order they were added on each change of currentItem; duplicates
	 * are not filtered, so a listener added twice is called twice.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	// 滚动位置（像素）：第i项在中间时为 i * itemHeight
	private int scrollPos = 0;
	/**
	 * Row height in pixels (40 dp); it is also the scroll distance per item and the base for the
	 * divider thickness.
	 */
	private int itemHeight;
	private Paint textPaint;
	private Paint linePaint;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downY;
	private float lastY;
	private boolean dragging;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		// Divider width grows with row height but is never below 1 px: 120 px rows give 3 px.
		linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置数据，当前项回到第一项
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Stops any running fling first, so the old animation cannot move the wheel over the new
		// data.
		scroller.forceFinished(true);
		// Position 0 selects the first item; listeners hear of it only if the previous current
		// item was not 0.
		setScrollPos(0);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置可见的条目数
	 */
	public void setVisibleItems(int count) {
		// At least one row, so the measured height never shrinks to padding alone.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getMaxScrollPos() {
		// Scroll position of the last item: 10 items of 120 px give 1080, and an empty adapter
		// gives 0.
		return Math.max(0, getItemsCount() - 1) * itemHeight;
	}

	/**
	 * 移动到pos（限制在首项和末项之间），当前项随之改变
	 */
	private void setScrollPos(int pos) {
		// Clamping keeps the wheel between the first and last item, so drags past either end stop
		// there.
		scrollPos = Math.max(0, Math.min(pos, getMaxScrollPos()));
		// The nearest row wins: with 120 px rows, 170 px rounds 1.42 to item 1 and 180 px rounds
		// 1.5 to item 2; an empty adapter keeps item 0.
		int newItem = getItemsCount() == 0 ? 0
				: Math.round((float) scrollPos / itemHeight);
		if (newItem != currentItem) {
			int oldItem = currentItem;
			currentItem = newItem;
			// Listeners run synchronously during the move, so they see every item passed while
			// dragging or animating.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, oldItem, newItem);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for exactly visibleItems rows plus padding.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// Width follows the widest text plus one itemHeight of margin, so measuring reads the
			// text of every item.
			textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i).toString()));
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		// The parent's specs may shrink either size; texts that no longer fit are then ellipsized
		// in onDraw.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Lines above and below the middle row mark the current item.
		canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from the row centre to the baseline that centres the glyphs vertically; ascent is
		// negative, so the offset is positive.
		float baselineOffset = -(fm.ascent + fm.descent) / 2f;
		// One extra row beyond each visible half is drawn so that rows sliding in at the edges
		// appear while scrolling: 5 visible items draw currentItem ±3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			// A row's centre moves up as scrollPos grows; at scrollPos = i * itemHeight, row i
			// sits exactly on centerY.
			float itemCenter = centerY + i * itemHeight - scrollPos;
			float distance = Math.abs(itemCenter - centerY) / itemHeight;
			// Any row within half a row of the centre is drawn in the selected colour.
			textPaint.setColor(distance < 0.5f ? SELECTED_COLOR : NORMAL_COLOR);
			// Items fade towards the top and bottom edges.
			int alpha = (int) (255 * Math.max(0.2f, 1f - distance / (visibleItems / 2f + 1)));
			// With 5 visible rows the divisor is 3.5, so a row 1 away gets alpha 182 and the floor
			// of 0.2 keeps distant rows at 51.
			textPaint.setAlpha(alpha);
			// Text wider than the padded width is cut with an ellipsis at the end.
			String text = TextUtils.ellipsize(adapter.getItemText(i), new TextPaint(textPaint),
					Math.max(0, width - getPaddingLeft() - getPaddingRight()), TextUtils.TruncateAt.END)
					.toString();
			canvas.drawText(text, centerX, itemCenter + baselineOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty wheel leaves the touch to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Touching stops a running fling or settle animation where it currently is.
			scroller.forceFinished(true);
			downY = lastY = event.getY();
			dragging = false;
			// The wheel keeps the gesture even inside a scrolling parent.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Movement within touchSlop of the down point is treated as a tap, not a drag.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// A finger moving up (y decreasing) raises scrollPos, which brings later items to
				// the middle.
				setScrollPos(scrollPos + (int) (lastY - y));
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Velocity is negated because an upward swipe has negative y velocity but must
					// raise scrollPos; the bounds 0..max keep the fling inside the items.
					scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, getMaxScrollPos());
					invalidate();
				} else {
					justify();
				}
			} else {
				// A tap on a row above or below the middle scrolls that row to the middle.
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				// A tap 130 px below the centre with 120 px rows rounds to +1 row; a tap on the
				// middle row gives 0 and only settles the wheel if it rests between rows.
				int rows = Math.round((event.getY() - centerY) / itemHeight);
				smoothScrollTo((currentItem + rows) * itemHeight);
			}
			dragging = false;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A cancelled gesture still settles on the nearest row.
			justify();
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 停到最近的一项上
	 */
	private void justify() {
		// currentItem is already the nearest row, as worked out by setScrollPos, so this snaps to
		// it.
		smoothScrollTo(currentItem * itemHeight);
	}

	private void smoothScrollTo(int pos) {
		pos = Math.max(0, Math.min(pos, getMaxScrollPos()));
		// Cancels any running animation before starting a new 300 ms one from the current
		// position.
		scroller.forceFinished(true);
		if (pos != scrollPos) {
			scroller.startScroll(0, scrollPos, 0, pos - scrollPos, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each animation frame goes through setScrollPos, so listeners also see item changes
			// during flings.
			setScrollPos(scroller.getCurrY());
			if (scroller.isFinished()) {
				// A fling ends between two items; it then settles on the nearer one.
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		} else if (!dragging && scrollPos != currentItem * itemHeight && scroller.isFinished()) {
			justify();
		}
	}
}
