/*
 * Lists ordered goods, one row per Goods, showing payment number, date, price, payment type, order
 * state and image; tapping a row opens the order detail. Rows of the same order number are grouped
 * by showing the header views (title0, title1, title2) only on the first row drawn for that order.
 * The adapter remembers seen order numbers in dingdanNumArr. It also marks that first row's Goods
 * with ifShow, so the row keeps its header on later redraws.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.Goods;
import com.mileza.ui.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DingDanManageItemAdapter extends BaseAdapter {
	private Context context;

	public DingDanManageItemAdapter(Context context,List<Goods> list){
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}
	
	private List<Goods> list;
	/**
	 * Holds the order numbers that already have a header row; entries are only ever added.
	 */
	private ArrayList<String> dingdanNumArr = new ArrayList<String>();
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

	private BitmapUtils bitmapUtils;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteMingXiHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dingdan_manage_page_item, null);
			holder = new InviteMingXiHolder();
			holder.dingDanImgId = (ImageView) convertView.findViewById(R.id.dingDanImgId);
			holder.dingDanNumId = (TextView) convertView.findViewById(R.id.dingDanNumId);
			holder.dingDanTimeId = (TextView) convertView.findViewById(R.id.dingDanTimeId);
			holder.dingDanPriceId = (TextView) convertView.findViewById(R.id.dingDanPriceId);
			holder.dingDanTypeId = (TextView) convertView.findViewById(R.id.dingDanTypeId);
			holder.dingDanFangshiId = (TextView) convertView.findViewById(R.id.dingDanFangshiId);
			holder.title0 = convertView.findViewById(R.id.dingdan_item_title0);
			holder.title1 = (LinearLayout) convertView.findViewById(R.id.dingdan_item_title1);
			holder.title2 = convertView.findViewById(R.id.dingdan_item_title2);
			holder.intoOrderInfoId = (LinearLayout) convertView.findViewById(R.id.intoOrderInfoId);
			convertView.setTag(holder);
		}else{
			holder = (InviteMingXiHolder) convertView.getTag();
		}
		final Goods g = list.get(position);
		String dingdanNum = g.getOrderno();
		holder.dingDanNumId.setText(g.getPaysn());
		holder.dingDanTimeId.setText(g.getOrderdate());
		// The price is prefixed with the yuan sign exactly as returned, with no number formatting.
		holder.dingDanPriceId.setText("￥"+g.getGoodsprice());
		holder.dingDanFangshiId.setText(g.getPaytype());
		holder.dingDanTypeId.setText(g.getOrderstate());
		
		String img = g.getGoodsimage();
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(holder.dingDanImgId, img);
		}
		// Which row gets the header depends on draw order, not list order. Example: goods A and B
		// share order 7, C has order 9, and they are drawn A, B, C. A adds 7 and is flagged, B
		// finds 7 and hides its header, and C adds 9 and is flagged. On a redraw, A and C show
		// headers through ifShow, and B still hides its header.
		if(!g.isIfShow()){
			if(dingdanNumArr.contains(dingdanNum)){
				holder.title2.setVisibility(View.GONE);
				holder.title1.setVisibility(View.GONE);
				holder.title0.setVisibility(View.GONE);
			}else{
				dingdanNumArr.add(dingdanNum);
				g.setIfShow(true);
				holder.title0.setVisibility(View.VISIBLE);
				holder.title1.setVisibility(View.VISIBLE);
				holder.title2.setVisibility(View.VISIBLE);
			}
		}else{
			holder.title0.setVisibility(View.VISIBLE);
			holder.title1.setVisibility(View.VISIBLE);
			holder.title2.setVisibility(View.VISIBLE);
		}
		// The listener is reset on every bind, so a recycled row opens the detail of its current
		// Goods. The refund state is passed as a string under "type".
		holder.intoOrderInfoId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("order_no", g.getOrderno());
				intent.putExtra("type", g.getRefund_state()+"");
				intent.putExtra("good_id", g.getGoodid());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	class InviteMingXiHolder{
		private ImageView dingDanImgId;
		private TextView dingDanNumId,dingDanTimeId,dingDanPriceId,dingDanTypeId,dingDanFangshiId;
		private View title0,title2;
		private LinearLayout title1,intoOrderInfoId;
	}
}
