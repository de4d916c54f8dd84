/*
 * Binds share-order comments to list rows that show author name, time, comment text and the
 * author's head image. Rows are recycled through convertView with a holder in the view tag, and
 * one BitmapUtils instance loads every head image. The adapter sets no click handlers.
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
import com.mileza.module.ShareOrderCommentItem;

import java.util.List;

public class ShareOrderCommentInfoAdapter extends BaseAdapter {
	
	private Context context;
	private List<ShareOrderCommentItem> list;
	private BitmapUtils bitmapUtils;
	
	public ShareOrderCommentInfoAdapter(Context context,List<ShareOrderCommentItem> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapUtils=new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankItemHolder holder=null;
		// Only a fresh row needs inflating and view lookups. A recycled row gets its holder from
		// the tag and is rebound with this position's comment.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.share_order_list_item, null);
			holder=new BankItemHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.share_order_list_item_head);
			holder.name=(TextView) convertView.findViewById(R.id.share_order_list_item_name);
			holder.time=(TextView) convertView.findViewById(R.id.share_order_list_item_time);
			holder.content=(TextView) convertView.findViewById(R.id.share_order_list_item_comcent);
			convertView.setTag(holder);
		}else{
			holder=(BankItemHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getAuthorname());
		holder.time.setText(list.get(position).getConnectTime());
		holder.content.setText(list.get(position).getComment());
		
		String img=list.get(position).getHeaderimage();
		// Head image loading is skipped for a null or empty url.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(holder.head, img);
		}
		
		return convertView;
	}
	
	class BankItemHolder{
		ImageView head;
		TextView name,time,content;
	}
}
