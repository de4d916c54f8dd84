/*
 * Binds a list of comments to rows inflated from item_findgood_comment. A new row stores its
 * avatar view and three text views in a CommentHolder tag. Each bind then loads the avatar URL
 * through one BitmapUtils made in the constructor and fills in the name, time and comment. The
 * list is kept by reference, so edits show after notifyDataSetChanged.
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
import com.mileza.module.FindGoodComment;

import java.util.List;

/**
 * 评论列表：每行显示评论人头像、名称、时间和评论内容
 */
public class FindGoodCommentAdapter extends BaseAdapter {
	private Context context;
	private List<FindGoodComment> list;
	/**
	 * One image loader serves every row, created once per adapter rather than once per row.
	 */
	private BitmapUtils bitmapUtils;

	public FindGoodCommentAdapter(Context context, List<FindGoodComment> list) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = new BitmapUtils(context);
	}

	class CommentHolder {
		ImageView iv_head;
		TextView tv_name, tv_time, tv_comment;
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
		CommentHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_findgood_comment, null);
			holder = new CommentHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.item_findgood_comment_iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_findgood_comment_tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_findgood_comment_tv_time);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.item_findgood_comment_tv_comment);
			convertView.setTag(holder);
		} else {
			// A reused row brings its cached views; every field is overwritten below, so nothing
			// from the previous item stays visible.
			holder = (CommentHolder) convertView.getTag();
		}
		FindGoodComment comment = list.get(position);
		// Runs for reused rows too, so each row asks for the avatar of the position it now shows.
		bitmapUtils.display(holder.iv_head, comment.getHeaderimage());
		holder.tv_name.setText(comment.getAuthorname());
		holder.tv_time.setText(comment.getConnectTime());
		holder.tv_comment.setText(comment.getComment());
		return convertView;
	}
}
