/*
 * Binds refund orders to list rows showing the pay serial, goods price, refund state and time,
 * plus the order's source with a matching icon. A cancel button appears only for orders whose
 * cancancel is "true", and it sends the cancelrefund request through cancelRefund. Headers are
 * grouped by order number with the same numArr and numArrSc pair as the order list, filled as rows
 * are first bound. Here every row takes part, with no split-order check. Tapping a row opens the
 * refund detail for result, so context must be a MyOrderPageActivity.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.module.Order;
import com.mileza.ui.MyOrderPageActivity;
import com.mileza.ui.OrderDetailOfRefundActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder_TuiAdapter extends BaseAdapter
{

	private Context context;
	private List<Order> list;
	private BitmapUtils bitmapUtils;
	/**
	 * Order numbers that already own a header row.
	 */
	private ArrayList<String> numArr; 
	/**
	 * Goods id to "y" or "n", fixed the first time that goods id is bound.
	 */
	private HashMap<String, String> numArrSc; 

	public MyOrder_TuiAdapter(Context context, List<Order> list)
	{
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		numArr = new ArrayList<String>(); 
		numArrSc = new HashMap<String, String>(); 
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
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OrderHolder holder = null;
		// Rows are recycled, so every text, the button state and both listeners are rebound on
		// each call because the view may have shown another refund.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_order_item_tui, null);
			holder = new OrderHolder();
			holder.my_order_num = (TextView) convertView
					.findViewById(R.id.my_order_item_num);
			holder.my_order_btn = (Button) convertView
					.findViewById(R.id.my_order_item_btn);
			holder.my_order_price = (TextView) convertView
					.findViewById(R.id.my_order_item_price);
			holder.my_order_fangshi = (TextView) convertView
					.findViewById(R.id.my_order_item_fangshi);
			holder.my_order_type = (TextView) convertView
					.findViewById(R.id.my_order_item_type);
			holder.my_order_time = (TextView) convertView
					.findViewById(R.id.my_order_item_time);
			holder.my_order_img = (ImageView) convertView
					.findViewById(R.id.my_order_item_img);
			holder.my_order_title0 = 
					convertView.findViewById(R.id.myOrder_item_title0);
			holder.my_order_title1 = 
					(LinearLayout) convertView.findViewById(R.id.myOrder_item_title1);
			holder.from = (TextView) convertView.findViewById(R.id.my_order_from);
			holder.fromImg = (ImageView) convertView.findViewById(R.id.from_imgId);
			holder.intoBtn = 
					(LinearLayout) convertView.findViewById(R.id.my_order_item_into);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		final Order o = list.get(position);
		String from = o.getFrom();
		holder.my_order_num.setText(o.getPaysn());
		// Unlike the order list, the price shown is the goods price and the status is the refund
		// state.
		holder.my_order_price.setText(o.getGoodsprice());
		holder.my_order_fangshi.setText(o.getPaytype());
		holder.my_order_type.setText(o.getRefundstate());
		holder.my_order_time.setText(o.getTime());
		holder.from.setText(from);

		String img = o.getGoodsimage();
		// Logs the image URL with the position, e.g. "null_3" when row 3 has no image.
		Log.i("imgUrl",img+"_"+position);
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(holder.my_order_img, img);
		}
		
		// Only the exact text "商城" gets the mall icon; any other source gets
		// wode_maishoudian_icon.
		if(from.equals("商城")){
			holder.fromImg.setImageResource(R.drawable.wode_shangcheng_icon);
		}else{
			holder.fromImg.setImageResource(R.drawable.wode_maishoudian_icon);
		}
		
		// Compared as text, so only "true" shows the button. The listener is set afresh on each
		// bind, so a recycled row cancels the order it currently shows.
		if(o.getCancancel().equals("true")){// 可撤销时显示撤销按钮
			holder.my_order_btn.setVisibility(View.VISIBLE);// 设置可见的！
			holder.my_order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelRefund(o.getOrderno(), o.getGoodid());
				}
		 });
		}else{
			holder.my_order_btn.setVisibility(View.GONE);
		}

		String num = o.getOrderno();
		String id = o.getGoodid();
		// A cached decision is reused as is; unlike the order list, nothing is written back.
		if(numArrSc.containsKey(id)){
			if(numArrSc.get(id).equals("y")){
				holder.my_order_title0.setVisibility(View.VISIBLE);
				holder.my_order_title1.setVisibility(View.VISIBLE);	
			}else{
				holder.my_order_title1.setVisibility(View.GONE);
				holder.my_order_title0.setVisibility(View.GONE);
			}
		}else{
			// Example: goods 1 and 2 of order N. Whichever is bound first adds N and stores "y".
			// The other finds N, stores "n" and hides its header, and both keep these results on
			// later binds.
			if(numArr.contains(num)){
				numArrSc.put(id, "n");
				holder.my_order_title1.setVisibility(View.GONE);
				holder.my_order_title0.setVisibility(View.GONE);
			}else{
				numArr.add(num);
				numArrSc.put(id, "y");
				holder.my_order_title0.setVisibility(View.VISIBLE);
				holder.my_order_title1.setVisibility(View.VISIBLE);
			}
		} 
		
		// Every row opens the refund detail with the order number, goods id and refund type as
		// text. REFRESH_LIST lets the page reload afterwards.
		holder.intoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i0 = new Intent();
				i0.setClass(context, OrderDetailOfRefundActivity.class);// 退款商品的详情
				i0.putExtra("order_no", o.getOrderno());//订单号
				i0.putExtra("good_id", o.getGoodid());//商品的具体goodsid	
				i0.putExtra("refundtype", o.getRefundtype()+"");//退款申请状态
				((MyOrderPageActivity)context).startActivityForResult(i0, MyOrderPageActivity.REFRESH_LIST);
			}
		});

		return convertView;
	}

	/**
	 * Asks the server to withdraw the refund request for one good of an order. On success the
	 * dialog is not hidden here, and the page is restarted through myReStart. Failure responses
	 * and the error callback hide the dialog, and a malformed response hides the dialog and is logged.
	 */
	private void cancelRefund(String orderNumber, String goodid) {
		LoadingDialog.showLoadingDialog(context);
		Map<String, String> map = new HashMap<String, String>();
		// The request sends the stored token, the order number and the goods id, since a refund is
		// withdrawn per good.
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderNumber);
		map.put("goodid", goodid);
		String url = WebUtil.toUrl("cancelrefund",
				WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					if (bool) {
						Tools.toastShow("撤销成功");
						((MyOrderPageActivity)context).myReStart();
					} else {
						LoadingDialog.hideLoadingDialog();
						String message = jsonObject.getString("message");
						Tools.toastShow(message);
					}
				} catch (JSONException e) {
					LoadingDialog.hideLoadingDialog();
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * Caches the row's views, including the source text and icon, so lookups run once per inflated
	 * row.
	 */
	class OrderHolder {
		private View my_order_title0;
		private LinearLayout my_order_title1;
		private TextView from;
		private ImageView fromImg;//from:来自
		private ImageView my_order_img;
		private TextView my_order_num;
		private TextView my_order_type;
		private TextView my_order_price;
		private TextView my_order_fangshi;
		private TextView my_order_time;
		private Button my_order_btn;
		private LinearLayout intoBtn;
	}	

}
