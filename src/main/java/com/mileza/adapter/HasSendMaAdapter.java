/*
 * Lists used invitation codes, one text row per HasSendMaEntity, inflated from item_has_send_ma.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.HasSendMaEntity;

import java.util.List;

/**
 * 已使用的邀请码列表。列表按引用保存，追加后调用notifyDataSetChanged即可显示
 */
public class HasSendMaAdapter extends BaseAdapter {
	private Context context;
	private List<HasSendMaEntity> list;

	public HasSendMaAdapter(Context context, List<HasSendMaEntity> list) {
		this.context = context;
		this.list = list;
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
		// The row's only TextView is itself the tag, so no holder class is needed; a reused row
		// just gets the code for its new position.
		TextView tv_code;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_has_send_ma, null);
			tv_code = (TextView) convertView.findViewById(R.id.item_has_send_ma_tv_code);
			convertView.setTag(tv_code);
		} else {
			tv_code = (TextView) convertView.getTag();
		}
		tv_code.setText(list.get(position).getCode());
		return convertView;
	}
}
