/*
 * Binds a list of FanYongMingxiEntity records to rows, each showing a shop name, a sell figure and
 * a tribute figure with a leading plus sign. Nothing is copied: getCount and getView read the
 * caller's list on each call. A holder cached in each row's tag spares repeated view lookups when
 * rows are recycled.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.FanYongMingxiEntity;

import java.util.List;

public class FanYongMingxiAdapter extends BaseAdapter {
	private Context context;
	private List<FanYongMingxiEntity> list;

	public FanYongMingxiAdapter(Context context, List<FanYongMingxiEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Caches the three text views of one inflated row so a recycled row skips findViewById.
	 */
	class FanYongMingXiHolder {
		TextView fan_yong_item_name, fan_yong_item_money, fan_yong_item_num;
	}

	@Override
	public int getCount() {
		return list.size();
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
		FanYongMingXiHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fan_yong_mingxi_item,
					null);
			holder = new FanYongMingXiHolder();
			holder.fan_yong_item_name = (TextView) convertView
					.findViewById(R.id.fan_yong_item_name);
			holder.fan_yong_item_money = (TextView) convertView
					.findViewById(R.id.fan_yong_item_money);
			holder.fan_yong_item_num = (TextView) convertView
					.findViewById(R.id.fan_yong_item_num);
			convertView.setTag(holder);
		} else {
			holder = (FanYongMingXiHolder) convertView.getTag();
		}
		holder.fan_yong_item_name.setText(list.get(position).getShopname());
		// Joining with an empty string hands setText a String, whatever type getSell returns, so
		// the value shows as text and is never taken as a string resource id.
		holder.fan_yong_item_money.setText(list.get(position).getSell() + "");
		// A tribute of 3 shows as "+3".
		holder.fan_yong_item_num.setText("+" + list.get(position).getTribute());
		return convertView;
	}
}
