/*
 * Binds orders to list rows and gives each row at most one action button, chosen in the order
 * shipping URL, pay URL, rebuy flag, otherwise hidden. The pay button routes by the shape of the
 * pay URL to WeChat pay, the Ping++ gateway, an external browser or an in-app web page. A header
 * above a row is shown once per split order number, tracked in numArr and numArrSc, which fill as
 * rows are first bound and are kept for the adapter's life. Several clicks cast context to
 * MyOrderPageActivity, so the adapter must be created with that activity.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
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
import com.mileza.module.Order;
import com.mileza.ui.GouwucheActivity;
import com.mileza.ui.MyOrderPageActivity;
import com.mileza.ui.OrderDetailOfNoRefundActivity;
import com.mileza.ui.OrderDetailOfRefundActivity;
import com.mileza.ui.OrderIntoWebActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.wxpay.PingPayUtil;
import com.mileza.wxpay.WXPayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter
{

	private Context context;
	private List<Order> list;
	private BitmapUtils bitmapUtils;
	/**
	 * Order numbers whose header has already been given to a split-order row.
	 */
	private ArrayList<String> numArr; 
	/**
	 * Goods id to "y" or "n": the header decision made the first time that goods id was bound,
	 * reused on every later bind.
	 */
	private HashMap<String, String> numArrSc; 

	public MyOrderAdapter(Context context, List<Order> list)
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
		// Rows are recycled, so every text, the button and the detail listener are rebound on each
		// call because the view may have shown another order.
		OrderHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_order_item, null);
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
			holder.intoBtn = 
					(LinearLayout) convertView.findViewById(R.id.my_order_item_into);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		final Order o = list.get(position);
		holder.my_order_num.setText(o.getPaysn());
		holder.my_order_price.setText(o.getAmount());
		holder.my_order_fangshi.setText(o.getPaytype());
		holder.my_order_type.setText(o.getState());
		holder.my_order_time.setText(o.getTime());
		
		String img = o.getGoodsimage();
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(holder.my_order_img, img);
		}

		final String shippingurl = o.getShippingurl();
		final String payurl= o.getPayurl();
		String canrebuy = o.getCanrebuy();
		
		// Only null counts as absent here, so an empty string still shows the button. Shipping
		// wins over payment and rebuy when several are set.
		if (null != shippingurl) {
			holder.my_order_btn.setVisibility(View.VISIBLE);
			holder.my_order_btn.setText("查看物流");
			holder.my_order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context,
							OrderIntoWebActivity.class);
					i.putExtra("title", "查看物流");
					i.putExtra("url", shippingurl);
					context.startActivity(i);
				}
			});
		}else if(null!=payurl){
			holder.my_order_btn.setVisibility(View.VISIBLE);
			holder.my_order_btn.setText("立即支付");
			holder.my_order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A WeChat pay URL has the form "WxPay|:<orderno>". Splitting on the escaped
					// pattern "\\|:" turns "WxPay|:A1" into ["WxPay", "A1"], so index 1 is the
					// order number.
					if (payurl.contains("WxPay|:")){ // 微信支付
						String[] paytype=payurl.split("\\|:");
						String orderno=paytype[1];
						WXPayUtil.getPrePayInfo(context, orderno, "NO");
					}else if(payurl.contains("PingPay")){ // ping++网关
						// The Ping++ form carries three fields after the marker,
						// "PingPay|:<orderno>|:<type>|:<split flag>", read from indexes 1 to 3.
						String[] paytypeT=payurl.split("\\|:");
						String orderno=paytypeT[1];
						String ptype= paytypeT[2];
						String issplitSingle =paytypeT[3];
						PingPayUtil.requestCharge(context, orderno, ptype, issplitSingle);
					}else if(payurl.contains("mall.example")&&payurl.contains("&openmode=browser")){ // 点击用浏览器打开方式
						((MyOrderPageActivity) context).setIsRefreshBrowser(true);
						// Browser route: the page is marked to refresh on return. The
						// "&openmode=browser" marker is dropped, and "&token=" with the stored
						// token is added unless one is present, e.g. "...?id=5&openmode=browser"
						// becomes "...?id=5&token=<token>".
						Intent intent = new Intent();        
						intent.setAction("android.intent.action.VIEW");    
						String payurl1 = payurl.replace("&openmode=browser", "") ;
						if(!payurl1.contains("&token="))payurl1+="&token="+SharePerferenceHelper.getToken();
						Uri content_url = Uri.parse(payurl1);   
						intent.setData(content_url);  
						// NEW_TASK is required because the intent is started from the application
						// object rather than an activity. EXCLUDE_FROM_RECENTS keeps that task out
						// of the recent-apps list.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								);    
						CustomApplication.Instance.startActivity(intent);
						
					}else{
						// Any other pay URL opens in the in-app web page, started for result with
						// REFRESH_LIST_TWO and "isrefresh_pre" so the order page can reload when
						// it returns.
						Intent i = new Intent();
						i.setClass(context, OrderIntoWebActivity.class);
						i.putExtra("title", "立即支付");
						i.putExtra("url", payurl);
						// 返回时刷新前一页面
						i.putExtra("isrefresh_pre", true);
						((MyOrderPageActivity)context).startActivityForResult(i, MyOrderPageActivity.REFRESH_LIST_TWO);
					}
				}
			});
		} else if (null != canrebuy) {
            // Reached only when the order has neither a shipping nor a pay URL; any non-null
            // canrebuy value shows the button.
            holder.my_order_btn.setVisibility(View.VISIBLE);
            holder.my_order_btn.setText("重新购买");
            holder.my_order_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyAgainForOrder(o.getOrderno());
                }
            });
        } else {
			holder.my_order_btn.setVisibility(View.GONE);
		}

		// Header rule: a cached decision for the goods id wins. Otherwise rows flagged by from
		// share one header per order number, and unflagged rows always get one.
		String num = o.getOrderno();
		String from = o.getFrom();// 是否是拆单标识
		String id = o.getGoodid();
		if(numArrSc.containsKey(id)){
			if(numArrSc.get(id).equals("y")){
				numArrSc.put(id, "y");
				holder.my_order_title0.setVisibility(View.VISIBLE);
				holder.my_order_title1.setVisibility(View.VISIBLE);	
			}else{
				numArrSc.put(id, "n");
				holder.my_order_title1.setVisibility(View.GONE);
				holder.my_order_title0.setVisibility(View.GONE);
			}
		}else{
			if(from!=null){ // 拆单: 同一订单号只在第一条显示标题
				// Example: order N with goods 1 and 2, both flagged. Goods 1 bound first adds N to
				// numArr and stores 1→"y"; goods 2 then finds N and stores 2→"n". Later binds
				// reuse these results in any scroll order.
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
			}else{ // 无拆单标识
				// Unflagged rows do not add their order number to numArr, so they never hide a
				// later split row's header.
				numArrSc.put(id, "y");
				holder.my_order_title0.setVisibility(View.VISIBLE);
				holder.my_order_title1.setVisibility(View.VISIBLE);
			}			
		} 
		// Only the exact string "true" opens the refund detail, which needs the goods id and
		// refund type. Any other value opens the non-refund detail with the pay URL.
		if(o.getIsrefund().equals("true")){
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
		}else{
			holder.intoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(context,
							OrderDetailOfNoRefundActivity.class);// 非退款商品的详情
					i.putExtra("order_no", o.getOrderno());//订单号
					i.putExtra("pay_url", o.getPayurl());//支付地址
					((MyOrderPageActivity)context).startActivityForResult(i, MyOrderPageActivity.REFRESH_LIST);
				}
			});	
		}
		return convertView;
	}

    /**
     * Re-orders an earlier order through the "ordertobuy" call with the stored token. Both
     * callbacks hide the loading dialog first. On success it toasts, finishes the order page and
     * opens GouwucheActivity; on failure it toasts the server's message. A response that is not
     * valid JSON is only printed.
     */
    private void buyAgainForOrder(String orderNumber) {
        LoadingDialog.showLoadingDialog(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("orderno", orderNumber);

        String url = WebUtil.toUrl("ordertobuy", WebUtil.MESSAGE_BOX_MODULE, map);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean bool = jsonObject.getBoolean("success");
                    if (bool) {
                        Tools.toastShow("购买成功");
                        ((MyOrderPageActivity)context).finish();
                        Intent intent = new Intent(context, GouwucheActivity.class);
                        context.startActivity(intent);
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
                LoadingDialog.hideLoadingDialog();
            }
        });
    }
	
	/**
	 * Caches the row's views so findViewById runs once per inflated row.
	 */
	class OrderHolder {
		private View my_order_title0;
		private LinearLayout my_order_title1;		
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
