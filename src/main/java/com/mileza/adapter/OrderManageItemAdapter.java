/*
 * Binds a list of OrderManageItems to rows that show title, price, count and image. Tapping a
 * row's click area opens GoodDetailActivity for that row's goods id. Row views are cached per
 * position in the state map and are not recycled through convertView, so each position is inflated
 * once and rebound on later calls. The shopId given at construction goes into the detail intent
 * only when it is nonzero.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.OrderManageItems;
import com.mileza.ui.GoodDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManageItemAdapter extends BaseAdapter {
	/**
	 * Maps a list position to the row view built for it. Entries are only ever added, so the map
	 * grows to one view for each position that has been shown.
	 */
	private Map<Integer,View> state=new HashMap<Integer,View>();
	private Context context;
	private List<OrderManageItems> list;
	private long shopId;
	public OrderManageItemAdapter(Context context,List<OrderManageItems> list,long shopId){this.context=context;this.list=list;this.shopId = shopId;}
	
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
		View view;
		OrderManageHolder holder;
		// convertView is not consulted here. Reuse rests only on this cache, and the holder is
		// read back from the cached view's tag.
		if (state.get(position)==null) {
			view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_order_manage_item, null);
			holder=new OrderManageHolder();
			holder.ib_item_order_manage=(ImageView)view.findViewById(R.id.ib_item_order_manage);
			holder.tv_item_order_manage_count=(TextView)view.findViewById(R.id.tv_item_order_manage_count);
			holder.tv_item_order_manage_price=(TextView)view.findViewById(R.id.tv_item_order_manage_price);
			holder.tv_item_order_manage_title=(TextView)view.findViewById(R.id.tv_item_order_manage_title);
			holder.view_item_order_manage_item_click=view.findViewById(R.id.view_item_order_manage_item_click);
			state.put(position, view);
			view.setTag(holder);
		}else {
			view=state.get(position);
			holder=(OrderManageHolder)view.getTag();
		}
		final OrderManageItems items = list.get(position);
		holder.tv_item_order_manage_title.setText(items.getName());
		holder.tv_item_order_manage_price.setText(items.getPrice());
		// Concatenating with an empty string hands setText text. TextView.setText(int) would read
		// an int as a string resource id.
		holder.tv_item_order_manage_count.setText(""+items.getCount());
		String imgUrl=items.getImage();
		// A new BitmapUtils is built on every bind, while the other adapters keep one shared
		// instance.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.display(holder.ib_item_order_manage, imgUrl);
		holder.view_item_order_manage_item_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,GoodDetailActivity.class);
				long goodsId = items.getGoodid();
				// With shopId 0 only the goods id goes into the intent. Any other value is also
				// added as the string extra shopid, e.g. shopId 15 gives shopid "15".
				if(shopId == 0){
					intent.putExtra(GoodDetailActivity.param_good_id,""+goodsId);
				}else{
					intent.putExtra(GoodDetailActivity.param_good_id,""+goodsId);
					intent.putExtra("shopid",""+shopId);
				}
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	class OrderManageHolder{
		ImageView ib_item_order_manage;
		TextView tv_item_order_manage_title;
		TextView tv_item_order_manage_price;
		TextView tv_item_order_manage_count;
		View view_item_order_manage_item_click;
	}

}
