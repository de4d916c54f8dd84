/*
 * Binds category goods (Items_type0) to rows showing title, current and original price, stock and
 * an image. Each row also shows either a live countdown to the item's end time or a
 * standing-supply label. The row's views and its running TimeCount live in a holder stored in the
 * view tag, which lets a recycled row cancel the old countdown before starting one for its new
 * item. getView also installs the list's item-click listener, which opens GoodDetailActivity with
 * the tapped item's id and title.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.Items_type0;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.utils.TimeCount;
import com.mileza.utils.WebUtil;

import java.util.List;

/**
 * 分类listview适配器
 */
public class FenleiAdapter extends BaseAdapter {
	private Context context;
	private List<Items_type0> list;
	/**
	 * The ListView showing this adapter; getView sets its click listener, and that listener starts
	 * activities through the ListView's context.
	 */
	private ListView listView;
	private Handler handler;
	private BitmapUtils bitmapUtils;

	public FenleiAdapter(Context context, List<Items_type0> list,
			ListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.listView = listView;
		bitmapUtils = new BitmapUtils(this.context);
		// Created on the constructing thread, so posted image loads run on that thread's looper
		// after the current getView returns.
		handler = new Handler();
	}

	class ItemsHolder {
		TextView tv_fenlei_title, tv_fenlei_kucun;
		TextView tv_fenlei_price, tv_fenlei_orgprice, $_text, tv_fenlei_cqgy;
		ImageView iv_fenlei_icon;
		TextView tv_fenlei_endtime;
		LinearLayout ll_fenlei_endtime;
		TimeCount timeCount;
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
		ItemsHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_fenlei_type_0,
					null);
			holder = new ItemsHolder();
			holder.$_text = (TextView) convertView.findViewById(R.id.$_text);
			holder.iv_fenlei_icon = (ImageView) convertView
					.findViewById(R.id.iv_fenlei_icon);
			holder.ll_fenlei_endtime = (LinearLayout) convertView
					.findViewById(R.id.ll_fenlei_endtime);
			holder.tv_fenlei_cqgy = (TextView) convertView
					.findViewById(R.id.tv_fenlei_cqgy);
			holder.tv_fenlei_kucun = (TextView) convertView
					.findViewById(R.id.tv_fenlei_kucun);
			holder.tv_fenlei_orgprice = (TextView) convertView
					.findViewById(R.id.tv_fenlei_orgprice);
			holder.tv_fenlei_title = (TextView) convertView
					.findViewById(R.id.tv_fenlei_title);
			holder.tv_fenlei_price = (TextView) convertView
					.findViewById(R.id.tv_fenlei_price);
			// 删除线
			holder.$_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// 原价 删除线
			holder.tv_fenlei_orgprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// The strike-through flags above are set only at inflation; a recycled row keeps them,
			// so the else branch need not repeat them.
			convertView.setTag(holder);
		} else {
			holder = (ItemsHolder) convertView.getTag();
		}

		Items_type0 items = list.get(position);
		final String title = items.getTitle();
		final String img = items.getImg();
		String endtime = items.getEndtime();
		int price = items.getPrice();
		int orgprice = items.getOrgprice();
		int stock = items.getStock();
		final int id = items.getId();

		holder.tv_fenlei_title.setText(title); // 描述
		holder.tv_fenlei_orgprice.setText(orgprice + ""); // 原价
		holder.tv_fenlei_price.setText(price + ""); // 现价
		holder.tv_fenlei_kucun.setText(stock + ""); // 库存

		// 加载图片
		final ItemsHolder finalHolder = holder;
		// finalHolder exists because the anonymous Runnable can only capture effectively final
		// locals; the image load is deferred until after this call returns.
		handler.post(new Runnable() {
			public void run() {
				bitmapUtils.display(finalHolder.iv_fenlei_icon, img);
			}
		});

		// A reused row's countdown for its last item stops before the row is bound again.
		if (holder.timeCount != null) {
			holder.timeCount.cancel();
		}
		// An empty or null endtime means no deadline, so the countdown block is hidden and the
		// standing-supply label is shown instead.
		if (!TextUtils.isEmpty(endtime)) {
			// 倒计时
			long time = WebUtil.toLongTime(endtime);
			holder.ll_fenlei_endtime.setVisibility(View.VISIBLE);
			holder.tv_fenlei_cqgy.setVisibility(View.GONE);
			// The end-time view is looked up on each countdown bind rather than cached at
			// inflation.
			holder.tv_fenlei_endtime = (TextView) convertView
					.findViewById(R.id.tv_fenlei_endTime);
			// Kept in the holder so the cancel above can find this countdown when the view is
			// recycled for another item.
			holder.timeCount = new TimeCount(holder.tv_fenlei_endtime,
					time, 1000);
			holder.timeCount.start();
		} else {// 常期有供
			holder.ll_fenlei_endtime.setVisibility(View.GONE);
			holder.tv_fenlei_cqgy.setVisibility(View.VISIBLE);
		}

		// Each bind replaces the single listener on the whole ListView. The listener ignores this
		// row's captured fields and reads the tapped item from list by the click position, so it
		// reflects the list as it is at tap time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id2) {
				// 点击列表跳转到商品详情界面
				Intent intent = new Intent();
				intent.setClass(context, GoodDetailActivity.class);
				// 传递商品的id和标题
				int goods_id = list.get(position).getId();
				// The id goes out as a String because it is joined with an empty string, so the
				// receiver must read it as a string extra.
				intent.putExtra(GoodDetailActivity.param_good_id, goods_id + "");
				intent.putExtra("title", list.get(position).getTitle());
				listView.getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
