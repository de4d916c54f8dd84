/*
 * Shows favourited shops, each with its name, goods count, a round cover image and up to four
 * goods thumbnails parsed from a JSON string. Tapping a thumbnail opens the goods detail, and
 * tapping the shop area opens the shop preview. In selection mode, chosen by the constructor flag,
 * those taps are disabled and each row shows a checkbox. The checkbox state is written both to the
 * public mChecked list and to the shop's selected flag. Views are cached per position in a map
 * rather than recycled through convertView, so each position keeps its own inflated view and
 * holder.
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
import com.mileza.module.Xunxian;
import com.mileza.module.XunxianGoods;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.utils.CircularImage;
import com.mileza.utils.FastjsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectShopAdapter extends BaseAdapter {
	  private Context context;
	  private List<Xunxian> list;
	  private BitmapUtils bitmapUtils;
	  private boolean selected;
	  /**
	   * Holds one Boolean per shop, indexed by position and all false at construction. Its size is
	   * fixed to the list size at that moment.
	   */
	  public List<Boolean> mChecked;

	  public CollectShopAdapter(Context context,List<Xunxian> list,boolean selected){
		    this.context = context;
		    this.list = list;
		    this.selected = selected;
		    this.bitmapUtils = new BitmapUtils(context);
		    this.mChecked = new ArrayList<Boolean>();
		    for (int index = 0; index < list.size(); index++) {
		      this.mChecked.add(Boolean.valueOf(false));
		    }
	  }

	  public int getCount(){
		return list.size();
	  }

	  public Object getItem(int position){
		return null;
 	  }

	  public long getItemId(int position){
	    return 0L;
	  }

	  /**
	   * Maps each position to the view inflated for it. Once a position has a view, later calls
	   * return that same view and ignore convertView.
	   */
	  private Map<Integer, View> state = new HashMap<Integer, View>();
	  public View getView(final int position, View convertView, ViewGroup parent){
	    CollectShopHolder holder;
	    
	   // Inflation, view lookups and the checkbox click handler happen once per position, the
	   // first time that position is drawn.
	   if (state.get(position) == null) {
		    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView  = inflater.inflate(R.layout.item_collect_shop, null);
		    holder = new CollectShopHolder();
		    holder.cover_collect_shop = ((CircularImage)convertView.findViewById(R.id.cover_collect_shop));
		    holder.iv_collect_good_four = ((ImageView)convertView.findViewById(R.id.iv_collect_good_four));
		    holder.iv_collect_good_three = ((ImageView)convertView.findViewById(R.id.iv_collect_good_three));
		    holder.iv_collect_good_two = ((ImageView)convertView.findViewById(R.id.iv_collect_good_two));
		    holder.iv_collect_good_one = ((ImageView)convertView.findViewById(R.id.iv_collect_good_one));
		    holder.tv_collect_shop_good = ((TextView)convertView.findViewById(R.id.tv_collect_shop_good));
		    holder.tv_collect_shop_name = ((TextView)convertView.findViewById(R.id.tv_collect_shop_name));
		    holder.view_collect_shop_click = convertView.findViewById(R.id.view_collect_shop_click);
		    holder.iv_item_collect_shop_selected = (CheckBox)convertView.findViewById(R.id.iv_item_collect_shop_selected);
		    state.put(position, convertView);
		    
		     final CollectShopAdapter.CollectShopHolder p = holder;
		     // Each click copies the checkbox's new checked state into mChecked at this row's
		     // position.
		     p.iv_item_collect_shop_selected.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
			    	CheckBox checkbox = (CheckBox)v;
			    	mChecked.set(position, checkbox.isChecked());
			        
		    	}
		    });
		   
		    convertView.setTag(holder);
	   }else{
		   convertView = state.get(position);
		   holder = (CollectShopHolder) convertView.getTag();
	   }
	    final Xunxian xunxian = list.get(position);
	    final int shopId = xunxian.getShopid();
	    String shopName = xunxian.getShopname();
	    String shopImg = xunxian.getShopimg();
	    int goodsCount = xunxian.getGoodscount();
	    String goods = xunxian.getGoods();
	    
	    // The checkbox's tag carries the shop id as a string.
	    holder.iv_item_collect_shop_selected.setTag(""+xunxian.getShopid()); 
	   
	    holder.tv_collect_shop_name.setText(shopName);
	    holder.tv_collect_shop_good.setText("商品："+goodsCount+"件");
	    bitmapUtils.display(holder.cover_collect_shop,shopImg);
	    
	    // The goods field is JSON array text, parsed here into XunxianGoods entries.
	    final List<XunxianGoods> goodsList = FastjsonTools.toJsonArray(goods, XunxianGoods.class);
	    
	    ImageView[] imageViews = new ImageView[]{
	    		holder.iv_collect_good_one,
	    		holder.iv_collect_good_two,
	    		holder.iv_collect_good_three,
	    		holder.iv_collect_good_four};
	    // Thumbnails fill in order. For example, with two goods, slots one and two show images and
	    // slots three and four are hidden. Goods beyond the fourth are not shown.
	    for(int i=0;i<4;i++){
	    	if(i>=goodsList.size()){
	    		imageViews[i].setVisibility(View.GONE);
	    	}else{
	    		imageViews[i].setVisibility(View.VISIBLE);
	    		final XunxianGoods xxGoods = goodsList.get(i);
	    		bitmapUtils.display(imageViews[i], xxGoods.getGoodsimg());
    			imageViews[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,GoodDetailActivity.class);
						// Both ids are passed as strings, with the shop id under the key "shopid".
						intent.putExtra(GoodDetailActivity.param_good_id, ""+xxGoods.getGoodsid());
						intent.putExtra("shopid", shopId+"");
						
						context.startActivity(intent);
					}
				});
	    	}
	    }
	    
	    holder.view_collect_shop_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShopPreviewActivity.class);
				intent.putExtra("shopid", shopId+"");
				context.startActivity(intent);
			}
		});
	    
	    // In selection mode the navigation taps are disabled, so a tap on the row only toggles the
	    // checkbox.
	    if(selected){
		    holder.iv_item_collect_shop_selected.setVisibility(View.VISIBLE);
		    holder.view_collect_shop_click.setEnabled(false);
		    for(int j=0;j<4;j++){
		    	imageViews[j].setEnabled(false);
		    }
		    // The checkbox is restored from mChecked before the listener is replaced. Any state
		    // change here therefore goes to the listener set on the earlier bind of this same
		    // position, which refers to the same shop.
		    holder.iv_item_collect_shop_selected.setChecked(mChecked.get(position));
		    holder.iv_item_collect_shop_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The shop's selected flag follows the checkbox state.
					if(isChecked){
						xunxian.setHasSelected(isChecked);
					}else{
						xunxian.setHasSelected(false);
					}
				}
			});
	    }else{
	    	// Outside selection mode the checkbox is hidden.
	    	holder.iv_item_collect_shop_selected.setVisibility(View.GONE);
	    }
	    return convertView;
	  }
	  class CollectShopHolder {
		    CircularImage cover_collect_shop;
		    ImageView iv_collect_good_four;
		    ImageView iv_collect_good_one;
		    ImageView iv_collect_good_three;
		    ImageView iv_collect_good_two;
		    CheckBox iv_item_collect_shop_selected;
		    TextView tv_collect_shop_good;
		    TextView tv_collect_shop_name;
		    View view_collect_shop_click;
    }
}
