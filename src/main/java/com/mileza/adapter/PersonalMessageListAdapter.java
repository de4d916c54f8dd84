/*
 * Binds private chat entries to rows inflated from item_personal_message_list. A ChatItemHolder in
 * the row tag caches the image and three text views. Each bind loads the entry's image URL through
 * one shared BitmapUtils and fills in the name, time and summary. The list is kept by reference,
 * so edits show after notifyDataSetChanged.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.PersonalChatItem;

import java.util.List;

/**
 * 私聊消息列表：每行显示对方头像、名称、时间和最后一条消息的摘要
 */
public class PersonalMessageListAdapter extends BaseAdapter {
	private Context context;
	private List<PersonalChatItem> list;
	/**
	 * One loader for all rows, made once in the constructor instead of on each bind.
	 */
	private BitmapUtils bitmapUtils;

	public PersonalMessageListAdapter(Context context, List<PersonalChatItem> list) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = new BitmapUtils(context);
	}

	class ChatItemHolder {
		ImageView iv_image;
		TextView tv_name, tv_time, tv_summary;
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
		// All four views are rewritten below on every bind, so a reused row carries over nothing
		// from its earlier item.
		ChatItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_personal_message_list, null);
			holder = new ChatItemHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.item_personal_message_iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_personal_message_tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_personal_message_tv_time);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.item_personal_message_tv_summary);
			convertView.setTag(holder);
		} else {
			holder = (ChatItemHolder) convertView.getTag();
		}
		PersonalChatItem item = list.get(position);
		// Runs on reused rows too, so each row requests the image for the entry it now shows.
		bitmapUtils.display(holder.iv_image, item.getChatimage());
		holder.tv_name.setText(item.getChatname());
		holder.tv_time.setText(item.getChattime());
		holder.tv_summary.setText(item.getMassagesummary());
		return convertView;
	}
}
