/*
 * Shows one order's details and runs the actions its status allows: cancel, pay, confirm receipt,
 * view shipping, or buy again. requestOrderDetailData fetches the order, and successWebCallback
 * fills the views and sets state_1; the two bottom buttons dispatch on that value, so their labels
 * and handlers must stay in step. Cancel and confirm each go through a dialog, then a server
 * request, and on success reopen this page and finish. A reload runs on creation, on resume after
 * a browser payment, on a payment-result broadcast and on some activity results. The goBack path
 * sets the result that tells the caller whether to refresh its list.
 */
package com.mileza.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.OrderDetailOfNoRefundLVAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.FlowView;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.GoodsinfoItemOfOrderDetail;
import com.mileza.module.GoodsinfoOfOrderDetail;
import com.mileza.module.InfoOfOrderDetail;
import com.mileza.module.OrderDetailForMine;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.wxpay.PingPayUtil;
import com.mileza.wxpay.WXPayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailOfNoRefundActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private FlowView flowView;
	private TextView tv_number;
	private TextView tv_time;
	private TextView tv_paytype;
	private TextView tv_paystate;
	
	private ListView listView;
	
	private TextView tv_consignee;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_amount;
	private TextView tv_freight;
	private TextView tv_coupon;
	private TextView tv_payment;
	
	private RelativeLayout rl_opration;
	private Button btn_left;
	private Button btn_right;
	/**
	 * Order number from the "order_no" extra; it is sent with every request and passed on to
	 * reopened pages.
	 */
	private String orderno;
	/**
	 * Built by successWebCallback from the server value; scanLogisticsInfoForOrder transforms it
	 * again before opening it.
	 */
	private String shippingurl;
	private int state_1; //-1:取消，0:未付款，1:已支付，2:待收貨 ，3:已完成
	/**
	 * Payment descriptor from the "pay_url" extra; immediatePay reads its form to pick a payment
	 * route.
	 */
	private String payurl;
	/**
	 * Set when payment or the refund flow may have changed the order; goBack then returns
	 * RESULT_OK with "isrefresh" so the caller reloads.
	 */
	private boolean isRefreshPre = false;
	/**
	 * Set once the payment URL goes to an external browser, so each later onResume reloads the
	 * order.
	 */
	private boolean isRefreshBrowser = false;
	/** 要求回调到更前一个画面的请求码 */
	public static final int REQUEST_CODE_1 = 17;
	/**
	 * Request code for the OrderIntoWebActivity payment page; onActivityResult checks its
	 * "isrefreshpre" extra.
	 */
	public static final int REQUEST_CODE_2 = 18;
	/** 是否显示底部操作按钮栏 */
	private boolean isShowBellow = true;
	
	/**
	 * Flattened adapter rows: each shop is a header row followed by its goods rows.
	 * onActivityResult also reads its size.
	 */
	private List<GoodsinfoItemOfOrderDetail> list = new ArrayList<GoodsinfoItemOfOrderDetail>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_no_refund);
		Intent intent = getIntent();
		orderno = intent.getStringExtra("order_no");
		payurl = intent.getStringExtra("pay_url");
		isShowBellow = intent.getBooleanExtra("is_showbellow", true);
		// The receiver is registered before the first request, so a payment broadcast that arrives
		// while loading still triggers a reload.
		registerReceiver();
		initView();
		requestOrderDetailData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the external-browser payment path sets this flag, because that payment ends outside
		// the app and returns here only through onResume.
		if(isRefreshBrowser){
			requestOrderDetailData();
		}
		 MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		// 标题栏
		titleBar = (NewTitleBar) findViewById(R.id.order_detail_no_refund_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("订单详情", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		flowView = (FlowView) findViewById(R.id.order_detail_no_refund_flowview);
		tv_number = (TextView) findViewById(R.id.order_detail_no_refund_tv_number);
		tv_time = (TextView) findViewById(R.id.order_detail_no_refund_tv_time);
		tv_paytype = (TextView) findViewById(R.id.order_detail_no_refund_tv_paytype);
		tv_paystate = (TextView) findViewById(R.id.order_detail_no_refund_tv_paystate);
		
		listView = (ListView) findViewById(R.id.order_detail_no_refund_lv);
		
		tv_consignee = (TextView) findViewById(R.id.order_detail_no_refund_tv_consignee);
		tv_phone = (TextView) findViewById(R.id.order_detail_no_refund_tv_phone);
		tv_address = (TextView) findViewById(R.id.order_detail_no_refund_tv_address);
		tv_amount = (TextView) findViewById(R.id.order_detail_no_refund_tv_amount);
		tv_freight = (TextView) findViewById(R.id.order_detail_no_refund_tv_freight);
		tv_coupon = (TextView) findViewById(R.id.order_detail_no_refund_tv_coupon);
		tv_payment = (TextView) findViewById(R.id.order_detail_no_refund_tv_payment);
		
		rl_opration = (RelativeLayout) findViewById(R.id.order_detail_no_refund_rl_opration);
		btn_left = (Button) findViewById(R.id.order_detail_no_refund_btn_left);
		btn_right = (Button) findViewById(R.id.order_detail_no_refund_btn_right);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBtnLeft();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBtnRight();
			}
		});
	}

	/**
	 * 点击左按钮
	 */
	private void clickBtnLeft() {
		// Left button actions by state_1: 0 cancels and 2 or 3 open logistics. Any other value
		// does nothing, which matches state -1 hiding this button.
		switch (state_1) {
		case 0:
			showCancleOrderDialog();
			break;

		case 2:
			scanLogisticsInfoForOrder();
			break;
			
		case 3:
			scanLogisticsInfoForOrder();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击右按钮
	 */
	private void clickBtnRight() {
		// Right button actions by state_1: -1 and 3 buy again, 0 pays and 2 confirms receipt.
		// State 1 never reaches here because its whole button bar is hidden.
		switch (state_1) {
		case -1:
			buyAgainForOrder(orderno);
			break;
			
		case 0:
			immediatePay();
			break;

		case 2:
			showConfirmReceiptDialog();
			break;
			
		case 3:
			buyAgainForOrder(orderno);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 设置底部按钮栏文本
	 * @param strLeft 左文本
	 * @param strRight 右文本
	 */
	private void setBelowButton(String strLeft, String strRight) {
		btn_left.setText(strLeft);
		btn_right.setText(strRight);
	}
	
	/**
	 * 显示订单状态
	 * @param index 最右边选中项
	 */
	private void showFlow(int index) {
		// This runs on every reload, so a flow that is already showing is reset before new texts
		// are set.
		if(flowView.isShowing()) {
			flowView.reset();
		}
		flowView.setTexts(new String[] {"已下单","已付款","已发货","已签收"}, index, R.color.green);
		flowView.show();
	}
	
	/**
	 * 绑定ListView数据
	 * @param goodInfos 数据
	 */
	private void bindListViewData(List<GoodsinfoItemOfOrderDetail> goodInfos) {
		// A null list leaves the current adapter in place. Otherwise a new adapter is bound each
		// time, and the height helper is called after setAdapter so it sees the new rows.
		if(goodInfos!=null) {
			OrderDetailOfNoRefundLVAdapter adapter = new OrderDetailOfNoRefundLVAdapter(OrderDetailOfNoRefundActivity.this, goodInfos, orderno);
			listView.setAdapter(adapter);
		    WebUtil.setListViewHeightBasedOnChildren(listView);
		}
	}
	
	/**
	 * 显示取消订单提示框
	 */
	private void showCancleOrderDialog() {
		// Disabled while the dialog is open to block a second tap. The dialog's cancel button,
		// cancelling the dialog, or either request callback enables it again.
		btn_left.setClickable(false);
		
		final Dialog dialog = new Dialog(OrderDetailOfNoRefundActivity.this);
		dialog.setContentView(R.layout.view_no_title_dialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_message = (TextView) dialog.findViewById(R.id.view_no_title_dialog_tv_message);
		// These locals shadow the activity's buttons, so the handlers below reach the page's
		// button through OrderDetailOfNoRefundActivity.this.
		Button btn_left = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_left);
		Button btn_right = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_right);
		
		tv_message.setText("如果您现在取消订单，宝贝可能会被抢光，确认要取消订单吗？");
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				OrderDetailOfNoRefundActivity.this.btn_left.setClickable(true);
				dialog.dismiss();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The page's left button is not re-enabled here; it stays disabled until one of
				// cancleOrder's callbacks runs.
				cancleOrder(orderno);
				dialog.dismiss();
			}
		});
		// Back or an outside touch cancels the dialog without either button, so the page button
		// must be re-enabled here too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface d) {
				OrderDetailOfNoRefundActivity.this.btn_left.setClickable(true);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示确认收货提示框
	 */
	private void showConfirmReceiptDialog() {
		// Same guard as the cancel dialog, on the right button. Confirming leaves it disabled
		// until confirmReceiptForOrder's callbacks re-enable it.
		btn_right.setClickable(false);
		final Dialog dialog = new Dialog(OrderDetailOfNoRefundActivity.this);
		dialog.setContentView(R.layout.view_no_title_dialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_message = (TextView) dialog.findViewById(R.id.view_no_title_dialog_tv_message);
		Button btn_left = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_left);
		Button btn_right = (Button) dialog.findViewById(R.id.view_no_title_dialog_btn_right);
		
		tv_message.setText("请确定是否已收到商品");
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				OrderDetailOfNoRefundActivity.this.btn_right.setClickable(true);
				dialog.dismiss();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmReceiptForOrder(orderno);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface d) {
				OrderDetailOfNoRefundActivity.this.btn_right.setClickable(true);
			}
		});
		dialog.show();
	}
	
	/**
	 * 取消订单操作，请求服务器
	 * @param orderno 订单号
	 */
	private void cancleOrder(String orderno) {
		LoadingDialog.showLoadingDialog(OrderDetailOfNoRefundActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		String url = WebUtil.toUrl("ordercancel", WebUtil.MESSAGE_BOX_MODULE,
				map);
		WebUtil.sendRequest(url, null, 
				new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				// The button is re-enabled and the loader hidden before parsing, so a
				// JSONException still leaves the page usable.
				btn_left.setClickable(true);
				LoadingDialog.hideLoadingDialog();
	
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					if(bool) {
						Tools.toastShow("取消成功");
						// On success a fresh instance of this page is started for the same order
						// to show its new state. This one then returns "isrefresh" and finishes,
						// so the caller reloads and this stale page is removed.
						Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, OrderDetailOfNoRefundActivity.class);
						intent.putExtra("order_no", OrderDetailOfNoRefundActivity.this.orderno);
						OrderDetailOfNoRefundActivity.this.startActivity(intent);
						Intent intent_result = new Intent();
						intent_result.putExtra("isrefresh", true);
						setResult(RESULT_OK, intent_result);
						finish();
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
				// The second callback only restores the button and hides the loader; nothing is
				// shown to the user.
				btn_left.setClickable(true);
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 再次购买订单操作，请求服务器
	 * @param orderno 订单号
	 */
	private void buyAgainForOrder(String orderno) {
		// Disabled here rather than in a dialog because buying again starts at once; both
		// callbacks enable it again.
		btn_right.setClickable(false);
		LoadingDialog.showLoadingDialog(OrderDetailOfNoRefundActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		String url = WebUtil.toUrl("ordertobuy", WebUtil.MESSAGE_BOX_MODULE,
				map);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				btn_right.setClickable(true);
				LoadingDialog.hideLoadingDialog();
	
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					if(bool) {
						Tools.toastShow("购买成功");
						// This page finishes and then GouwucheActivity starts, so Back from that
						// page skips this order detail.
						finish();
						Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, GouwucheActivity.class); 
						startActivity(intent);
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
				btn_right.setClickable(true);
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 查看物流信息
	 */
	private void scanLogisticsInfoForOrder() {
		Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, StaticWebpageActivity.class);
		// The result is stored back into the field, so the next click transforms the already
		// transformed value.
		shippingurl = WebUtil.toUrlForFirstPage(shippingurl);
		intent.putExtra("url", shippingurl);
		startActivity(intent);
	}
	
	/**
	 * 立即支付
	 */
	private void immediatePay() {
		String tag = "WxPay|:";      //微信支付
		String tag1 = "PingPay";     //Ping++支付
		// A value containing "WxPay|:" is split on "|:"; for "WxPay|:N1" the parts are "WxPay" and
		// "N1", and str[1] is the order number passed on.
		if (payurl.contains(tag)) {
			String[] str = payurl.split("\\|:");
			String orderno = str[1];
			WXPayUtil.getPrePayInfo(OrderDetailOfNoRefundActivity.this, orderno, "NO");
		} else if (payurl.contains(tag1)) {
			// The PingPay form needs at least four "|:" parts, for example "PingPay|:N1|:T|:F"
			// gives order number N1, pay type T and split flag F. Fewer parts throw
			// ArrayIndexOutOfBoundsException.
			String[] str = payurl.split("\\|:");
			String orderno = str[1];
			String paytype = str[2];
			String issplitSingle = str[3];
			PingPayUtil.requestCharge(OrderDetailOfNoRefundActivity.this, orderno, paytype, issplitSingle);
		} else if (payurl.contains("shop.example") && payurl.contains("&openmode=browser")) {
			isRefreshBrowser = true;
			Intent intent = new Intent(); 
			intent.setAction("android.intent.action.VIEW");
			// The marker is stripped before the URL is opened. The token is added only if none is
			// present and isShopHost accepts the host, so a URL that merely contains the shop text
			// somewhere else does not get it.
			payurl = payurl.replace("&openmode=browser", "");
			if(!payurl.contains("&token=") && isShopHost(payurl)) {
				payurl = payurl + "&token=" + SharePerferenceHelper.getToken();
			}
			Uri content_url = Uri.parse(payurl);
			intent.setData(content_url);
			// FLAG_ACTIVITY_NEW_TASK is needed because the browser is started from the application
			// context rather than from this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			CustomApplication.Instance.startActivity(intent);
		} else {
			// Any other value is treated as a web page. isRefreshPre makes Back refresh the
			// caller, and the REQUEST_CODE_2 result may reload this page.
			isRefreshPre = true;
			Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, OrderIntoWebActivity.class);  
			intent.putExtra("url", payurl);
			intent.putExtra("isrefresh_pre", true);
			startActivityForResult(intent, REQUEST_CODE_2);
		}
	}
	
	/**
	 * 判断URL是否指向本商城域名
	 */
	private static boolean isShopHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// Relative or malformed URLs have no scheme or host and are rejected.
		if (scheme == null || host == null) {
			return false;
		}
		// Locale.ROOT keeps lowercasing stable under locales with special casing rules, such as
		// Turkish dotted and dotless i.
		scheme = scheme.toLowerCase(Locale.ROOT);
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		// An exact match or a dot-prefixed suffix is accepted, so a subdomain passes. A host that
		// only begins with the domain text followed by more labels, or that ends with it without a
		// dot, fails.
		return host.equals("shop.example") || host.endsWith(".shop.example");
	}
	
	/**
	 * 确认收货操作，请求服务器
	 * @param orderno 订单号
	 */
	private void confirmReceiptForOrder(String orderno) {
		LoadingDialog.showLoadingDialog(OrderDetailOfNoRefundActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		String url = WebUtil.toUrl("orderconfirm", WebUtil.MESSAGE_BOX_MODULE,
				map);
		WebUtil.sendRequest(url, null, 
				new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				// As in cancleOrder, the button is restored before parsing. On success the same
				// reopen, return "isrefresh" and finish sequence follows.
				btn_right.setClickable(true);
				LoadingDialog.hideLoadingDialog();
	
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean bool = jsonObject.getBoolean("success");
					if(bool) {
						Tools.toastShow("确认成功");
						Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, OrderDetailOfNoRefundActivity.class);
						intent.putExtra("order_no", OrderDetailOfNoRefundActivity.this.orderno);
						OrderDetailOfNoRefundActivity.this.startActivity(intent);
						Intent intent_result = new Intent();
						intent_result.putExtra("isrefresh", true);
						setResult(RESULT_OK, intent_result);
						finish();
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
				btn_right.setClickable(true);
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 从服务器取订单详情信息
	 */
	private void requestOrderDetailData() {
		LoadingDialog.showLoadingDialog(OrderDetailOfNoRefundActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("orderno", orderno);
		// Every reload, including the one from onResume and the payment broadcast, goes through
		// here with the same parameters.
		map.put("type", "0");
		String url = WebUtil.toUrl("orderdetail", WebUtil.MESSAGE_BOX_MODULE,
				map);
		// Success is handled by the shared successWebCallback field; the other callback only hides
		// the loader.
		WebUtil.sendRequest(url, null, successWebCallback, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * An instance field, so it exists before onCreate calls requestOrderDetailData. It does
	 * nothing when WebUtil.isSuccessCallback rejects the response.
	 */
	IWebCallback successWebCallback = new IWebCallback() {
		
		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
			if(WebUtil.isSuccessCallback(jsonString)) {
				OrderDetailForMine mOrderDetailForMine = FastjsonTools.toJsonObj(jsonString, OrderDetailForMine.class);
				String goods = mOrderDetailForMine.getGoods();
				
				List<GoodsinfoOfOrderDetail> goodsinfoOfOrderDetails = FastjsonTools.toJsonArray(goods, GoodsinfoOfOrderDetail.class);
				
				// The list is cleared before rebuilding because this callback runs on every reload
				// and would otherwise append duplicate rows.
				list.clear();
				if(!goodsinfoOfOrderDetails.isEmpty()) {
					int size = goodsinfoOfOrderDetails.size();
					for(int i=0; i<size; i++) {
						String from = goodsinfoOfOrderDetails.get(i).getFrom();
						String shopid = goodsinfoOfOrderDetails.get(i).getShopid();
						String typegoods = goodsinfoOfOrderDetails.get(i).getTypegoods();
						GoodsinfoItemOfOrderDetail goodsinfoItem = new GoodsinfoItemOfOrderDetail();
						// Each shop gets a header row holding only its source. Shops with 2 and 1
						// goods give five rows: header, two goods, header, one good.
						goodsinfoItem.setGroup(true);
						goodsinfoItem.setFrom(from);
						list.add(goodsinfoItem);
						
						List<GoodsinfoItemOfOrderDetail> goodsinfoItemOfOrderDetails = FastjsonTools.toJsonArray(typegoods, GoodsinfoItemOfOrderDetail.class);
						// Goods rows copy the shop's source and shopid because the server sends
						// those only on the group.
						for(GoodsinfoItemOfOrderDetail item:goodsinfoItemOfOrderDetails) {
							item.setGroup(false);
							item.setFrom(from);
							item.setShopid(shopid);
						}
						list.addAll(goodsinfoItemOfOrderDetails);
					}
					
					bindListViewData(list);
				}
				
				String sUrl = mOrderDetailForMine.getShippingurl();//物流信息URL
				// A value without "http" is treated as a relative path: one leading slash is
				// removed and the mobile shop base is prefixed. For example "/track?id=1" becomes
				// the base followed by "track?id=1".
				if (!sUrl.contains("http") && !sUrl.contains("https")) {
					if (sUrl.startsWith("/")) {
						sUrl = sUrl.substring(1);
					}

					shippingurl = "http://wapapp.shop.example/" + sUrl;
				} else {
					shippingurl = sUrl;
				}
				tv_number.setText(mOrderDetailForMine.getOrderno());
				tv_time.setText(mOrderDetailForMine.getCreatedate());
				tv_paytype.setText(mOrderDetailForMine.getPaytype());
				tv_paystate.setText(mOrderDetailForMine.getOrderstate());
				
				// The bar is made visible first, and the later branches hide it for state 1 or for
				// state 0 without isShowBellow. A state string that is not an integer makes
				// parseInt throw NumberFormatException.
				rl_opration.setVisibility(View.VISIBLE);
				String state = mOrderDetailForMine.getState();
				state_1 = Integer.parseInt(state);
				if(state_1 == -1) {
					flowView.setVisibility(View.GONE);
					btn_left.setVisibility(View.GONE);
					setBelowButton("删除订单", "重新购买");
				} else {
					flowView.setVisibility(View.VISIBLE);
					//根据订单状态，决定底部两个按钮文字显示
					showFlow(state_1+1);
					if(state_1 == 0) {
						setBelowButton("取消订单", "立即支付");
						// The "is_showbellow" extra can hide the cancel and pay buttons for unpaid
						// orders.
						if (!isShowBellow) {
							rl_opration.setVisibility(View.GONE);
							btn_left.setVisibility(View.GONE);
							btn_right.setVisibility(View.GONE);
						}
					} else if (state_1 == 1) {
						rl_opration.setVisibility(View.GONE);
					} else if (state_1 == 2) {
						setBelowButton("物流详情", "确认收货");
					} else if (state_1 == 3) {
						setBelowButton("物流详情", "再次购买");
					}
				}
				
				
				String info = mOrderDetailForMine.getInfo();
				// The address and amounts come from a second JSON string nested in the response
				// and are parsed separately from the goods.
				InfoOfOrderDetail mInfoOfOrderDetail = FastjsonTools.toJsonObj(info, InfoOfOrderDetail.class);
				
				tv_consignee.setText(mInfoOfOrderDetail.getConsignee());
				tv_phone.setText(mInfoOfOrderDetail.getPhone());

				String sAddress1 = mInfoOfOrderDetail.getAddress();
				tv_address.setText(sAddress1);

				tv_amount.setText("￥"+mInfoOfOrderDetail.getGoodsprice());
				tv_freight.setText("￥"+mInfoOfOrderDetail.getFreight());
				tv_coupon.setText("-￥"+mInfoOfOrderDetail.getCoupon());
				tv_payment.setText("￥"+mInfoOfOrderDetail.getPayment());
				
			} 
		}
	};
	
	/**
	 * 后退操作
	 */
	private void goBack() {
		// Only the web payment path and the refund path set isRefreshPre. Otherwise the page
		// finishes with no result set.
		if(isRefreshPre){
			Intent intent = new Intent();
			intent.putExtra("isrefresh", true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * 返回键执行后退操作
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the receiver cannot reload a page that is being
		// destroyed; the null check covers a destroy before registration.
		unRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * 接收回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_1) {
				String refundType = data.getStringExtra("refundtype");
				String goodid = data.getStringExtra("good_id");
				//商品项不超过2个时，通知上一画面刷新并关闭本页面
				if(list.size()<=2) {
					Intent intent = new Intent();
					intent.putExtra("isrefresh", true);
					setResult(RESULT_OK, intent);
					finish();
				} else { //否则刷新本页面，并在返回时通知上一画面刷新
					isRefreshPre = true;
					requestOrderDetailData();
				}
				
				//打开退款订单详情画面
				Intent intent = new Intent(OrderDetailOfNoRefundActivity.this, OrderDetailOfRefundActivity.class);
				intent.putExtra("order_no", orderno);
				intent.putExtra("refundtype", refundType);
				intent.putExtra("good_id", goodid);
				startActivity(intent);
			} else if(requestCode == REQUEST_CODE_2) {
				// The web payment page decides through "isrefreshpre" whether this order is
				// reloaded; a missing extra defaults to no reload.
				boolean refresh = data.getBooleanExtra("isrefreshpre", false);
				if(refresh){
					requestOrderDetailData();
				}
			}
			
		}
	}
	
	/* 接收微信支付结果广播，收到后刷新订单详情 */
	private WXPayResultBroadcastReceiver wxPayResultBroadcastReceiver;
	
	/**
	 * Listens only for the payment-result action defined on CustomApplication, and the receiver is
	 * kept in the field so onDestroy can unregister it.
	 */
	private void registerReceiver() {
		wxPayResultBroadcastReceiver = new WXPayResultBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CustomApplication.BROADCAST_ACTION_REFRESH_VIEW_FOR_WEIXIN_PAY_RESULT);
		registerReceiver(wxPayResultBroadcastReceiver, filter);
	}
	
	private void unRegisterReceiver() {
		if (wxPayResultBroadcastReceiver != null) {
			unregisterReceiver(wxPayResultBroadcastReceiver);
		}
	}
	
	class WXPayResultBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no data that is read; any matching broadcast simply reloads
			// the order from the server.
			requestOrderDetailData();
		}
	}
}
