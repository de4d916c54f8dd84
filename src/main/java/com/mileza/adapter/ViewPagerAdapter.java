/*
 * Feeds a ViewPager from a fixed list of already-built page views. instantiateItem attaches the
 * view for a position and returns that view as the page key; destroyItem detaches it again. Views
 * are reused rather than rebuilt, so a page keeps its state while it is off screen.
 */
package com.mileza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器：每页是列表中已建好的一个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pageViews;

	public ViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A page may still sit in the pager (or elsewhere) after removeAllViews or a quick
		// back-and-forth, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
