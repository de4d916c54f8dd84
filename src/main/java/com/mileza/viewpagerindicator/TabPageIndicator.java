/*
 * Shows one tab per ViewPager page in a horizontally scrolling row and keeps the row in step with
 * the pager. setViewPager registers this view as the pager's page change listener and calls
 * notifyDataSetChanged, which rebuilds the TextView tabs from the adapter. After that, the pager's
 * callbacks slide the underline (onPageScrolled) and recolour and centre the selected tab
 * (onPageSelected through setCurrentTab), and are then passed on to any listener set with
 * setOnPageChangeListener. Tab widths are recomputed in onMeasure because a shared width depends
 * on this view's own measured width. setViewPager must run before setCurrentItem or
 * notifyDataSetChanged, since both use viewPager.
 */
package com.mileza.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 横向滚动的标签栏：每个标签显示ViewPager一页的标题，当前页的标签高亮并在下面画一条指示线，
 * 点击标签切换到对应页。适配器实现IconPagerAdapter时标签左边显示图标。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Text colour of unselected tabs; SELECTED_COLOR below is used both for the selected tab's
	 * text and for the underline.
	 */
	private static final int NORMAL_COLOR = Color.parseColor("#666666");
	private static final int SELECTED_COLOR = Color.parseColor("#E53935");

	/**
	 * Holds the tabs in adapter order; each tab's tag is its page index, which tabClickListener
	 * reads back.
	 */
	private final LinearLayout tabLayout;
	private final Paint linePaint;
	/**
	 * Underline thickness in pixels, converted from 2 dp once in the constructor.
	 */
	private final int lineHeight;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index last given to setCurrentTab; onSizeChanged centres this tab again when the view is
	 * resized.
	 */
	private int selectedTabIndex;
	// 指示线跟随滑动的位置：页position向右偏移positionOffset
	private int scrollingPosition;
	private float scrollingOffset;
	// 每个标签的宽度，0表示按文字宽度
	private int tabViewWidth = 0;
	// 标签个数；标签不够占满整行时平分整行宽度
	private int indicatorCount = 0;
	/**
	 * Pending centring scroll posted by animateToTab, kept so that a newer request or detaching
	 * from the window can cancel it.
	 */
	private Runnable tabSelector;

	/**
	 * A click only moves the pager; the tab colours and underline then update through
	 * onPageSelected, because this view is the pager's listener.
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			if (viewPager != null) {
				viewPager.setCurrentItem(index);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes sure onDraw runs, since the underline is painted there and not by a child view.
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row wraps its content in width so it can grow wider than this view and scroll; full
		// height lets the tabs fill the bar.
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lineHeight = dp(2);
		linePaint = new Paint();
		linePaint.setColor(SELECTED_COLOR);
	}

	/**
	 * Converts dp to pixels for this display, truncating toward zero: 2 dp at density 1.5 gives 3.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置每个标签的宽度（像素）
	 */
	public void setTabViewWidth(int tabViewWidth) {
		this.tabViewWidth = tabViewWidth;
		applyTabWidths();
	}

	/**
	 * 设置标签个数，标签总宽度不够一行时按这个个数平分整行
	 */
	public void setIndicatorCount(int indicatorCount) {
		this.indicatorCount = indicatorCount;
		applyTabWidths();
	}

	/**
	 * Picks the width of every tab: when indicatorCount tabs of tabViewWidth would not fill
	 * availableWidth, the row is split evenly (tabViewWidth 0, 4 tabs, 720 px gives 180 px each);
	 * otherwise tabViewWidth is used, where 0 means wrap the text.
	 */
	private int getTabWidth(int availableWidth) {
		if (indicatorCount > 0 && availableWidth > 0
				&& indicatorCount * tabViewWidth < availableWidth) {
			return availableWidth / indicatorCount;
		}
		return tabViewWidth;
	}

	/**
	 * Relayout is requested only when a tab width really changed, so setting the same values again
	 * costs nothing.
	 */
	private void applyTabWidths() {
		if (updateTabWidths()) {
			requestLayout();
		}
	}

	/**
	 * 按当前宽度设置各标签宽度，有改变时返回true
	 */
	private boolean updateTabWidths() {
		// Content width between the paddings; before the first measure this is 0 or less, and
		// getTabWidth then falls back to tabViewWidth.
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int tabWidth = getTabWidth(width);
		// A result of 0 means no fixed width, which becomes WRAP_CONTENT.
		int newWidth = tabWidth > 0 ? tabWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
		boolean changed = false;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			ViewGroup.LayoutParams lp = tabLayout.getChildAt(i).getLayoutParams();
			// Only differing widths are written, so changed stays false once everything matches;
			// this is what stops onMeasure from measuring a second time on every pass.
			if (lp.width != newWidth) {
				lp.width = newWidth;
				changed = true;
			}
		}
		return changed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The shared width of too few tabs depends on this view's own width, known only now.
		if (updateTabWidths()) {
			// Marks the row dirty so the second super.onMeasure measures the tabs again with their
			// new widths; this extra pass happens only when a width changed.
			tabLayout.forceLayout();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// selectedTabIndex is stored without a range check in setCurrentTab, so it can point past
		// the tabs, for example before any tab exists.
		if (selectedTabIndex >= 0 && selectedTabIndex < tabLayout.getChildCount()) {
			animateToTab(selectedTabIndex);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabLayout.getChildCount();
		// Nothing is drawn without tabs or when the pager reports a position beyond the last tab.
		if (count == 0 || scrollingPosition >= count) {
			return;
		}
		// The line moves from the tab of the page on the left to the next one as the pager scrolls.
		View tab = tabLayout.getChildAt(scrollingPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Both edges move linearly: with tab 2 at 200..300, tab 3 at 300..450 and offset 0.5, the
		// line spans 250..375.
		if (scrollingOffset > 0f && scrollingPosition + 1 < count) {
			View next = tabLayout.getChildAt(scrollingPosition + 1);
			left += (next.getLeft() - left) * scrollingOffset;
			right += (next.getRight() - right) * scrollingOffset;
		}
		int bottom = getHeight() - getPaddingBottom();
		// Tab bounds are relative to tabLayout, so its left offset is added to place the line in
		// this view's content coordinates.
		canvas.drawRect(left + tabLayout.getLeft(), bottom - lineHeight, right + tabLayout.getLeft(),
				bottom, linePaint);
	}

	/**
	 * Builds one tab whose tag is its page index for click handling; iconResId 0 means no icon.
	 */
	private void addTab(int index, CharSequence text, int iconResId) {
		TextView tab = new TextView(getContext());
		tab.setTag(index);
		tab.setFocusable(true);
		tab.setOnClickListener(tabClickListener);
		tab.setText(text);
		tab.setSingleLine(true);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(NORMAL_COLOR);
		tab.setPadding(dp(12), dp(10), dp(12), dp(10));
		if (iconResId != 0) {
			tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		// Each tab starts as WRAP_CONTENT; updateTabWidths later replaces the width when a fixed
		// or shared width applies.
		tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 选中第item个标签，并把它滚到标签栏中间
	 */
	private void setCurrentTab(int item) {
		selectedTabIndex = item;
		int count = tabLayout.getChildCount();
		// Every tab is recoloured, which clears the previous selection; an out-of-range item
		// leaves all tabs unselected and skips the underline and scroll update.
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
		if (item >= 0 && item < count) {
			// Resetting the scroll state puts the underline straight under the new tab, even if no
			// onPageScrolled call follows.
			scrollingPosition = item;
			scrollingOffset = 0f;
			animateToTab(item);
		}
		invalidate();
	}

	/**
	 * Only the latest request runs: a pending one is removed before the new one is posted.
	 */
	private void animateToTab(final int position) {
		final View tab = tabLayout.getChildAt(position);
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
		// Posted, so the tab has its place once it runs.
		tabSelector = new Runnable() {
			@Override
			public void run() {
				// Centres the tab: a 200 px tab at left 600 in a 480 px view gives 600 - 140 =
				// 460; smoothScrollTo keeps the value within the scrollable range at both ends.
				int scrollPos = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				tabSelector = null;
			}
		};
		post(tabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending centring so that it does not run after the view has left the window.
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unhooks the previous pager so it no longer drives this indicator.
		if (viewPager != null && viewPager != view) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This replaces any listener already on the pager; other code should set its listener on
		// this view to keep receiving page events.
		view.setOnPageChangeListener(this);
		// Also run when the same pager is bound again with a new adapter.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// Moves the pager and updates the tabs at once; onPageSelected may call setCurrentTab
		// again with the same index.
		viewPager.setCurrentItem(item);
		setCurrentTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so old indices and texts never outlive an adapter change.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				// A null title is shown as an empty tab.
				title = "";
			}
			int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			addTab(i, title, iconResId);
		}
		updateTabWidths();
		if (count > 0) {
			// Clamped so that a pager whose current item lies beyond the new count still selects
			// the last tab.
			setCurrentTab(Math.min(viewPager.getCurrentItem(), count - 1));
		}
		requestLayout();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only stores the position and offset; onDraw uses them to slide the underline between two
		// tabs.
		scrollingPosition = position;
		scrollingOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
