/*
 * Lists the user's orders in a pull-up-to-load ListView, one row for each sub-item of each ordered
 * goods entry. Intent extras set the order type sent to the server, the title, and which of two
 * adapters renders the shared datalist. updateFromNet is the only loader: it uses the current row
 * count as the offset, stops paging once the server reports no more, and switches between the list
 * and a no-data layout. A full reload (clear datalist, set hasMore, call updateFromNet) comes from
 * matching activity results, from a receiver registered for the application's payment-result
 * broadcast, and from onResume after setIsRefreshBrowser(true).
 */
package com.mileza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.MyOrderAdapter;
import com.mileza.adapter.MyOrder_TuiAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.Order;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderPageActivity extends BaseActivity {
	
	/**
	 * Request codes checked in onActivityResult; a RESULT_OK result with the matching boolean
	 * extra set to true starts a full reload.
	 */
	public static int REFRESH_LIST = 22;
	public static int REFRESH_LIST_TWO = 34;
	private RelativeLayout noDataId;
	private TextView myOrder_nodata_textId;
	private NewTitleBar titleBar;
	private PullToRefreshListView listView;
	private MyOrderAdapter adapter;
	private MyOrder_TuiAdapter adapter2;
	/**
	 * Owned by the activity and shared by both adapters; rows are only appended, or cleared before
	 * a full reload.
	 */
	private ArrayList<Order> datalist = new ArrayList<Order>();
	/**
	 * While false, updateFromNet sends no request; it is set true again before every full reload.
	 */
	private boolean hasMore = true;
	
	private boolean ifTui = false;//是否是申请售后
	
	private int type = 0;//订单类型
	
	/**
	 * Sent as "pagesize"; a page can still add more than 8 rows because each order expands into
	 * several rows.
	 */
	private int pageSize = 8;

	private String title;
	
	private boolean isRefreshBrowser = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_page);
		registerReceiver();
		// The extra key is read as "fiTui"; when true the after-sale adapter is used.
		ifTui = getIntent().getBooleanExtra("fiTui", false);
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		// Both adapters wrap the same datalist, but initView attaches only one of them, chosen by
		// ifTui.
		adapter = new MyOrderAdapter(MyOrderPageActivity.this, datalist);
		adapter2 = new MyOrder_TuiAdapter(MyOrderPageActivity.this, datalist);
		initView();
	}	
	
	protected void onResume(){
		super.onResume();
		if(isRefreshBrowser) {
			myReStart();
		}
		MobclickAgent.onResume(this);
	}
	
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView(){
		noDataId = (RelativeLayout) findViewById(R.id.my_order_nodataId);
		myOrder_nodata_textId = (TextView) findViewById(R.id.myOrder_nodata_textId);
		titleBar = (NewTitleBar) findViewById(R.id.myOrderPageTitleId);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText(title, 0);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("",View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrderPageActivity.this.finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.my_order_listView);
		// Only pulling at the bottom fires onRefresh, which appends the next page rather than
		// reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateFromNet();
			}
		});
		
		if(ifTui){
			listView.setAdapter(adapter2);
		}else{
			listView.setAdapter(adapter);
		}
		
		// Shown before the first load; both the success and the failure callbacks hide it.
		LoadingDialog.showLoadingDialog(MyOrderPageActivity.this);
		updateFromNet();
	}
	
	private void updateFromNet(){
		if(hasMore) {
			try {
				Map<String,String> params = new HashMap<String,String>();
				params.put("token",SharePerferenceHelper.getToken());
				params.put("type",""+type);
				// The offset is the number of rows already held, not the number of orders.
				params.put("beginindex",""+datalist.size());
				params.put("pagesize", ""+pageSize);
				String url = WebUtil.toUrl("orders", WebUtil.MESSAGE_BOX_MODULE, params);
				Log.i("url", "orders type=" + type);
				WebUtil.sendRequest(url,
						null,
						new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								LoadingDialog.hideLoadingDialog();
								try {
									if(!WebUtil.isSuccessCallback(jsonString)){
										//如果非法，那么就不需要再进行解析。
										listView.onRefreshComplete();
										// An invalid response stops the spinner and disables
										// pulling, so no further page can be requested by pulling.
										listView.setMode(PullToRefreshBase.Mode.DISABLED);
									}else{
										JSONObject obj = new JSONObject(jsonString);
										// getBoolean throws when "hasmore" is missing; the catch
										// below then skips this whole response.
										hasMore = obj.getBoolean("hasmore");
										if (!hasMore) {
											closeListView();
										}
										JSONArray arr = obj.getJSONArray("orders");
										List<Order> list = FastjsonTools.toJsonArray(arr.toString(), Order.class);
										// 每个订单按商品及其子项展开为一行
										List<Order> realList = new ArrayList<Order>();
										if(list != null){
											if(list.size() != 0){
												for(int i = 0 ; i < list.size() ; i++){
													for(int j = 0 ; j < list.get(i).getGoods().size() ; j ++){
														for(int z = 0 ; z < list.get(i).getGoods().get(j).getTypegoods().size() ; z ++ ){
															Order order = new Order();
															order.setSelf(list.get(i));
															order.setMyGoods(list.get(i).getGoods().get(j));
															order.setMyGoodsInfo(list.get(i).getGoods().get(j).getTypegoods().get(z));
															realList.add(order);
														}
													}
												}
												
												// The list is only revealed and appended to when the
												// parsed page held at least one order.
												showList();
												datalist.addAll(realList);
												if(ifTui){
													adapter2.notifyDataSetChanged();
												}else{
													adapter.notifyDataSetChanged();
												}
												listView.onRefreshComplete();
												
											}
										}
									}
									// Leaves a no-data message in the no-data layout whenever
									// nothing has been loaded yet.
									if(datalist.isEmpty()){
										myOrder_nodata_textId.setText("暂无订单数据");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								// A failure leaves hasMore and datalist untouched, so the next
								// pull retries the same offset.
								LoadingDialog.hideLoadingDialog();
								listView.onRefreshComplete();
								myOrder_nodata_textId.setText("网络不给力!");
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs right after sendRequest returns, while no rows are held; showList in the
			// success callback switches back once rows arrive.
			if(datalist.size() == 0) {
				hideList();
			}
		} else {
			
			// With no more pages, nothing is sent and pulling is disabled again.
			closeListView();
		}
	}
	
	/**
	 * Only sets the flag; every onResume reloads while it is true, and it stays true until this is
	 * called with false.
	 */
	public void setIsRefreshBrowser(boolean flag) {
		isRefreshBrowser = flag;
	}
	
	/**
	 * Ends paging for good until a full reload sets hasMore again.
	 */
	private void closeListView() {
		hasMore = false;
		listView.onRefreshComplete();
		
		//设置是否性pulltorefres不可用
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	private void showList() {
		noDataId.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void hideList() {
		noDataId.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REFRESH_LIST){
				boolean isrefresh = data.getBooleanExtra("isrefresh", false);
				if(isrefresh){
					hasMore = true;
					// Clearing first resets the offset sent as "beginindex" to 0, so the reload
					// starts from the first page.
					datalist.clear();
					updateFromNet();
				}
			}else if(requestCode == REFRESH_LIST_TWO){
				boolean isrefreshpre = data.getBooleanExtra("isrefreshpre", false);
				if(isrefreshpre){
					hasMore = true;
					datalist.clear();
					updateFromNet();
				}
			}
		}
	}
	
	/**
	 * Order matters: without clearing, the reload would append after the old rows, and without
	 * setting hasMore it would send nothing.
	 */
	public void myReStart(){
		//此处重新加载数据。
		datalist.clear();
		hasMore = true;
		updateFromNet();
	}
	
	class WXPayResultBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			myReStart();
		}
	}

	private WXPayResultBroadcastReceiver wxPayResultBroadcastReceiver;

	/**
	 * Registered in onCreate and released in onDestroy; unRegisterReceiver skips the call if the
	 * receiver was never created.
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
}
