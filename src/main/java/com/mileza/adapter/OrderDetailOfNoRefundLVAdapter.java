/*
 * Renders an order's goods as a mixed list of shop-group header rows and goods rows, where the
 * item's isGroup flag picks the layout. A goods row shows a refund button whose text and action
 * come from the item's canrefound and cancancelrefound strings. "Apply" opens
 * RefoundRequestActivity for a result through the hosting OrderDetailOfNoRefundActivity. "Cancel"
 * sends a cancelrefund request, and on success the hosting activity returns RESULT_OK with
 * isrefresh and finishes. Tapping the rest of a goods row opens GoodDetailActivity, so the context
 * passed in must be that activity for these casts to hold.
 */
package com.mileza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.module.GoodsinfoItemOfOrderDetail;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.OrderDetailOfNoRefundActivity;
import com.mileza.ui.RefoundRequestActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailOfNoRefundLVAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsinfoItemOfOrderDetail> goodInfos;
	private BitmapUtils bitmapUtils;
	/**
	 * Order number, sent as orderid to the refund form and as orderno to the cancel request.
	 */
	private String orderNumber;

	public OrderDetailOfNoRefundLVAdapter(Context context,
			List<GoodsinfoItemOfOrderDetail> goodInfos, String orderNumber) {
		this.context = context;
		this.goodInfos = goodInfos;
		this.orderNumber = orderNumber;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return goodInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return goodInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GoodsinfoItemOfOrderDetail goodsinfoItemOfOrderDetail = goodInfos
				.get(position);
		// Header rows and goods rows use different layouts, and convertView is never reused, so
		// every call inflates a fresh row of the right kind.
		boolean isGroup = goodsinfoItemOfOrderDetail.isGroup();
		String from = goodsinfoItemOfOrderDetail.getFrom();
		View view = null;
		if (isGroup) {
			// 是店铺组
			view = LayoutInflater.from(context).inflate(
					R.layout.view_orderdetail_item_header, null, true);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.orderdetail_item_header_iv_icon);
			TextView tv_from = (TextView) view
					.findViewById(R.id.orderdetail_item_header_tv_from);
			tv_from.setText(from);
			// 设置图标
			if (from.equals("来自商城")) {
				iv_icon.setImageResource(R.drawable.wode_shangcheng_icon);
			} else {
				iv_icon.setImageResource(R.drawable.wode_maishoudian_icon);
			}
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_orderdetail_item, null, true);
			final ImageView iv_pic = (ImageView) view
					.findViewById(R.id.orderdetail_item_iv_pic);
			TextView tv_title = (TextView) view
					.findViewById(R.id.orderdetail_item_tv_title);
			TextView tv_price = (TextView) view
					.findViewById(R.id.orderdetail_item_tv_price);
			TextView tv_count = (TextView) view
					.findViewById(R.id.orderdetail_item_tv_count);
			final Button tv_apply_refund = (Button) view
					.findViewById(R.id.orderdetail_item_tv_apply_refund);
			bitmapUtils.display(iv_pic,
					goodsinfoItemOfOrderDetail.getImage());
			tv_title.setText(goodsinfoItemOfOrderDetail.getName());
			String priceStr = "￥" + goodsinfoItemOfOrderDetail.getPrice();
			Tools.setTextCountColor("单价: " + priceStr, priceStr, tv_price);
			tv_count.setText("数量: "
					+ goodsinfoItemOfOrderDetail.getCount());
			final String canRefound = goodsinfoItemOfOrderDetail
					.getCanrefound();
			final String cancancelrefound = goodsinfoItemOfOrderDetail
					.getCancancelrefound();
			// Flags "1"/"0" show "申请退款" (apply), "0"/"1" show "撤销退款" (cancel), and any other pair
			// hides the button. When either flag is empty the button keeps its inflated
			// visibility.
			if(!TextUtils.isEmpty(canRefound)&&!TextUtils.isEmpty(cancancelrefound)){
				if (canRefound.equals("1") && cancancelrefound.equals("0")) {
					tv_apply_refund.setVisibility(View.VISIBLE);
					tv_apply_refund.setText("申请退款");
				} else if (canRefound.equals("0") && cancancelrefound.equals("1")) {
					tv_apply_refund.setVisibility(View.VISIBLE);
					tv_apply_refund.setText("撤销退款");
				} else {
					tv_apply_refund.setVisibility(View.GONE);
				}
			}
			tv_apply_refund.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flags tested here are the final copies taken when the row was bound, so
					// the action matches the text the button showed.
					if (canRefound.equals("1") && cancancelrefound.equals("0")) {
						// The item fields are read from goodInfos by the captured position at
						// click time. The refund form is started for result with REQUEST_CODE_1
						// through the context cast to OrderDetailOfNoRefundActivity.
						Intent intent = new Intent(context,
								RefoundRequestActivity.class);
						intent.putExtra("goodsid", goodInfos.get(position)
								.getGoodsid());
						intent.putExtra("orderid", orderNumber);
						String goodpayment = goodInfos.get(position)
								.getGoodpayment();
						double goodpaymetD = Double.valueOf(goodpayment);
						intent.putExtra("singlePrice",goodpaymetD);
						// goodsCount falls back to 1 when the count is not an integer, e.g. "" or
						// "abc" both send 1.
						int goodsNum=1;
						try{
							goodsNum = Integer.parseInt(goodInfos.get(position)
								.getCount());
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
						intent.putExtra("goodsCount", goodsNum);
						((OrderDetailOfNoRefundActivity) context)
								.startActivityForResult(intent, OrderDetailOfNoRefundActivity.REQUEST_CODE_1);

					} else if (canRefound.equals("0")
							&& cancancelrefound.equals("1")) {
						// Uses the item captured at bind time, while the apply branch reads
						// goodInfos by position at click time.
						cancelRefund(orderNumber,goodsinfoItemOfOrderDetail.getGoodsid());
					}
				}
			});
			// Taps on the whole row open the goods page with its goods id and shop id. Taps on the
			// refund button go to the button's own listener instead.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GoodDetailActivity.class);
					intent.putExtra(GoodDetailActivity.param_good_id,
							goodInfos.get(position).getGoodsid());
					intent.putExtra("shopid", goodInfos.get(position)
							.getShopid());
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
	
	/**
	 * 申请撤销退款
	 */
	private void cancelRefund(String orderNumber, String goodid) {

		// Both callbacks hide this dialog first, so it closes even when the reply is not valid
		// JSON.
		LoadingDialog.showLoadingDialog(context);
		Map<String, String> map = new HashMap<String, String>();
		// Query parameters: the stored login token, the order number and the goods id.
		// WebUtil.toUrl builds the cancelrefund URL in MESSAGE_BOX_MODULE from them.
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderNumber);
		map.put("goodid", goodid);
		String url = WebUtil.toUrl("cancelrefund",
				WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					// On success the host activity reports RESULT_OK with isrefresh=true and
					// closes, so the caller can reload the order. On failure the server's
					// "message" text is toasted.
					if (bool) {
						Tools.toastShow("撤销成功");
						Intent intent = new Intent();
						intent.putExtra("isrefresh", true);
						((Activity) context).setResult(Activity.RESULT_OK, intent);
						((Activity) context).finish();
					} else {
						String message = jsonObject.getString("message");
						Tools.toastShow(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// The second callback only hides the dialog and shows nothing to the user.
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
}
