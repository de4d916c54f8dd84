/*
 * Shows the details of a refund or return order and, for an approved return, lets the user choose
 * a courier and enter a tracking number to submit. onCreate reads the order number, refund type
 * and goods id from the Intent, builds the views and calls requestOrderDetailData;
 * successWebCallback then fills the goods list, amounts and progress flow, and sets the state_1
 * field from the server's state. The click handlers, clickBtnRight and onActivityResult read
 * state_1, so the logistics rows only respond once a response with state 1 has arrived. A
 * successful submitLogisticsInfo requests the detail again, which redraws the screen from the new
 * state.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.OrderDetailOfNoRefundLVAdapter;
import com.mileza.fragment.FlowView;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.GoodsinfoItemOfOrderDetail;
import com.mileza.module.GoodsinfoOfOrderDetail;
import com.mileza.module.OrderDetailForMine;
import com.mileza.module.RefundInfoOfOrderDetail;
import com.mileza.utils.FastjsonTools;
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

/**
 * 订单详情（退款订单）
 */
public class OrderDetailOfRefundActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private FlowView flowView;
	
	private LinearLayout ll_logistics_info;
	private TextView tv_name_address;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_info;
	private TextView tv_edite_logistics;// “填写物流信息”   “物流信息”
	private TextView tv_logistics;
	private TextView et_logistics_num;
	private RelativeLayout rl_logistics;
	private RelativeLayout rl_logistics_num;
	
	private RelativeLayout rl_order_state;
	private TextView tv_number;
	private TextView tv_time;
	private TextView tv_paytype;
	private TextView tv_paystate;
	private ListView listView;
	private TextView tv_amount;
	private TextView tv_num;// 退货数量
	private TextView tv_share_coupon;// 红包折扣
	private TextView tv_refunpay;// 退款金额
	
	private RelativeLayout rl_opration;// 本布局包裹着btn_left和btn_right
	private Button btn_left;
	private Button btn_right;
	
	/**
	 * Order number, refund type and goods id come from the Intent in onCreate and are sent again
	 * on every detail request and on the logistics submit.
	 */
	private String orderno;
	private String refundtype;
	private String goodid;
	private String shippingurl;
	/**
	 * The five names become the button labels of the courier dialog, in the same order as btn_1 to
	 * btn_5.
	 */
	private String[] logisticsNames = { "申通快递", "中通快递", "圆通快递", "韵达快递", "顺丰快递" };
	private String[] logisticsIds = { "28", "44", "40", "41", "29" };
	
	/**
	 * Server order state parsed in successWebCallback; it stays 0 until the first successful
	 * response, so the logistics rows and the right button do nothing before then.
	 */
	private int state_1;// 订单状态1
	/**
	 * Flattened rows for the list adapter, reused across refreshes and cleared at the start of
	 * each response.
	 */
	private List<GoodsinfoItemOfOrderDetail> list = new ArrayList<GoodsinfoItemOfOrderDetail>();
	
	private PopupDialogFromDown popupDialogFromDown;
	
	/**
	 * Request code used when opening the tracking-number editor; onActivityResult accepts a result
	 * only under this code.
	 */
	public static final int REQUEST_CODE_11 = 0x11;  //  点击编辑按钮进入填写物流单号 返回时request_code
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_refund);
		Intent intent = getIntent();
		orderno = intent.getStringExtra("order_no");
		// "0" means refund only and "1" means return of goods; the value is later parsed as an int
		// for showFlow and compared as a string for the layout branches.
		refundtype = intent.getStringExtra("refundtype");// 0  退款   1  退货
		
		goodid = intent.getStringExtra("good_id");
		initView();
		// The views must exist before the request, because the callback writes straight into them.
		requestOrderDetailData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so that the analytics library records this screen's
		// session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.order_detail_refund_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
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
		
		flowView = (FlowView) findViewById(R.id.order_detail_refund_flowview);
		
		ll_logistics_info = (LinearLayout) findViewById(R.id.view_logistics_info_ll_logistics_info);
		tv_name_address = (TextView) findViewById(R.id.view_logistics_info_tv_name_address);
		tv_address = (TextView) findViewById(R.id.view_logistics_info_tv_address);
		tv_info = (TextView) findViewById(R.id.view_logistics_info_tv_info);
		tv_phone = (TextView) findViewById(R.id.view_logistics_info_tv_phone);
		tv_edite_logistics = (TextView) findViewById(R.id.view_logistics_info_tv_edite_logistics);
		tv_logistics = (TextView) findViewById(R.id.view_logistics_info_tv_logistics);
		rl_logistics = (RelativeLayout) findViewById(R.id.view_logistics_info_rl_logistics);
		et_logistics_num = (TextView) findViewById(R.id.view_logistics_info_et_logistics_num);
		rl_logistics_num = (RelativeLayout) findViewById(R.id.view_logistics_info_rl_logistics_num);
		rl_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a courier is allowed only in state 1, the approved return that is
				// waiting for shipping details.
				if (state_1 == 1) {
					showLogisticsDialog();
				}
			}
		});
		rl_logistics_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state_1 == 1) {
					// The current tracking number is passed in as "logisticsnum"; the edited value
					// comes back in onActivityResult.
					Intent intent = new Intent(OrderDetailOfRefundActivity.this, EditeLogisticsNumActivity.class);
					intent.putExtra("logisticsnum", et_logistics_num.getText().toString().trim());
					startActivityForResult(intent, REQUEST_CODE_11);
				}
			}
		});

