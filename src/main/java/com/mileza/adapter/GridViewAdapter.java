/*
 * Fills a grid menu from GridInfo items and builds each cell in code rather than from a layout
 * file. createItemView makes a vertical LinearLayout with a square icon over a caption and records
 * both views in a GridHolder. getView stores that holder as the cell tag and, on every bind, sets
 * the icon resource and the text. A null list shows an empty grid.
 */
package com.mileza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.module.GridInfo;
import com.mileza.utils.Tools;

import java.util.List;

/**
 * 宫格菜单适配器：每格上面是图标，下面是文字
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<GridInfo> list;

	public GridViewAdapter(Context context, List<GridInfo> list) {
		this.context = context;
		this.list = list;
	}

	class GridHolder {
		ImageView iv_icon;
		TextView tv_text;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so getItem and getView are not reached for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = createItemView(holder);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		GridInfo info = list.get(position);
		// 0 means no icon
		if (info.getImages() != 0) {
			holder.iv_icon.setImageResource(info.getImages());
		} else {
			// Clearing matters for reused cells, which would otherwise keep the icon of the item
			// they showed before.
			holder.iv_icon.setImageDrawable(null);
		}
		holder.tv_text.setText(info.getText());
		return convertView;
	}

	/**
	 * 格子布局：竖直排列的图标和文字，居中
	 */
	private View createItemView(GridHolder holder) {
		// The icon is a fixed square; the same padding goes above and below the cell, and half of
		// it separates the icon from the caption.
		int padding = Tools.dip2px(context, 10);
		int iconSize = Tools.dip2px(context, 40);
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setPadding(0, padding, 0, padding);

		holder.iv_icon = new ImageView(context);
		holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		item.addView(holder.iv_icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		holder.tv_text = new TextView(context);
		// The one-argument setTextSize takes scaled pixels, so the caption follows the user's font
		// size setting.
		holder.tv_text.setTextSize(13);
		holder.tv_text.setTextColor(Color.parseColor("#333333"));
		holder.tv_text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// For example, a padding of 30 px gives a 15 px gap between the icon and the caption.
		textParams.topMargin = padding / 2;
		item.addView(holder.tv_text, textParams);
		return item;
	}
}
