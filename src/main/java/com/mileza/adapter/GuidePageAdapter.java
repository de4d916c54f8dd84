/*
 * Pages the guide screens exactly as ViewPagerAdapter does, from a list of ready-made views.
 */
package com.mileza.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页适配器：每张引导页是一个已建好的View
 */
public class GuidePageAdapter extends ViewPagerAdapter {

	public GuidePageAdapter(List<View> views) {
		super(views);
	}
}