// 以上为flowView 物流信息布局等
		rl_order_state = (RelativeLayout) findViewById(R.id.order_detail_no_refund_rl_order_state);
		tv_number = (TextView) findViewById(R.id.order_detail_no_refund_tv_number);
		tv_time = (TextView) findViewById(R.id.order_detail_no_refund_tv_time);
		tv_paytype = (TextView) findViewById(R.id.order_detail_no_refund_tv_paytype);
		tv_paystate = (TextView) findViewById(R.id.order_detail_no_refund_tv_paystate);
		// The general order-state block is never shown on this screen, although its text views are
		// still filled from the response.
		rl_order_state.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.order_detail_refund_lv);
		tv_amount = (TextView) findViewById(R.id.order_detail_refund_tv_amount);
		tv_num = (TextView) findViewById(R.id.order_detail_refund_tv_num);
		
		tv_share_coupon = (TextView) findViewById(R.id.order_detail_refund_tv_share_coupon);
		tv_refunpay = (TextView) findViewById(R.id.order_detail_refund_tv_refunpay);
		rl_opration = (RelativeLayout) findViewById(R.id.order_detail_refund_rl_opration);
		btn_left = (Button) findViewById(R.id.order_detail_refund_btn_left);
		btn_right = (Button) findViewById(R.id.order_detail_refund_btn_right);

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickBtnRight();
			}
		});
		
	}
	
	/**
	 * Only state 1 has an action; in every other state the button does nothing.
	 */
	private void clickBtnRight() {
		switch (state_1) {
		case 1:
			// 提交物流信息
			String logisticescompany = tv_logistics.getText().toString().trim();
			String logisticesorder = et_logistics_num.getText().toString().trim();
			// If the courier or the tracking number is empty, nothing is sent and no message is
			// shown.
			if (!TextUtils.isEmpty(logisticescompany) && !TextUtils.isEmpty(logisticesorder)) {
				submitLogisticsInfo(orderno, goodid, logisticescompany, logisticesorder);
			}
			break;
		}
	}
	
	/**
	 * index marks the current step; the caller passes state + 1, so state 0 highlights the first
	 * step. A refundtype other than 0 or 1 leaves the flow empty.
	 */
	private void showFlow(int refundtype,int index){// 0 退款 1 退货
		// Resetting first keeps a refresh from stacking a second set of steps on the ones already
		// shown.
		if (flowView.isShowing()) {
			flowView.reset();
		}
		if(refundtype == 0){
			flowView.setTexts(new String[] { "申请退款", "审核通过", "退款成功" }, index, R.color.green);
			flowView.show();
		}else if(refundtype == 1){
			flowView.setTexts(new String[] { "申请退货", "审核通过", "寄回退货物品", "退款成功" }, index, R.color.green);
			flowView.show();
		}
	}

