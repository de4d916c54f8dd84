package com.mileza.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * PageIndicator defines how a ViewPager's state should be represented visually.
 * It requires the use of a {@link ViewPager.OnPageChangeListener} to notify
 * when the scrolling state is or has changed.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager. To link indicator with ViewPager use
	 * ViewPager.setOnPageChangeListener(OnPageChangeListener) method.
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager and set the current item.
	 * 
	 * @param view
	 * @param initialPosition
	 *            Index of item which should be currently displayed.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 
	 * Set the current page of both the ViewPager and indicator. This must be
	 * used if you need to adjust the page programmatically.
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();

}
