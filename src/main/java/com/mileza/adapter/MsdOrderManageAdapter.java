/*
 * Shows one row per shop order with buyer, order number, creation time, freight and total, plus a
 * nested list of the order's goods. Row views are reused through a holder stored as the tag, and
 * every call rebinds all fields. The total and the goods come from parsing the order's mart field
 * as JSON, and each bind gives the nested list a fresh item adapter.
 */
package com.mileza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.OrderManage;
import com.mileza.module.OrderManageItems;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class MsdOrderManageAdapter extends BaseAdapter{

	private Context context;
	private List<OrderManage> list;
	
	public MsdOrderManageAdapter(Context context, List<OrderManage> list) {
		super();
		this.context = context;
		this.list = list;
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
		MsdOderManageHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msd_order_manage, null);
			holder = new MsdOderManageHolder();
			holder.tv_item_order_buyer_name = (TextView) convertView.findViewById(R.id.tv_item_msd_order_buyer_name);
			holder.tv_item_order_create_time = (TextView) convertView.findViewById(R.id.tv_item_msd_order_create_time);
			holder.tv_item_order_freight = (TextView) convertView.findViewById(R.id.tv_item_msd_order_freight);
			holder.tv_item_order_num = (TextView) convertView.findViewById(R.id.tv_item_msd_order_num);
			holder.tv_item_order_total = (TextView) convertView.findViewById(R.id.tv_item_msd_order_total);
			holder.lv_item_msd_order_manage = (ListView) convertView.findViewById(R.id.lv_item_msd_order_manage);
			convertView.setTag(holder);
		}else{
			holder = (MsdOderManageHolder) convertView.getTag();
		}
		OrderManage orderManage = list.get(position);
		holder.tv_item_order_buyer_name.setText(orderManage.getBuyername());
		holder.tv_item_order_num.setText("订单号："+orderManage.getOrderid());
		// The order time is read as milliseconds since the epoch and formatted to the minute in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.tv_item_order_create_time.setText("下单时间："+sdf.format(Long.valueOf(orderManage.getOrdercreatetime())));
		holder.tv_item_order_freight.setText("运费：￥"+orderManage.getFreight());
		// mart holds a JSON object with a numeric total and an items array. Any failure, such as
		// malformed JSON or a missing key, is printed and skips the rest of the block, so a reused
		// row keeps the total and goods list of the order it showed before.
		try {
			JSONObject object = new JSONObject(orderManage.getMart());
			double total = object.getDouble("total");
			String items = object.getString("items");
			List<OrderManageItems> itemsList = FastjsonTools.toJsonArray(items, OrderManageItems.class);
			holder.tv_item_order_total.setText("总计：￥"+total+"");
			// A new item adapter is made on each bind with the shop id from SharePerferenceHelper,
			// and the height helper is called only after that adapter is set.
			OrderManageItemAdapter adapter = new OrderManageItemAdapter(context,itemsList,SharePerferenceHelper.getShopId());
			holder.lv_item_msd_order_manage.setAdapter(adapter);
			WebUtil.setListViewHeightBasedOnChildren( holder.lv_item_msd_order_manage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class MsdOderManageHolder{
		TextView tv_item_order_num;	
		TextView tv_item_order_buyer_name;	
		TextView tv_item_order_total;	
		TextView tv_item_order_freight;	
		TextView tv_item_order_create_time;	
		ListView lv_item_msd_order_manage;
	}

}
