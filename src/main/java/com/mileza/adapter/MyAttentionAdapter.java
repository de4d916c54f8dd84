/*
 * Lists the user's favorite goods, each row showing image, title, price and favorite count;
 * tapping the image opens the goods detail screen. Rows are not recycled: one view per position is
 * kept in a map and rebound on each call. When the adapter is built with selected true, each row
 * shows a check box whose changes are written to that entry's hasSelected flag, and image taps are
 * turned off, so the choices end up in the list entries themselves.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.MyFavoriteGoods;
import com.mileza.ui.GoodDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionAdapter extends BaseAdapter{
	private Context context;
	private List<MyFavoriteGoods> list;
	/**
	 * Fixed for the adapter's lifetime; it switches every row between browse mode and check box
	 * mode.
	 */
	private boolean selected = false;
	/**
	 * Maps position to row view; it only grows, holding one view per position ever shown, and a
	 * view stays tied to its position even if the list changes.
	 */
	private Map<Integer, View> state = new HashMap<Integer, View>();
	private BitmapUtils bitmapUtils;
	
	public MyAttentionAdapter(Context context, List<MyFavoriteGoods> list , boolean selected) {
		super();
		this.context = context;
		this.list = list;
		this.selected = selected;
		bitmapUtils = new BitmapUtils(context);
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
	public boolean isEnabled(int position) {
		// No row is clickable as a whole; taps reach only the image and check box listeners.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		
		MyFavoriteHolder holder;
		
		// views are cached per position instead of being recycled
		if (state.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_attention, null);
			holder = new MyFavoriteHolder();
			holder.iv_item_my_favorite_goods = (ImageView) convertView.findViewById(R.id.iv_item_my_attention_goods);
			holder.iv_item_my_favorite_select = (CheckBox) convertView.findViewById(R.id.iv_item_my_attention_select);
			holder.tv_item_my_favorite_favtimes = (TextView) convertView.findViewById(R.id.tv_item_my_attention_favtimes);
			holder.tv_item_my_favorite_title = (TextView) convertView.findViewById(R.id.tv_item_my_attention_title);
			holder.tv_item_my_favorite_price = (TextView) convertView.findViewById(R.id.tv_item_my_attention_price);
			state.put(position, convertView);
			convertView.setTag(holder);
		}else{
			// The convertView passed in is dropped in favor of the cached view for this position.
			convertView = state.get(position);
			holder = (MyFavoriteHolder) convertView.getTag();
		}
		
		final MyFavoriteGoods mfGoods = list.get(position);
		// The box is tagged with the goods id as a String, so goods id 42 gives "42".
		holder.iv_item_my_favorite_select.setTag(mfGoods.getGoodsid()+"");
		if (selected) {
			// A disabled ImageView does not run its click listener, so the detail screen cannot be
			// opened in check box mode.
			holder.iv_item_my_favorite_goods.setEnabled(false);
			holder.iv_item_my_favorite_select.setVisibility(View.VISIBLE);
			// The listener from the previous bind is detached before the new one is attached. The
			// view is cached per position, so the box keeps its own checked state across binds.
			holder.iv_item_my_favorite_select.setOnCheckedChangeListener(null);
			holder.iv_item_my_favorite_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both branches store the value of isChecked, so hasSelected always follows
					// the box.
					if (isChecked) {
						mfGoods.setHasSelected(isChecked);
					}else {
						mfGoods.setHasSelected(false);
					}
				}
			});
		}else{
			holder.iv_item_my_favorite_select.setVisibility(View.GONE);
		}
		
		String goodsImg = mfGoods.getGoodsimg();
		String goodsName = mfGoods.getGoodsname();
		float goodsPrice = mfGoods.getGoodsprice();
		// Copied to finals for the click listener, which sends both as String extras.
		final int shopId = mfGoods.getShopid();
		final long goodsId = mfGoods.getGoodsid();
		int favTimes = mfGoods.getFavtimes();
		
		holder.tv_item_my_favorite_favtimes.setText("收藏人气："+favTimes);
		holder.tv_item_my_favorite_title.setText(goodsName);
		holder.tv_item_my_favorite_price.setText("￥"+goodsPrice);
		bitmapUtils.display(holder.iv_item_my_favorite_goods, goodsImg);
		holder.iv_item_my_favorite_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GoodDetailActivity.class);
				intent.putExtra("shopid", shopId+"");
				intent.putExtra(GoodDetailActivity.param_good_id, goodsId+"");
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	class MyFavoriteHolder{
		ImageView iv_item_my_favorite_goods;
		CheckBox iv_item_my_favorite_select;
		TextView tv_item_my_favorite_title;
		TextView tv_item_my_favorite_price;
		TextView tv_item_my_favorite_favtimes;
	}
	
}
