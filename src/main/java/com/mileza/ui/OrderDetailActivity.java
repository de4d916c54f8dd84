/*
 * Shows one order in detail, either a normal order or a return order, chosen by the type extra
 * ("0" or "1"). onCreate reads the order_no, type and good_id extras, and initView sets
 * type-specific labels. requestOrderDetailData then sends one request, and successWebCallback
 * fills the goods list, progress flow, buyer details and amounts from the parsed OrderDetailInfo.
 * The callback also stores shippingurl, which the logistics button reads later. type must be
 * non-null because initView and the request call equals on it.
 */
package com.mileza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.OrderDetailLVAdapter;
import com.mileza.fragment.FlowView;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.OrderDetailGoodInfo;
import com.mileza.module.OrderDetailInfo;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {
	private NewTitleBar titleBar;
	// ----------------------------------
	private FlowView flowView;
	private Button btn_logistics;
	private RelativeLayout rl_number, rl_order_state;
	private TextView tv_number, tv_time, tv_paytype, tv_paystate;
	private ListView listView;
	private TextView tv_nickname, tv_phone, tv_address, tv_amount, tv_commission, tv_name_commission;
	// ----------------------------------
	private String orderno;
	private String type;
	private String goodid;
	/**
	 * Null until the response arrives; the logistics button ignores clicks while it is empty.
	 */
	private String shippingurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Intent intent = getIntent();
		orderno = intent.getStringExtra("order_no");
		type = intent.getStringExtra("type");
		// Only sent to the server for return orders (type "1").
		goodid = intent.getStringExtra("good_id");
		initView();
		requestOrderDetailData(orderno, type);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// ----------------titlebar-----------------
		titleBar = (NewTitleBar) findViewById(R.id.order_detail_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("订单详情", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// ----------------------------------------
		flowView = (FlowView) findViewById(R.id.activity_order_detail_flowview);
		btn_logistics = (Button) findViewById(R.id.activity_order_detail_btn_logistics);
		btn_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the response, or on orders without a shipping URL, do nothing.
				if(!TextUtils.isEmpty(shippingurl)){
					Intent intent=new Intent(OrderDetailActivity.this,LogisticsActivity.class);
					intent.putExtra("is_use_old", false);
					intent.putExtra("logistics_url", shippingurl);
					startActivity(intent);
				}
			}
		});
		rl_number = (RelativeLayout) findViewById(R.id.activity_order_detail_rl_number);
		rl_order_state = (RelativeLayout) findViewById(R.id.activity_order_detail_rl_order_state);
		tv_number = (TextView) findViewById(R.id.activity_order_detail_tv_number);
		tv_time = (TextView) findViewById(R.id.activity_order_detail_tv_time);
		tv_paytype = (TextView) findViewById(R.id.activity_order_detail_tv_paytype);
		tv_paystate = (TextView) findViewById(R.id.activity_order_detail_tv_paystate);
		rl_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number shown in tv_number is only filled by the response, so tapping the row
				// earlier copies nothing.
				String orderNum = tv_number.getText().toString().trim();
				if (!TextUtils.isEmpty(orderNum))
					copyOrderNumber(orderNum);
			}
		});
		listView = (ListView) findViewById(R.id.activity_order_detail_lv);
		tv_nickname = (TextView) findViewById(R.id.activity_order_detail_tv_nickname);
		tv_phone = (TextView) findViewById(R.id.activity_order_detail_tv_phone);
		tv_address = (TextView) findViewById(R.id.activity_order_detail_tv_address);
		tv_amount = (TextView) findViewById(R.id.activity_order_detail_tv_amount);
		tv_name_commission = (TextView) findViewById(R.id.activity_order_detail_tv_name_commission);
		tv_commission = (TextView) findViewById(R.id.activity_order_detail_tv_commission);
		// Any type other than "0" or "1" leaves the state row and the commission label as the
		// layout defines them.
		if (type.equals("0")) { // 普通的商品订单
			rl_order_state.setVisibility(View.VISIBLE);
			tv_name_commission.setText("商品佣金");
		} else if (type.equals("1")) { // 商品的退货订单
			rl_order_state.setVisibility(View.GONE);
			tv_name_commission.setText("退货金额");
		}
	}

	/**
	 * When the goods string cannot be parsed into a list and null comes back, the list stays empty
	 * and has no click handler.
	 */
	private void bindListViewData(final List<OrderDetailGoodInfo> goodInfos, String orderState) {
		if (goodInfos != null) {
			OrderDetailLVAdapter mOrderDetailLVAdapter = new OrderDetailLVAdapter(this, goodInfos, orderState);
			listView.setAdapter(mOrderDetailLVAdapter);
			// Called after setAdapter because it sizes the ListView from the adapter's rows.
			WebUtil.setListViewHeightBasedOnChildren(listView);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(OrderDetailActivity.this, GoodDetailActivity.class);
					// The clicked position indexes the same goodInfos list given to the adapter;
					// the shop id comes from stored preferences, not from the order.
					intent.putExtra(GoodDetailActivity.param_good_id, goodInfos.get(position).getGoodsid());
					intent.putExtra("shopid", SharePerferenceHelper.getShopId());
					startActivity(intent);
				}
			});
		}
	}

	// 流水控制
	private void showFlow(int type, int index) {
		// index is the step passed to FlowView; the callback supplies state + 1, so state 2 gives
		// index 3.
		if (type == 0) { // 普通的订单
			flowView.setTexts(new String[] { "已下单", "已付款", "已发货", "已签收" }, index, R.color.green);
			flowView.show();
		} else if (type == 1) { // 退货订单
			flowView.setTexts(new String[] { "申请退货", "审核通过", "寄回退货物品", "退款成功" }, index, R.color.green);
			flowView.show();
		}
	}

	public void copyOrderNumber(String text) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text); // 将内容放入粘贴管理器,在那别的地方长按选择"粘贴"即可
		Tools.toastShow("订单编号已复制到剪切板");
	}

	private void requestOrderDetailData(String orderno, String type) {
		Map<String, String> map = new HashMap<String, String>();
		// The token is always added, even when the stored value is empty.
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		map.put("type", type);
		if (type.equals("1"))
			map.put("goodid", goodid);
		String url = WebUtil.toUrl("order", WebUtil.SHELVE_MANAGE_MODULE,  map);
		// Only a success callback is passed here.
		WebUtil.sendRequest(url, successWebCallback);
	}

	IWebCallback successWebCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			// When the response is not a success, no view is updated.
			if (WebUtil.isSuccessCallback(jsonString)) {
				OrderDetailInfo mOrderDetailInfo = FastjsonTools.toJsonObj(jsonString,
						OrderDetailInfo.class);
				String orderState = mOrderDetailInfo.getOrderstate();
				String goods = mOrderDetailInfo.getGoods();
				// The goods field is itself a JSON string, parsed in a second pass into the list.
				List<OrderDetailGoodInfo> goodInfos = FastjsonTools.toJsonArray(goods, OrderDetailGoodInfo.class);
				bindListViewData(goodInfos, orderState);
				// 物流相关信息
				String state = mOrderDetailInfo.getState();
				shippingurl = mOrderDetailInfo.getShippingurl();
				if (!TextUtils.isEmpty(state)) {
					// A state of -1 hides the flow; any other value shows it at state + 1. A
					// non-numeric state or type would throw NumberFormatException. When state is
					// empty, the flow and logistics button keep their layout visibility.
					int state_1 = Integer.parseInt(state);
					if(state_1==-1){
						flowView.setVisibility(View.GONE);
					}else{
						flowView.setVisibility(View.VISIBLE);
						showFlow(Integer.parseInt(type), state_1+1);		
					}
					if (!TextUtils.isEmpty(shippingurl))
						btn_logistics.setVisibility(View.VISIBLE);
					else
						btn_logistics.setVisibility(View.GONE);
				}
				tv_number.setText(mOrderDetailInfo.getOrderno());
				tv_time.setText(mOrderDetailInfo.getCreatedate());
				tv_paytype.setText(mOrderDetailInfo.getPaytype());
				tv_paystate.setText(orderState);
				String nickname = mOrderDetailInfo.getBuyernickname();
				if (!TextUtils.isEmpty(nickname))
					tv_nickname.setText(nickname);
				String phone = mOrderDetailInfo.getBuyerphone();
				// An empty phone shows "无", while an empty nickname or address keeps whatever the
				// layout holds.
				if (!TextUtils.isEmpty(phone))
					tv_phone.setText(mOrderDetailInfo.getBuyerphone());
				else
					tv_phone.setText("无");
				String address = mOrderDetailInfo.getAddress();
				if (!TextUtils.isEmpty(address))
					tv_address.setText(address);
				String price = mOrderDetailInfo.getGoodsprice();
				if (!TextUtils.isEmpty(price)) {
					// For example, "12.5" is shown as ￥ followed by the value formatted to two
					// decimals by Tools.toDecimalDigit.
					double priceValue = Double.valueOf(price);
					tv_amount.setText("￥" + Tools.toDecimalDigit(2, priceValue));
				}
				// The row label was set in initView: normal orders show income here, and returns
				// show refundamount. refundamount is a number, so for returns it is always
				// written, even when it is zero.
				if (type.equals("0")) { // 普通订单
					String income = mOrderDetailInfo.getIncome();
					if (!TextUtils.isEmpty(income)) {
						double income_long = Double.valueOf(income);
						tv_commission.setText("￥" + Tools.toDecimalDigit(2, income_long));
					}
				} else if (type.equals("1")) { // 退货订单
					double refundAmount = mOrderDetailInfo.getRefundamount();
					tv_commission.setText("￥" + Tools.toDecimalDigit(2, refundAmount));
				}
			}
		}
	};
}