// 网络请求成功回调 显示订单详情
	private IWebCallback successWebCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
			// Anything other than a success response only hides the loading dialog and leaves the
			// screen unchanged.
			if (WebUtil.isSuccessCallback(jsonString)) {
				OrderDetailForMine mOrderDetailForMine = FastjsonTools.toJsonObj(jsonString, OrderDetailForMine.class);
				String goods = mOrderDetailForMine.getGoods();
				
				// The goods field is a JSON string grouped by shop; each group holds its own JSON
				// array in typegoods.
				List<GoodsinfoOfOrderDetail> goodsinfoOfOrderDetails = FastjsonTools.toJsonArray(goods, GoodsinfoOfOrderDetail.class);
				list.clear();
				if(!goodsinfoOfOrderDetails.isEmpty()){
					int size = goodsinfoOfOrderDetails.size();
					// Each shop adds one header row (group true) and then its items (group false)
					// with the shop's from and shopid copied in. Example: two shops with 3 and 1
					// items give 2 + 4 = 6 rows.
					for (int i = 0; i < size; i++) {
						String from = goodsinfoOfOrderDetails.get(i).getFrom();
						String shopid = goodsinfoOfOrderDetails.get(i).getShopid();
						String typegoods = goodsinfoOfOrderDetails.get(i).getTypegoods();
						GoodsinfoItemOfOrderDetail goodsinfoItem = new GoodsinfoItemOfOrderDetail();
						goodsinfoItem.setGroup(true);
						goodsinfoItem.setFrom(from);
						list.add(goodsinfoItem);
						List<GoodsinfoItemOfOrderDetail> goodsinfoItemOfOrderDetails = FastjsonTools.toJsonArray(typegoods, GoodsinfoItemOfOrderDetail.class);
						for (GoodsinfoItemOfOrderDetail item : goodsinfoItemOfOrderDetails) {
							item.setGroup(false);
							item.setFrom(from);
							item.setShopid(shopid);
						}
						list.addAll(goodsinfoItemOfOrderDetails);
					}
					// The adapter is rebuilt only when at least one shop came back.
					bindListViewData(list);
				}
				
				String sUrl = mOrderDetailForMine.getShippingurl();// 快递详情url 相对路径时补全前缀
				// Relative courier links get a single leading slash removed and a fixed base
				// prefix added, so "/track?id=5" becomes the prefix plus "track?id=5". Any value
				// already containing "http" is used unchanged.
				if(!sUrl.contains("http") && !sUrl.contains("https")){
					if(sUrl.startsWith("/")){
						sUrl = sUrl.substring(1);
					}
					shippingurl = "http://wapapp.shop.example/" + sUrl;
				}else{
					shippingurl = sUrl;
				}
				tv_number.setText(mOrderDetailForMine.getOrderno());
				tv_time.setText(mOrderDetailForMine.getCreatedate());
				tv_paytype.setText(mOrderDetailForMine.getPaytype());
				tv_paystate.setText(mOrderDetailForMine.getOrderstate());

				String refundinfo = mOrderDetailForMine.getRefundinfo();
				// The refund details come as a nested JSON string and are parsed separately. They
				// supply the return address, phone, amounts and any tracking data already saved.
				RefundInfoOfOrderDetail mRefundInfoOfOrderDetail = FastjsonTools.toJsonObj(refundinfo, RefundInfoOfOrderDetail.class);
				tv_address.setText(mRefundInfoOfOrderDetail.getRefundaddress());
				tv_phone.setText("电话:" + mRefundInfoOfOrderDetail.getRefundphone());
				String logisticscompany = mRefundInfoOfOrderDetail.getLogisticscompany();
				String logisticsorder = mRefundInfoOfOrderDetail.getLogisticsorder();
				tv_amount.setText("￥" + mRefundInfoOfOrderDetail.getGoodsprice());
				tv_num.setText(mRefundInfoOfOrderDetail.getRefundcount());
				tv_share_coupon.setText("-￥" + mRefundInfoOfOrderDetail.getSharecoupon());
				tv_refunpay.setText("￥" + mRefundInfoOfOrderDetail.getRefundsprice());
				
				String state = mOrderDetailForMine.getState();
				if (!TextUtils.isEmpty(state)) {
// 状态state进行对flowView显示及是否显示物流布局ll_logistics_info的控制	
					state_1 = Integer.parseInt(state);
					if (state_1 == -1) {
						flowView.setVisibility(View.GONE);
					} else {
						flowView.setVisibility(View.VISIBLE);
						// Example: state 1 on a return gives index 2, which highlights "审核通过"
						// among the four return steps.
						showFlow(Integer.parseInt(refundtype), state_1 + 1);
					}
					
					// Hidden by default; only the state-1 return branch below shows the action
					// area.
					rl_opration.setVisibility(View.GONE);
					// Returns show the address and logistics block from approval onward (state 0
					// hides it), because the goods must be posted back.
					if (refundtype.equals("1")) {// 退货订单
						if (state_1 == 0) {
							ll_logistics_info.setVisibility(View.GONE);
						} else {
							ll_logistics_info.setVisibility(View.VISIBLE);
						}
						
						if (state_1 == 1) {// 审核通过
							tv_info.setText("审核已通过，请将你的退货寄回到:");
							rl_opration.setVisibility(View.VISIBLE);
							btn_left.setVisibility(View.GONE);
							btn_right.setVisibility(View.VISIBLE);
							
							// Both values must be present to count as submitted. Once submitted,
							// the fields are filled, the button is disabled and both rows stop
							// responding to clicks, so the data cannot be changed.
							if (TextUtils.isEmpty(logisticscompany) || TextUtils.isEmpty(logisticsorder)) {// 物流公司或单号为空 则说明没有填写物流信息
								btn_right.setText("提交物流信息");
								tv_edite_logistics.setText("请填写快递信息");
							} else {
								tv_edite_logistics.setText("快递信息");
								tv_logistics.setText(logisticscompany);
								et_logistics_num.setText(logisticsorder);
								btn_right.setText("已提交物流信息");
								btn_right.setEnabled(false);
								rl_logistics.setClickable(false);
								rl_logistics_num.setClickable(false);
							}
						} else {
							tv_edite_logistics.setText("快递信息");
							rl_opration.setVisibility(View.GONE);// 从审核通过到退款成功时 隐藏
							if (state_1 == 2) {// 货品已收到
								tv_info.setText("货品已收到，退款金额将在7个工作日内原路退回到您的账户:");
								tv_logistics.setText(logisticscompany);
								et_logistics_num.setText(logisticsorder);
							} else if (state_1 == 3) {
								tv_info.setText("退货地址:");
								tv_logistics.setText(logisticscompany);
								et_logistics_num.setText(logisticsorder);
							} 
						}
					} else if (refundtype.equals("0")) {// 退款订单
						// Refund-only orders have nothing to post back, so in state 1 the block is
						// reused as a single notice line with its other rows hidden.
						if (state_1 == 0 || state_1 == 2) {
							ll_logistics_info.setVisibility(View.GONE);
						} else if (state_1 == 1) {
							ll_logistics_info.setVisibility(View.VISIBLE);
							tv_edite_logistics.setVisibility(View.GONE);
							rl_logistics.setVisibility(View.GONE);
							rl_logistics_num.setVisibility(View.GONE);
							tv_address.setVisibility(View.GONE);
							tv_info.setVisibility(View.GONE);
							tv_phone.setVisibility(View.GONE);
							tv_name_address.setText("审核已通过，退款金额将在7个工作日内原路退回到您的账户");
						}
					}
				}
			}
		}
	};
	
	/**
	 * The adapter gets the order number along with the rows. Sizing the ListView from its children
	 * must run after setAdapter, because it measures the rows the adapter supplies.
	 */
	private void bindListViewData(List<GoodsinfoItemOfOrderDetail> goodInfos) {
		if (goodInfos != null) {
			OrderDetailOfNoRefundLVAdapter adapter = new OrderDetailOfNoRefundLVAdapter(this, goodInfos, orderno);
			listView.setAdapter(adapter);
			WebUtil.setListViewHeightBasedOnChildren(listView);
		}
	}

	private void showLogisticsDialog() {
		// The dialog and its listeners are built once on first use and reused on later clicks.
		if (popupDialogFromDown == null) {
			popupDialogFromDown = new PopupDialogFromDown(OrderDetailOfRefundActivity.this, R.layout.dialog_select_logistics);
			final Button btn_1 = (Button) popupDialogFromDown.findViewById(R.id.btn_1);
			final Button btn_2 = (Button) popupDialogFromDown.findViewById(R.id.btn_2);
			final Button btn_3 = (Button) popupDialogFromDown.findViewById(R.id.btn_3);
			final Button btn_4 = (Button) popupDialogFromDown.findViewById(R.id.btn_4);
			final Button btn_5 = (Button) popupDialogFromDown.findViewById(R.id.btn_5);
			Button btn_cancel = (Button) popupDialogFromDown.findViewById(R.id.btn_cancel);
			btn_1.setText(logisticsNames[0]);
			btn_2.setText(logisticsNames[1]);
			btn_3.setText(logisticsNames[2]);
			btn_4.setText(logisticsNames[3]);
			btn_5.setText(logisticsNames[4]);
			btn_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen name goes into tv_logistics, and clickBtnRight later submits it
					// as the courier company.
					tv_logistics.setText(btn_1.getText().toString());
// 物流信息设置完之后隐藏dialog	
					popupDialogFromDown.dismiss();
				}
			});
			btn_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_logistics.setText(btn_2.getText().toString());
					popupDialogFromDown.dismiss();
				}
			});
			btn_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_logistics.setText(btn_3.getText().toString());
					popupDialogFromDown.dismiss();
				}
			});
			btn_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_logistics.setText(btn_4.getText().toString());
					popupDialogFromDown.dismiss();
				}
			});
			btn_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_logistics.setText(btn_5.getText().toString());
					popupDialogFromDown.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupDialogFromDown.dismiss();
				}
			});
		}

		// Guards against a second show call while the dialog is already open.
		if (!popupDialogFromDown.isShowing()) {
			popupDialogFromDown.show();
		}
	}
	
