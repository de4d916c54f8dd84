/*
 * Shows a private conversation as a list whose rows come in two layouts. getItemViewType sorts
 * each message by its getIsself flag, and getView inflates the right-hand layout for own messages
 * and the left-hand one otherwise. A ChatHolder stored as the row tag keeps the two text views, so
 * a reused row skips findViewById. The list is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.PersonalChatModule;

import java.util.List;

/**
 * 私信对话：对方的消息靠左，自己发的消息靠右，每条显示时间和内容
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_SELF = 1;

	private Context context;
	private List<PersonalChatModule> list;

	public ChatMsgViewAdapter(Context context, List<PersonalChatModule> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Both chat layouts must contain the time and content ids, or these fields stay null after
	 * findViewById.
	 */
	class ChatHolder {
		TextView tv_time, tv_content;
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
	public int getItemViewType(int position) {
		// Only an isself value of exactly 1 counts as an own message; 0 or any other value is
		// shown on the left.
		return list.get(position).getIsself() == 1 ? TYPE_SELF : TYPE_OTHER;
	}

	/** 与getItemViewType返回值的个数一致，复用的行只会是同一方向的布局 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		// The layout is chosen only when a row is inflated: a recycled convertView already has the
		// layout of this position's view type, because rows are handed back per type.
		if (convertView == null) {
			int layout = getItemViewType(position) == TYPE_SELF ? R.layout.item_chat_msg_right
					: R.layout.item_chat_msg_left;
			convertView = View.inflate(context, layout, null);
			holder = new ChatHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_chat_msg_tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.item_chat_msg_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		PersonalChatModule msg = list.get(position);
		holder.tv_time.setText(msg.getTime());
		holder.tv_content.setText(msg.getMessage());
		return convertView;
	}
}
