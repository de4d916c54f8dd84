/*
 * Binds a list of OrderDetailGoodInfo items to order-detail rows, each showing picture, name, unit
 * price, quantity and, for refunded items, a refund label. The constructor's orderType string is
 * kept as orderState and becomes that label's text. getView reads each item from the shared list
 * at the moment a row is drawn.
 */
package com.mileza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.OrderDetailGoodInfo;
import com.mileza.utils.Tools;

import java.util.List;

public class OrderDetailLVAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDetailGoodInfo> list;
	private BitmapUtils bitmapUtils;
	private String orderState;

	public OrderDetailLVAdapter(Context context,
			List<OrderDetailGoodInfo> list, String orderType) {
		this.context = context;
		this.list = list;
		this.orderState = orderType;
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
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. With a null root the
		// attach flag has no effect, so the layout's own root view is returned.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_order_detail_item, null,
				true);
		ImageView iv_pic = (ImageView) view
				.findViewById(R.id.order_detail_item_iv_pic);
		TextView tv_title = (TextView) view
				.findViewById(R.id.order_detail_item_tv_title);
		TextView tv_price = (TextView) view
				.findViewById(R.id.order_detail_item_tv_price);
		TextView tv_count = (TextView) view
				.findViewById(R.id.order_detail_item_tv_count);
		TextView tv_refund = (TextView) view
				.findViewById(R.id.order_detail_item_tv_refund);

		OrderDetailGoodInfo mOrderDetailGoodInfo = list.get(position);
		String imageUrl = mOrderDetailGoodInfo.getImage();
		// Items with no image URL leave the picture view as it was inflated.
		if (!TextUtils.isEmpty(imageUrl)) {
			bitmapUtils.display(iv_pic, imageUrl);
		}
		tv_title.setText(mOrderDetailGoodInfo.getName());
		String priceStr = "￥" + mOrderDetailGoodInfo.getPrice();
		Tools.setTextCountColor("单价：" + priceStr, priceStr, tv_price);
		String count = mOrderDetailGoodInfo.getCount();
		tv_count.setText("数量：" + count);
		boolean isRefund = mOrderDetailGoodInfo.isIsrefund();
		if (isRefund) {
			tv_refund.setVisibility(View.VISIBLE);
			int refundCount = mOrderDetailGoodInfo.getRefundcount();
			// The bare label is shown only when one unit was bought and one was refunded.
			// Otherwise the refund count is appended: refundcount 2 gives "label(2)", and count
			// "3" with refundcount 1 gives "label(1)". count must parse as an integer on this
			// branch.
			if(refundCount==1&& Integer.parseInt(count) ==1){
				tv_refund.setText(orderState);
			}else{
			 tv_refund.setText(orderState + "("
			 + refundCount
			 + ")");
			}
		} else {
			tv_refund.setVisibility(View.GONE);
		}
		return view;
	}
}
