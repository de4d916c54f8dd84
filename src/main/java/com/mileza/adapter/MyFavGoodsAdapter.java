/*
 * Shows favourite goods as list rows with image, title and price. When built with selected true,
 * each row also gets an overlay that toggles a check icon. getView ignores convertView and keeps
 * one inflated row per position in the state map, so a position always gets back its own view and
 * holder. The check state is stored on each MyFavoriteGoods through setHasSelected, so the caller
 * reads selections from the same list it passed in. Tapping the image opens GoodDetailActivity for
 * that good.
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
import com.mileza.module.MyFavoriteGoods;
import com.mileza.ui.GoodDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavGoodsAdapter extends BaseAdapter
{

	private Context context;
	private List<MyFavoriteGoods> list;
	private BitmapUtils bitmapUtils;
	private boolean selected;

	public MyFavGoodsAdapter(Context context, List<MyFavoriteGoods> list, boolean selected)
	{
		this.context = context;
		this.list = list;
		this.selected = selected;
		bitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount()
	{
		return list.size();
	}
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	@Override
	public boolean isEnabled(int position)
	{
		// Returning false for every position stops the ListView treating rows as clickable items,
		// so taps reach only the listeners set on child views in getView.
		return false ;// 将ListView的所有Item变为不可用状态
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Maps a position to the row inflated for it. Entries are added the first time a position is
	 * bound and are not removed anywhere in this class.
	 */
	private Map<Integer, View> state = new HashMap<Integer, View>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view ;
		MyFavoriteHolder holder ;
		final ImageView iv_select ;
		if(state.get(position) == null){
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_fav_goods, null);
			holder = new MyFavoriteHolder();
			holder.view = view.findViewById(R.id.v_item_fav_goods);
			holder.iv_item_fav_goods = (ImageView) view.findViewById(R.id.iv_item_fav_goods);
			holder.tv_item_fav_goods_title = (TextView) view.findViewById(R.id.tv_item_fav_goods_title);
			holder.tv_item_shelf_price = (TextView) view.findViewById(R.id.tv_item_shelf_price);
			holder.iv_item_fav_goods_select = (ImageView) view.findViewById(R.id.iv_item_fav_goods_select);

			state.put(position, view);
			view.setTag(holder);
		}else{
			view = state.get(position);
			holder = (MyFavoriteHolder) view.getTag();
		}

		final MyFavoriteGoods mfGoods = list.get(position);

		if(selected){
			// The image is disabled while selecting, so the detail-page listener set on it below
			// does not fire, and taps on the overlay toggle the check instead.
			holder.iv_item_fav_goods.setEnabled(false);
			holder.iv_item_fav_goods_select.setVisibility(View.VISIBLE);
			holder.iv_item_fav_goods_select.setImageResource(R.drawable.danxuan_icon_1);
			iv_select = holder.iv_item_fav_goods_select ;
			if(mfGoods.isHasSelected()){// 如果状态是选中则显示选中图标
				iv_select.setImageResource(R.drawable.danxuan_icon_2);
			}else{
				iv_select.setImageResource(R.drawable.danxuan_icon_1);
			}

			holder.view.setVisibility(View.VISIBLE);
			holder.view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v )
				{
					// Flips the flag on the item itself and redraws only this row's icon, without
					// calling notifyDataSetChanged.
					mfGoods.setHasSelected(!mfGoods.isHasSelected());
					if(mfGoods.isHasSelected()){// 如果状态是选中则显示选中图标
						iv_select.setImageResource(R.drawable.danxuan_icon_2);
					}else{
						iv_select.setImageResource(R.drawable.danxuan_icon_1);
					}
				}
			});
		}else{
			holder.iv_item_fav_goods_select.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}

		String goodsImg = mfGoods.getGoodsimg();
		String goodsName = mfGoods.getGoodsname();
		final float goodsPrice = mfGoods.getGoodsprice();
		final int shopId = mfGoods.getShopid();			
		final long goodsId = mfGoods.getGoodsid();			

		holder.tv_item_fav_goods_title.setText(goodsName);
		// Concatenation turns the float into text, e.g. 12.5f shows as "12.5" and 12f as "12.0".
		holder.tv_item_shelf_price.setText(""+goodsPrice);
		bitmapUtils.display(holder.iv_item_fav_goods, goodsImg);

		holder.iv_item_fav_goods.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v )
			{
				Intent intent = new Intent(context, GoodDetailActivity.class);
				// Both ids are sent as strings, e.g. shopId 7 and goodsId 1001 become "7" and
				// "1001".
				intent.putExtra("shopid", ""+shopId);
				intent.putExtra(GoodDetailActivity.param_good_id, ""+goodsId);
				context.startActivity(intent);
			}
		});

		return view;
	}

	class MyFavoriteHolder {
		ImageView iv_item_fav_goods ;
		TextView tv_item_fav_goods_title ;
		TextView tv_item_shelf_price ;
		ImageView iv_item_fav_goods_select ;
		View view ;
	}
}
