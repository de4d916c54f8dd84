/*
 * Loads the user's sales figures with the stored token appended to the request URL, then splits
 * the JSON reply into order, money and customer sections. Each section becomes a SellManage and is
 * posted to the handler, which shows the order section at once and binds each tab's click area to
 * its own section. Clicking a tab resets all three indicators, highlights that tab, loads the
 * section's checkurl in the WebView and fills the yesterday, today and total labels. Because
 * initView runs from onResume, views are rebound and the data fetched again each time the screen
 * returns to the foreground.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;
import com.mileza.module.SellManage;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import org.json.JSONObject;

public class SellManageActivity extends BaseActivity {

	private TitleBar sell_manage_titlebar;
	private View sell_manage_money;
	private View sell_manage_order;
	private View sell_manage_visitor;
	private TextView tv_sell_manage_money;
	private TextView tv_sell_manage_order;
	private TextView tv_sell_manage_visitor;
	private WebView webview_sell_manage;
	private TextView tv_shelf_manage_item_one, tv_shelf_manage_item_two, tv_shelf_manage_item_three;

	private View click_sell_manage_visitor;
	private View click_sell_manage_money;
	private View click_sell_manage_order;

	/**
	 * Created on the main thread, so view updates happen there whichever thread delivers the web
	 * callback. A tab's click listener is set only when its message arrives, and it keeps that
	 * message's SellManage until a later fetch rebinds it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Order data is also displayed immediately, which makes it the section shown first.
			case ORDERDATA:
				final SellManage orderMsg = (SellManage) msg.obj;
				SellManageActivity.this.ControlChanged(orderMsg, "");
				SellManageActivity.this.click_sell_manage_order.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initControl();
						sell_manage_order.setVisibility(View.VISIBLE);
						tv_sell_manage_order.setTextColor(getResources().getColor(R.color.banner_color_pressed));
						SellManageActivity.this.ControlChanged(orderMsg, "");
					}
				});
				break;
			case MONEYDATA:
				final SellManage moneyMsg = (SellManage) msg.obj;
				SellManageActivity.this.click_sell_manage_money.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initControl();
						sell_manage_money.setVisibility(View.VISIBLE);
						tv_sell_manage_money.setTextColor(getResources().getColor(R.color.banner_color_pressed));
						// Only the money section gets the unit suffix, so a today value of 12.5
						// appears as "12.5元".
						SellManageActivity.this.ControlChanged(moneyMsg, "元");
					}
				});
				break;

			case CUSTOMERDATA:	
				final SellManage customerMsg = (SellManage) msg.obj;
				SellManageActivity.this.click_sell_manage_visitor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initControl();
						sell_manage_visitor.setVisibility(View.VISIBLE);
						tv_sell_manage_visitor.setTextColor(getResources().getColor(R.color.banner_color_pressed));
						SellManageActivity.this.ControlChanged(customerMsg, "");
					}
				});
				break;
			}
		};
	};

	/**
	 * Message codes for the three sections; handleMessage relies only on their being distinct.
	 */
	private final int ORDERDATA = 17;
	private final int MONEYDATA = 18;
	private final int CUSTOMERDATA = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_manage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// initView is called here rather than in onCreate, so every resume repeats the view
		// lookup, title setup and network request.
		initView();
	}

	private void initView() {
		sell_manage_titlebar = (TitleBar) findViewById(R.id.sell_manage_titlebar);
		sell_manage_money = findViewById(R.id.sell_manage_money);
		sell_manage_order = findViewById(R.id.sell_manage_order);
		sell_manage_visitor = findViewById(R.id.sell_manage_visitor);
		tv_sell_manage_money = (TextView) findViewById(R.id.tv_sell_manage_money);
		tv_sell_manage_order = (TextView) findViewById(R.id.tv_sell_manage_order);
		tv_sell_manage_visitor = (TextView) findViewById(R.id.tv_sell_manage_visitor);
		webview_sell_manage = (WebView) findViewById(R.id.webview_sell_manage);

		tv_shelf_manage_item_one = (TextView) findViewById(R.id.tv_shelf_manage_item_one);
		tv_shelf_manage_item_two = (TextView) findViewById(R.id.tv_shelf_manage_item_two);
		tv_shelf_manage_item_three = (TextView) findViewById(R.id.tv_shelf_manage_item_three);

		// 8 is the value of View.GONE.
		sell_manage_titlebar.setEditVisibility(8);
		sell_manage_titlebar.setTextVisibility("销售管理", View.VISIBLE);
		sell_manage_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
		sell_manage_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
		// 为左侧返回按钮添加监听事件
		sell_manage_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		click_sell_manage_visitor = findViewById(R.id.click_sell_manage_visitor);
		click_sell_manage_money = findViewById(R.id.click_sell_manage_money);
		click_sell_manage_order = findViewById(R.id.click_sell_manage_order);
		this.initData();
	}

	private void initData() {
		String urlAppend = SharePerferenceHelper.getToken();
		String sellManageUrl = WebUtil
				.toUrl("http://api.shop.example:8080/mysells/android/");
		// The token is appended directly to the base path to form the request URL.
		sellManageUrl += urlAppend;
		WebUtil.sendRequest(sellManageUrl, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject sellManageResult = new JSONObject(jsonString);
					// All three keys are read before anything is sent, so a missing key throws
					// into the catch below and posts nothing; if converting a later section
					// throws, messages already sent for earlier sections still arrive.
					String orders = sellManageResult.getString("orders");
					String money = sellManageResult.getString("money");
					String customer = sellManageResult.getString("customer");
					SellManage orderList = FastjsonTools.toJsonObj(orders, SellManage.class);
					Message orderMsg = new Message();
					orderMsg.what = ORDERDATA;
					orderMsg.obj = orderList;
					handler.sendMessage(orderMsg);
					SellManage moneyList = FastjsonTools.toJsonObj(money, SellManage.class);
					Message moneyMsg = new Message();
					moneyMsg.what = MONEYDATA;
					moneyMsg.obj = moneyList;
					handler.sendMessage(moneyMsg);
					SellManage customerList = FastjsonTools.toJsonObj(customer, SellManage.class);
					Message customerMsg = new Message();
					customerMsg.what = CUSTOMERDATA;
					customerMsg.obj = customerList;
					handler.sendMessage(customerMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setSellColor(View view) {

		switch (view.getId()) {
		default:
			break;
		}
	}

	/*
	 * 初始化条件控制
	 */
	public void initControl() {
		sell_manage_money.setVisibility(View.INVISIBLE);
		sell_manage_order.setVisibility(View.INVISIBLE);
		sell_manage_visitor.setVisibility(View.INVISIBLE);

		tv_sell_manage_money.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
		tv_sell_manage_order.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
		tv_sell_manage_visitor.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
	}

	private void ControlChanged(SellManage sellManage, String money) {
		webview_sell_manage.loadUrl(sellManage.getCheckurl());
		// A WebViewClient that returns the default from shouldOverrideUrlLoading keeps link
		// navigation inside this WebView instead of handing it to another app.
		webview_sell_manage.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			};
		});
		// Each figure is followed by the suffix passed in as money, which is empty except for the
		// money tab.
		tv_shelf_manage_item_one.setText(sellManage.getYestoday() + money);
		tv_shelf_manage_item_two.setText(sellManage.getToday() + money);
		tv_shelf_manage_item_three.setText(sellManage.getTotal() + money);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

}
