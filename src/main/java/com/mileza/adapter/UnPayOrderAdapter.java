/*
 * Renders each unpaid order as a list row: the order time, up to three label lines read from a
 * JSON label array, one nested view per child order parsed from the goods JSON, a pay button and a
 * cancel button. The pay button picks a payment path from the shape of the order's pay URL. The
 * cancel button opens a confirmation dialog; on confirmation a cancel request is sent, and a
 * successful reply removes the order from the shared list and redraws it. Click handlers cast the
 * context to UnPayOrderActivity, so the adapter must be built with that activity.
 */
package com.mileza.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.LoadingDialog;
import com.mileza.module.UnPayChildOrderInfo;
import com.mileza.module.UnPayOrderInfo;
import com.mileza.ui.OrderDetailOfNoRefundActivity;
import com.mileza.ui.OrderIntoWebActivity;
import com.mileza.ui.UnPayOrderActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.wxpay.PingPayUtil;
import com.mileza.wxpay.WXPayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*************************************************
 * 待支付 --> 适配器
 ***************************************************/
public class UnPayOrderAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, build dialogs and start activities; it is cast to UnPayOrderActivity
	 * in the click handlers.
	 */
	private Context context;
	/**
	 * The caller's list, held by reference; a successful cancel removes an entry from it in place.
	 */
	private List<UnPayOrderInfo> data;
	/**
	 * One loader is shared by the images of every child order.
	 */
	private BitmapUtils bitmapUtils;

	public UnPayOrderAdapter(Context context, List<UnPayOrderInfo> data) {
		this.context = context;
		this.data = data;
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// A holder is built only when a new row is inflated and is stored as the view's tag, so
		// recycled rows skip the view lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_unpayorder_item, null, true);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.view_unpayorder_item_tv_time);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.view_unpayorder_item_tv_amount);
			viewHolder.tv_freight = (TextView) convertView.findViewById(R.id.view_unpayorder_item_tv_freight);
			viewHolder.tv_taxation = (TextView) convertView.findViewById(R.id.view_unpayorder_item_tv_taxation);
			viewHolder.btn_pay = (Button) convertView.findViewById(R.id.view_unpayorder_item_btn_pay);
			viewHolder.btn_cancle = (Button) convertView.findViewById(R.id.view_unpayorder_item_btn_cancle);
			viewHolder.ll_child_order = (LinearLayout) convertView.findViewById(R.id.view_unpayorder_item_ll_child_order);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final UnPayOrderInfo mUnPayOrderInfo = data.get(position);
		
		viewHolder.tv_time.setText(mUnPayOrderInfo.getTime());
		
		// Clears the three label views first, because a recycled row would otherwise keep the
		// previous order's text when the new label has fewer than three entries or fails to parse.
		viewHolder.tv_taxation.setText("");
		viewHolder.tv_freight.setText("");
		viewHolder.tv_amount.setText("");
		// The label is a JSON array of {key, value, color} objects. Entry 0 goes to the taxation
		// view, entry 1 to freight and entry 2 to amount, and any later entries are ignored. With
		// a colour, the colour range runs from key.length() to the end of key+value; for key
		// "Tax:" and value "12" that is 4 to 6, which covers only the value.
		String label = mUnPayOrderInfo.getLabel();
		try {
			JSONArray jsonArray_label = new JSONArray(label);
			int label_len = jsonArray_label.length();
			
			for(int i=0; i<label_len; i++) {
				
				JSONObject jsonObject = jsonArray_label.getJSONObject(i);
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("value");
				String color = jsonObject.getString("color");
				
				if(!TextUtils.isEmpty(color)) {
					
					if(i==0)
						viewHolder.tv_taxation.setText(Tools.setStringColor(key+value, key.length(), (key+value).length(), color));
					else if(i==1)
						viewHolder.tv_freight.setText(Tools.setStringColor(key+value, key.length(), (key+value).length(), color));
					else if(i==2)
						viewHolder.tv_amount.setText(Tools.setStringColor(key+value, key.length(), (key+value).length(), color));
					
				} else {
					
					if(i==0)
						viewHolder.tv_taxation.setText(key+value);
					else if(i==1)
						viewHolder.tv_freight.setText(key+value);
					else if(i==2)
						viewHolder.tv_amount.setText(key+value);
				}
				
			}
			
		} catch (JSONException e1) {
			// A missing field makes getString throw, which stops the loop, so the remaining label
			// views stay blank; the error is only logged.
			e1.printStackTrace();
		}
		final String payurl = mUnPayOrderInfo.getPayurl();
		
		// A recycled row still holds the child views of the order it showed before, so they are
		// removed before new ones are added.
		if (viewHolder.ll_child_order.getChildCount() > 0) {
			viewHolder.ll_child_order.removeAllViews();
		}
		
		// Child rows are inflated fresh for every bind and are not recycled.
		final List<UnPayChildOrderInfo> childOrders = FastjsonTools.toJsonArray(mUnPayOrderInfo.getGoods(), UnPayChildOrderInfo.class);
		int childOrdersLen = childOrders.size();
		
		for(int j=0; j<childOrdersLen; j++) {
			
			View childOrderView = LayoutInflater.from(context).inflate(R.layout.my_order_item, null, true);
			
			final TextView my_order_num = (TextView) childOrderView.findViewById(R.id.my_order_item_num);
			Button my_order_btn = (Button) childOrderView.findViewById(R.id.my_order_item_btn);
			TextView my_order_price = (TextView) childOrderView.findViewById(R.id.my_order_item_price);
			TextView my_order_fangshi = (TextView) childOrderView.findViewById(R.id.my_order_item_fangshi);
			TextView my_order_type = (TextView) childOrderView.findViewById(R.id.my_order_item_type);
			TextView my_order_time = (TextView) childOrderView.findViewById(R.id.my_order_item_time);
			ImageView my_order_img = (ImageView) childOrderView.findViewById(R.id.my_order_item_img);
			View my_order_title0 = childOrderView.findViewById(R.id.myOrder_item_title0);
			
			LinearLayout intoBtn = (LinearLayout) childOrderView.findViewById(R.id.my_order_item_into);
			
			viewHolder.ll_child_order.addView(childOrderView);

			childOrderView.setBackgroundColor(context.getResources().getColor(R.color.client_manage));
			
			my_order_num.setText(childOrders.get(j).getPaysn());
			// The inline button and header of the shared order layout are hidden in this nested
			// use.
			my_order_btn.setVisibility(View.GONE);
			my_order_title0.setVisibility(View.GONE);
			my_order_price.setText(childOrders.get(j).getAmount());
			my_order_fangshi.setText(childOrders.get(j).getPaytype());
			my_order_type.setText(childOrders.get(j).getState());
			my_order_time.setText(childOrders.get(j).getTime());
			
			// An image is loaded only for a non-empty URL; since the child view is new, no earlier
			// image can remain in it.
			if (!TextUtils.isEmpty(childOrders.get(j).getGoodsimage())) {
				bitmapUtils.display(my_order_img, childOrders.get(j).getGoodsimage());
			}
			
			// Copied into final locals so the click listener for this child row keeps its own
			// values.
			final boolean isRefund = childOrders.get(j).isIsrefund();
			final String childOrderno = childOrders.get(j).getOrderno();
			
			intoBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Taps on refundable child orders do nothing; other child orders open the
					// detail screen with is_showbellow set to false.
					if(!isRefund){
						Intent i = new Intent();
						i.setClass(context, OrderDetailOfNoRefundActivity.class);
						i.putExtra("order_no", childOrderno);
						i.putExtra("is_showbellow", false);
						((UnPayOrderActivity)context).startActivity(i);
					}
				}
			});
		}
		
		//根据返回的支付链接地址设置立即支付
		if (!TextUtils.isEmpty(payurl)) {
			
			// Made visible again because a recycled row may have had the button hidden.
			viewHolder.btn_pay.setVisibility(View.VISIBLE);
			viewHolder.btn_pay.setText("立即支付");
			viewHolder.btn_pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((UnPayOrderActivity)context).setCanRefresh(true);
					
					// The pay URL is split on the literal "|:" (the pipe is escaped for the
					// regex). For "WxPay|:123" the parts are ["WxPay", "123"], so str[1] is the
					// order number.
					if (payurl.contains("WxPay|:")) {
						
						String[] str = payurl.split("\\|:");
						String orderno = str[1];
						
						WXPayUtil.getPrePayInfo(context, orderno, "NO");
						
					} else if(payurl.contains("PingPay")) {
						
						// A PingPay URL needs at least four "|:"-separated parts (tag, order
						// number, pay type, split flag), or reading str[3] throws.
						String[] str = payurl.split("\\|:");
						String orderno = str[1];
						String paytype = str[2];
						String issplitSingle = str[3];
						PingPayUtil.requestCharge(context, orderno, paytype, issplitSingle);
						
					} else if(isShopHost(payurl)&&payurl.contains("&openmode=browser")){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						
						String payurl1 = payurl.replace("&openmode=browser", "");
						
						if(!payurl1.contains("&token="))
							payurl1 = payurl1+"&token="+SharePerferenceHelper.getToken();
						
						Uri content_url = Uri.parse(payurl1);
						intent.setData(content_url);
						// NEW_TASK is needed because the activity is started from the application
						// context, not from an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						CustomApplication.Instance.startActivity(intent);
					}else { 
						// Any other pay URL opens the in-app web page and asks the previous screen
						// to refresh.
						Intent i = new Intent();
						i.setClass(context, OrderIntoWebActivity.class);
						i.putExtra("title", "立即支付");
						i.putExtra("url", payurl);
						i.putExtra("isrefresh_pre", true);
						((UnPayOrderActivity)context).startActivity(i);
						
					}
				}
			});
		} else {
			// The listener is cleared so a recycled row cannot run the previous order's pay
			// action.
			viewHolder.btn_pay.setVisibility(View.GONE);
			viewHolder.btn_pay.setOnClickListener(null);
		}
		
		// Captures this row's order so the dialog cancels the order shown in the row.
		viewHolder.btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCancleOrderDialog(mUnPayOrderInfo.getOrderno());
			}
		});
		
		return convertView;
	}

	/**
	 * A URL with no host returns false. The comparison ignores case and accepts the exact domain
	 * or any subdomain; the leading dot in the suffix stops a host such as "xshop.example" from
	 * matching.
	 */
	private static boolean isShopHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("shop.example") || host.endsWith(".shop.example");
	}

	/**
	 * Caches the views of one row so recycling avoids repeated findViewById calls.
	 */
	class ViewHolder {

		TextView tv_time, tv_amount, tv_freight, tv_taxation;
		
		Button btn_pay, btn_cancle;
		
		LinearLayout ll_child_order;
	}
	
	/**
	 * The left button only closes the dialog; the right button starts the cancel request and then
	 * closes it.
	 */
	private void showCancleOrderDialog(final String orderno){
		final Dialog dialog = new Dialog(context); 
		dialog.setContentView(R.layout.view_no_title_dialog);
		// A BitmapDrawable with no bitmap draws nothing, so only the layout's own background
		// shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_message = (TextView) dialog.findViewById(R.id.view_no_title_dialog_tv_message);
		Button btn_left = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_left);
		Button btn_right = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_right);
		tv_message.setText("如果您现在取消订单，宝贝可能会被抢光，确认要取消订单吗？");
		
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The request is asynchronous, so the dialog closes at once without waiting
					// for the reply.
					cancleOrder(orderno);
					dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	//========================取消订单=========================
	private void cancleOrder(final String orderNumber) {
		
		// The loading dialog is shown before the request, and each of the two callbacks hides it.
		LoadingDialog.showLoadingDialog(context);
		
		// The token and the order number are sent as parameters of the ordercancel action URL.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderNumber);
		String url = WebUtil.toUrl("ordercancel", WebUtil.MESSAGE_BOX_MODULE,
				map);

		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				
				LoadingDialog.hideLoadingDialog();
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");

					// On success the first order with a matching number is removed. The break is
					// required because continuing a for-each loop after remove would throw
					// ConcurrentModificationException.
					if (bool) {
						Tools.toastShow("取消成功");
						for(UnPayOrderInfo unPayOrderInfo:data) {
							if(unPayOrderInfo.getOrderno().equals(orderNumber)) {
								data.remove(unPayOrderInfo);
								break;
							}
						}
						notifyDataSetChanged();
					} else {
						// On failure the server's message is shown; a missing field throws and is
						// only logged.
						String message = jsonObject.getString("message");
						Tools.toastShow(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {

			// The second callback only hides the loading dialog and shows nothing to the user.
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
}