// 填写物流信息后 点击完成提交 重新刷新数据
	private void submitLogisticsInfo(String orderNumber, String goodid, String logisticescompany, String logisticesorder) {
		// The token, order number and goods id go in the URL query; the courier and tracking
		// number go in the POST body.
		LoadingDialog.showLoadingDialog(OrderDetailOfRefundActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderNumber);// 订单号
		map.put("goodid", goodid);// 商品ID
		String url = WebUtil.toUrl("uploadlogisticesinfo", WebUtil.MESSAGE_BOX_MODULE, map);

		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("logisticescompany", logisticescompany);// 快递公司
		postParams.put("logisticesorder", logisticesorder);// 物流单号
		WebUtil.sendRequestForPost(url, null, postParams, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					// On success the button is locked at once, then the detail is requested again
					// so the layout follows the server's updated data.
					if (bool) {
						btn_right.setText("已提交物流信息");
						btn_right.setEnabled(false);
						requestOrderDetailData();
					} else {
						// On failure the server's message is shown as a toast and the fields stay
						// editable for another try.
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
	
// 订单详情
	private void requestOrderDetailData() {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		// Type "1" is sent with every detail request from this screen, together with the goods id,
		// so the server knows which refund item to return.
		map.put("type", "1");
		map.put("goodid", goodid);
		String url = WebUtil.toUrl("orderdetail", WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, successWebCallback, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the current tracking number unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_11:
				// The edited number is read under the key "logistics_num" and shown in the field
				// that clickBtnRight submits.
				String logistics_num = data.getStringExtra("logistics_num");
				et_logistics_num.setText(logistics_num);
			}
		}
	}
}
