/*
 * Binds scan history entries to rows that show picture, name, price, scan time and a
 * struck-through market price. Tapping a row opens GoodDetailActivity with that entry's goods id
 * and shop id. Rows are recycled through convertView with a ViewHolder stored in the view tag, and
 * one BitmapUtils instance loads every picture.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.ScanHistoryEnty;
import com.mileza.ui.GoodDetailActivity;

import java.util.List;

public class ScanHistoryAdapter extends BaseAdapter{
	private Context context;
	private List<ScanHistoryEnty> goodList;
	private BitmapUtils bitmapUtils;
	public ScanHistoryAdapter(Context context,List<ScanHistoryEnty> goodList) {
		super();
		this.context = context;
		this.goodList = goodList;
		bitmapUtils=new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means no recycled row is available. Otherwise the holder kept in the
		// tag saves repeating the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// With a null root the attachToRoot flag has no effect, and the inflated row itself is
			// returned.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_scan_history_item, null, true);
			mViewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.view_scan_history_iv_pic);
			mViewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.view_scan_history_tv_price);
			mViewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.view_scan_history_tv_name);
			mViewHolder.tv_marketprice = (TextView) convertView
					.findViewById(R.id.view_scan_history_tv_marketprice);
			mViewHolder.tv_time=(TextView)convertView.findViewById(R.id.view_scan_history_tv_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		bitmapUtils.display(mViewHolder.iv_pic, goodList.get(position).getGoods_image());
		mViewHolder.tv_name.setText(goodList.get(position).getGoods_name());
		mViewHolder.tv_price.setText("￥" + goodList.get(position).getGoodsprice());
		mViewHolder.tv_time.setText(goodList.get(position).getScanftime());
		
		// The strikethrough covers the whole string, currency sign included: a market price of 99
		// becomes ￥99 with all three characters struck.
		String marke_price = "￥"+goodList.get(position).getGoodsmarketprice();
	    SpannableString sbs = new SpannableString(marke_price);
	    sbs.setSpan(new StrikethroughSpan(), 0, sbs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mViewHolder.tv_marketprice.setText(sbs);
		// The entry is looked up again at click time, so the tap uses whatever the list holds at
		// that position then.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GoodDetailActivity.class);
				intent.putExtra(GoodDetailActivity.param_good_id,goodList.get(position).getGoodid());
				intent.putExtra("shopid",goodList.get(position).getShopid());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
		TextView tv_price;
		TextView tv_name;
		TextView tv_marketprice;
		TextView tv_time;
	}
}
