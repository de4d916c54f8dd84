/*
 * Lists invited shops as rows with the shop's name, opening time and logo, the logo fetched by URL
 * through xUtils BitmapUtils. Row views are cached in a holder on the view tag so recycled rows
 * skip lookups. Each bind reads from the caller's list.
 */
package com.mileza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.YaoQingMinxiEntity;

import java.util.List;

public class InviteMingxiAdapter extends BaseAdapter {
	private Context context;
	private List<YaoQingMinxiEntity> list;
	private BitmapUtils bitmapUtils;

	public InviteMingxiAdapter(Context context, List<YaoQingMinxiEntity> list) {
		super();
		this.context = context;
		this.list = list;
		// A single BitmapUtils, built once here, serves all rows.
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Groups the avatar and the two text views of one row.
	 */
	class InviteMingXiHolder {
		TextView inviteMingxiName, inviteMingxiTime;
		ImageView inviteMingxiHead;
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
		InviteMingXiHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.invite_mingxi_item,
					null);
			holder = new InviteMingXiHolder();
			holder.inviteMingxiHead = (ImageView) convertView
					.findViewById(R.id.invite_mingxi_head);
			holder.inviteMingxiName = (TextView) convertView
					.findViewById(R.id.invite_mingxi_name);
			holder.inviteMingxiTime = (TextView) convertView
					.findViewById(R.id.invite_mingxi_time);
			convertView.setTag(holder);
		} else {
			holder = (InviteMingXiHolder) convertView.getTag();
		}
		holder.inviteMingxiName.setText(list.get(position).getShopname());
		holder.inviteMingxiTime.setText(list.get(position).getOpentime());
		String img = list.get(position).getShoplogo();
		// An empty or null logo URL skips the image load, so a recycled row keeps whatever image
		// it showed before.
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(holder.inviteMingxiHead, img);
		}
		return convertView;
	}
}
