/*
 * Binds message groups to rows that show a title, a time and a text, and gives each row a click
 * listener that opens a screen chosen by the group's message type. A MessageHolder in the row tag
 * caches the three text views. The listener is replaced on every bind, so a recycled row always
 * opens the group it currently shows.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.MessageEntity;
import com.mileza.ui.PersonalMessageListPageActivity;
import com.mileza.ui.SystemMessageActivity;

import java.util.List;

/**
 * 消息中心列表：每组消息显示标题、最新一条的时间和内容，点击打开该组（私聊消息或按类型的系统消息）。
 * 列表按引用保存，追加后调用notifyDataSetChanged即可显示
 */
public class MessageBoxAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntity> list;

	public MessageBoxAdapter(Context context, List<MessageEntity> list) {
		this.context = context;
		this.list = list;
	}

	class MessageHolder {
		TextView tv_title, tv_time, tv_text;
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
		MessageHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message_box, null);
			holder = new MessageHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.item_message_box_tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_message_box_tv_time);
			holder.tv_text = (TextView) convertView.findViewById(R.id.item_message_box_tv_text);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		// final so the click listener below can capture it; each listener keeps the message of the
		// position it was bound for.
		final MessageEntity message = list.get(position);
		holder.tv_title.setText(message.getTitle());
		holder.tv_time.setText(message.getTime());
		holder.tv_text.setText(message.getText());
		// A fresh listener on every bind replaces the one a recycled row still carries from its
		// earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Only the type string "3" opens the private-message list. Every other type, null
				// included, opens the system message screen, which gets the type as the
				// "message_type" extra.
				if ("3".equals(message.getMessagetype())) {
					intent = new Intent(context, PersonalMessageListPageActivity.class);
				} else {
					intent = new Intent(context, SystemMessageActivity.class);
					intent.putExtra("message_type", message.getMessagetype());
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
