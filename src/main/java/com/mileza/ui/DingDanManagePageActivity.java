/*
 * Shows the user's orders in five status tabs and loads them page by page from the "orders"
 * endpoint into a pull-to-refresh list. Selecting a tab goes through changeColor, which highlights
 * the tab, sets the status code and calls clickAnotherTitle. That resets paging and the shared
 * dataList before updateFromNet fetches the first page, and pulling from the list's end fetches
 * the next one. Each reply is flattened into one Goods row per ordered item and appended to
 * dataList, which the adapter reads directly. A generation counter, bumped on every tab switch,
 * drops replies that belong to an earlier tab.
 */
package com.mileza.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.DingDanManageItemAdapter;
import com.mileza.module.DingDanManagerItem;
import com.mileza.module.Goods;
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

/**
 * 订单管理界面
 *
 */
public class DingDanManagePageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One button, text and image per tab; changeColor greys all five and then highlights one.
	 */
	private LinearLayout allDingDanBtm, daiFuKuanDingDanBtm, daiShouHuoDingDanBtm, yiShouHuoDingDanBtm, tuiKuanDingDanBtm;
	private TextView allDingDanText, daiFuKuanDingDanText, daiShouHuoDingDanText, yiShouHuoDingDanText, tuiKuanDingDanText;
	private ImageView allDingDanImg, daiFuKuanDingDanImg, daiShouHuoDingDanImg, yiShouHuoDingDanImg, tuiKuanDingDanImg, backBtm;
	private RelativeLayout noDataId;
	private PullToRefreshListView listView;
	/**
	 * Replaced by a new instance on each tab switch, always wrapping the same dataList.
	 */
	private DingDanManageItemAdapter adapter;
	/**
	 * Created in onCreate with no looper argument, so its posted tasks run on the thread that
	 * created the activity.
	 */
	private Handler handler;

	// 加载数据
	private ArrayList<Goods> dataList = new ArrayList<Goods>();
	/**
	 * Cleared by closeListView or by a server "hasmore" of false; while it is false, updateFromNet
	 * only closes the list, until clickAnotherTitle sets it back.
	 */
	private boolean hasMore = true;
	/**
	 * Sent as pageindx and starts at 0 for each tab. It advances only after a page that added
	 * rows, so after a failed request the next pull asks for the same page again.
	 */
	private int pageIndex = 0;
	// 订单状态，0全部，1代付款，2代收货，3已收货，4退款
	private int type = 0;
	// Incremented on every tab switch so replies to an earlier tab's request are ignored.
	private int tabGeneration = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_manage_page);
		handler = new Handler();
		adapter = new DingDanManageItemAdapter(DingDanManagePageActivity.this, dataList);
		initView();
		boundEvent();

        // 从网络获取数据并更新ui
        if(dataList.size() == 0){
            // dataList was just created empty, so this branch runs on every create; changeColor(1)
            // then sets type to 0 and starts the first load of all orders.
            type = 1;
            changeColor(1);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		allDingDanBtm = (LinearLayout) findViewById(R.id.quanbuDingDanBtmId);
		daiFuKuanDingDanBtm = (LinearLayout) findViewById(R.id.daifuKuanDingDanBtm);
		daiShouHuoDingDanBtm = (LinearLayout) findViewById(R.id.daishouHuoDingDanBtm);
		yiShouHuoDingDanBtm = (LinearLayout) findViewById(R.id.yiShouHuoDingDanBtm);
		tuiKuanDingDanBtm = (LinearLayout) findViewById(R.id.tuikuanDingDanBtm);

		allDingDanText = (TextView) findViewById(R.id.quanbuDingDanTextId);
		daiFuKuanDingDanText = (TextView) findViewById(R.id.daifuKuanDingDanText);
		daiShouHuoDingDanText = (TextView) findViewById(R.id.daishouHuoDingDanText);
		yiShouHuoDingDanText = (TextView) findViewById(R.id.yiShouHuoDingDanText);
		tuiKuanDingDanText = (TextView) findViewById(R.id.tuikuanDingDanText);

		allDingDanImg = (ImageView) findViewById(R.id.quanbuDingDanImgId);
		daiFuKuanDingDanImg = (ImageView) findViewById(R.id.daifuKuanDingDanImg);
		daiShouHuoDingDanImg = (ImageView) findViewById(R.id.daishouHuoDingDanImg);
		yiShouHuoDingDanImg = (ImageView) findViewById(R.id.yiShouHuoDingDanImg);
		tuiKuanDingDanImg = (ImageView) findViewById(R.id.tuikuanDingDanImg);
		noDataId = (RelativeLayout) findViewById(R.id.dingDanManagerNoDataId);
		backBtm = (ImageView) findViewById(R.id.dingDanMangeBackBtm);
		listView = (PullToRefreshListView) findViewById(R.id.dingdanManagerListView);
        // Only a pull up from the bottom triggers onRefresh, which asks for the next page;
        // closeListView and the rejected-reply branch switch this mode to DISABLED.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                updateFromNet();

            }
        });
		listView.setAdapter(adapter);
	}

	/**
	 * 从网络中加载数据
	 */
	private void updateFromNet(){
		// Once the last page has arrived, a pull only ends the refresh animation and disables
		// pulling again.
		if(!hasMore){
            closeListView();
			return;
		}
		// The request is built inside the posted task, so pageIndex, type and tabGeneration are
		// read when the task runs, not when updateFromNet was called.
		handler.post(new Runnable() {

			@Override
			public void run() {
	            // 走网络http请求，拿到数据
	            try {
					// 构造http请求
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", SharePerferenceHelper.getToken() );
					params.put("pageindx", pageIndex + "");
					params.put("type", type + "");
					// Captured per request. The reply is applied only if no tab switch happened
					// since; otherwise its rows would mix into the new tab's list and advance its
					// pageIndex.
					final int requestGeneration = tabGeneration;
					params.put("pagesize", "20");
					String url = WebUtil.toUrl("orders", WebUtil.SHELVE_MANAGE_MODULE , params);
					Log.i("url", "orders pageindx=" + pageIndex + " type=" + type);
	                // The first callback handles a reply body; the second only ends the refresh
	                // animation.
	                WebUtil.sendRequest(url, null, new IWebCallback() {

		                // 访问网络完毕并且返回数据后的回调函数
		                @Override
		                public void webCallback(String jsonString) {
		                	Log.i("rex", jsonString);
		                	if (requestGeneration != tabGeneration) {
		                		return;
		                	}
		                    try {
		                        // 判断返回结果是否为true
		                        boolean result = WebUtil.isSuccessCallback(jsonString);
		                        if (result) {
									// 拿到json对象
									JSONObject obj = new JSONObject(jsonString);
									// With hasmore false the list is closed here, but the rows of
									// this last page are still appended below.
									hasMore = obj.getBoolean("hasmore");
									if(!hasMore){
										closeListView();
									}
									JSONArray arr = obj.getJSONArray("orders");
									List<DingDanManagerItem> list = FastjsonTools.toJsonArray( arr.toString(), DingDanManagerItem.class);
									if (list != null) {
										if(list.size() != 0){
											ArrayList<Goods> datas = new ArrayList<Goods>();
											// Every good gets its order's orderno, paysn,
											// orderdate, paytype and refund_state copied in, so an
											// order with 3 goods and one with 1 good yield 4 rows.
											for (int i = 0; i < list.size(); i++) {
												for(int j = 0; j < list.get(i).getGoods().size(); j++){
													Goods g = list.get(i).getGoods().get(j);
													g.setOrderno( list.get(i).getOrderno());
													g.setPaysn(list.get(i).getPaysn());
													g.setOrderdate(list.get(i).getOrderdate());
													g.setPaytype(list.get(i).getPaytype());
													g.setRefund_state(list.get(i).getRefund_state());
													datas.add(g);
												}
											}
											// Undoes the no-data view that the posted task shows
											// while dataList is empty.
											showList();
											pageIndex ++;
											dataList.addAll(datas);
											adapter.notifyDataSetChanged();
											listView.onRefreshComplete();
										}else{
											closeListView();
										}
									} else {
										closeListView();
									}
		                        }else{
									// A reply that WebUtil.isSuccessCallback rejects stops paging
									// for this tab and shows a toast; a later tab switch
									// re-enables pulling.
									listView.onRefreshComplete();
									listView.setMode(PullToRefreshBase.Mode.DISABLED);
									Toast.makeText(getApplicationContext(), "店铺未开通", Toast.LENGTH_SHORT).show();
								}
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }

	                }, new IWebCallback() {

		                @Override
		                public void webCallback(String jsonString) {
		                	listView.onRefreshComplete();
		                }
	                });

	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	            // Checked right after the request is issued; while dataList has no rows, the
	            // no-data view shows until a reply with rows calls showList.
	            if (dataList.size() == 0) {
                    hideList();
	            }
			}
		});
	}

	/**
	 * 显示列表
	 */
	private void showList() {
		noDataId.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏列表
	 */
	private void hideList() {
		noDataId.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Marks the tab as exhausted; only clickAnotherTitle sets hasMore back to true and re-enables
	 * pulling.
	 */
	private void closeListView(){
		hasMore = false;
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 绑定事件
	 */
	private void boundEvent() {
		allDingDanBtm.setOnClickListener(this);
		daiFuKuanDingDanBtm.setOnClickListener(this);
		daiShouHuoDingDanBtm.setOnClickListener(this);
		yiShouHuoDingDanBtm.setOnClickListener(this);
		tuiKuanDingDanBtm.setOnClickListener(this);
		backBtm.setOnClickListener(this);
	}

	/**
	 * 状态改变
	 */
	private void clickAnotherTitle(){
		// The counter goes up before the reset and load, so the request started below carries the
		// new value.
		tabGeneration++;
		pageIndex = 0;
		dataList.clear();
		hasMore=true;
		// Re-enables pulling, which closeListView or a rejected reply may have disabled on the
		// previous tab.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 创建adapter
        adapter = new DingDanManageItemAdapter(this, dataList);
        listView.setAdapter(adapter);
        showList();
		updateFromNet();
	}

	@Override
	public void onClick(View v) {
		// Tab n, from 1 to 5, goes to changeColor(n), which sets type to n minus 1; for example,
		// the last tab passes 5 and requests type 4.
		switch (v.getId()) {
		case R.id.dingDanMangeBackBtm:
			onBackPressed();
			break;
		case R.id.quanbuDingDanBtmId:
			changeColor(1);
			break;
		case R.id.daifuKuanDingDanBtm:
			changeColor(2);
			break;
		case R.id.daishouHuoDingDanBtm:
			changeColor(3);
			break;
		case R.id.yiShouHuoDingDanBtm:
			changeColor(4);
			break;
		case R.id.tuikuanDingDanBtm:
			changeColor(5);
			break;
		default:
			break;
		}
	}

	/**
	 * 改变title的颜色
	 */
	private void changeColor(int titleType) {
		// Every tab is first reset to grey 0x666666 and its unselected icon, then the chosen one
		// gets the 0xff4601 colour and its selected icon.
		allDingDanText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		daiFuKuanDingDanText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		daiShouHuoDingDanText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		yiShouHuoDingDanText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		tuiKuanDingDanText.setTextColor(Color.rgb(0x66, 0x66, 0x66));

		allDingDanImg.setImageResource(R.drawable.quanbudingdan_icon_2);
		daiFuKuanDingDanImg.setImageResource(R.drawable.daifukuan_icon_2);
		daiShouHuoDingDanImg.setImageResource(R.drawable.daishouhuo_icon2);
		yiShouHuoDingDanImg.setImageResource(R.drawable.yishouhuoicon_2);
		tuiKuanDingDanImg.setImageResource(R.drawable.tuikuanshouhou_icon2);
		
		// Any titleType outside 1 to 5 leaves all tabs grey and starts no load.
		switch (titleType) {
		case 1:
			allDingDanImg.setImageResource(R.drawable.quanbudingdan_icon_1);
			allDingDanText.setTextColor(Color.rgb(0xff, 0x46, 0x01));
			type = 0;
			clickAnotherTitle();
			break;
		case 2:
			daiFuKuanDingDanImg.setImageResource(R.drawable.daifukuan_icon_1);
			daiFuKuanDingDanText.setTextColor(Color.rgb(0xff, 0x46, 0x01));
			type = 1;
			clickAnotherTitle();
			break;
		case 3:
			daiShouHuoDingDanImg.setImageResource(R.drawable.daishouhuo_icon1);
			daiShouHuoDingDanText.setTextColor(Color.rgb(0xff, 0x46, 0x01));
			type = 2;
			clickAnotherTitle();
			break;
		case 4:
			yiShouHuoDingDanImg.setImageResource(R.drawable.yishouhuoicon_1);
			yiShouHuoDingDanText.setTextColor(Color.rgb(0xff, 0x46, 0x01));
			type = 3;
			clickAnotherTitle();
			break;
		case 5:
			tuiKuanDingDanImg.setImageResource(R.drawable.tuikuanshouhou_icon1);
			tuiKuanDingDanText.setTextColor(Color.rgb(0xff, 0x46, 0x01));
			type = 4;
			clickAnotherTitle();
			break;
		default:
			break;
		}
	}
}
