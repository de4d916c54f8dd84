/*
 * Fills rows of a quick-shopping goods list from ShelfGoodsList items. Each row shows a title,
 * price, market price, a sales-count line, a discount value and a product image loaded by URL
 * through xUtils BitmapUtils. Row views are inflated once and recycled via a holder stored in the
 * view tag. Every call reads straight from the list passed to the constructor.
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
import com.mileza.module.ShelfGoodsList;

import java.util.List;

/**
 * 快速购物
 */
public class FastStockAdapter extends BaseAdapter {
	private Context context;
	private List<ShelfGoodsList> list;
	private BitmapUtils bitmapUtils;

	public FastStockAdapter(Context context, List<ShelfGoodsList> list) {
		super();
		this.context = context;
		this.list = list;
		// One BitmapUtils instance, built from the adapter's context, is shared by all rows.
		bitmapUtils = new BitmapUtils(this.context);
	}

	/**
	 * Holds the six views of one row; it is set as the row's tag so later getView calls reuse the
	 * lookups.
	 */
	class FastStockHolder {
		ImageView iv_item_fast_stock;
		TextView tv_item_fast_stock_title;
		TextView tv_item_fast_stock_price;
		TextView tv_item_fast_stock_marketprice;
		TextView tv_item_fast_stock_sell;
		TextView tv_item_fast_stock_profit;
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
		FastStockHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_fast_stock, null);
			holder = new FastStockHolder();
			holder.iv_item_fast_stock = (ImageView) convertView
					.findViewById(R.id.iv_item_fast_stock);
			holder.tv_item_fast_stock_marketprice = (TextView) convertView
					.findViewById(R.id.tv_item_fast_stock_marketprice);
			holder.tv_item_fast_stock_price = (TextView) convertView
					.findViewById(R.id.tv_item_fast_stock_price);
			holder.tv_item_fast_stock_profit = (TextView) convertView
					.findViewById(R.id.tv_item_fast_stock_profit);
			holder.tv_item_fast_stock_sell = (TextView) convertView
					.findViewById(R.id.tv_item_fast_stock_sell);
			holder.tv_item_fast_stock_title = (TextView) convertView
					.findViewById(R.id.tv_item_fast_stock_title);
			convertView.setTag(holder);
		} else {
			holder = (FastStockHolder) convertView.getTag();
		}

		ShelfGoodsList fastStock = list.get(position);
		String name = fastStock.getGoods_name();
		String price = fastStock.getGoods_price();
		String marketprice = fastStock.getGoods_marketprice();
		String selenum = fastStock.getGoods_salenum();
		String img = fastStock.getGoods_image_url();
		int profit = fastStock.getGoods_zhekou();

		holder.tv_item_fast_stock_title.setText(name);
		holder.tv_item_fast_stock_price.setText(price);
		holder.tv_item_fast_stock_marketprice.setText(marketprice);
		// A sale count of "12" renders as "12人正在卖".
		holder.tv_item_fast_stock_sell.setText(selenum + "人正在卖");
		// The int discount is joined with an empty string so setText receives text; a bare int
		// would be read as a string resource id.
		holder.tv_item_fast_stock_profit.setText(profit + "");
		// Runs on every bind, recycled rows included, so the image view is pointed at the current
		// item's URL each time.
		bitmapUtils.display(holder.iv_item_fast_stock, img);
		return convertView;
	}
}
