/*
 * Lists unpaid orders from the waitpayorders request, page by page. onCreate builds the views and
 * fetches the first page. Pulling from the list's end fetches the next page while the server
 * reports more, and the success callback appends each page to the shared data list that the
 * adapter shows. beginIndex ties these steps together: it is both the offset sent to the server
 * and the test for first-page behaviour, such as the loading dialog and the empty-view text.
 * onResume restarts from offset zero after setCanRefresh(true).
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.R;
import com.mileza.adapter.UnPayOrderAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.UnPayOrderInfo;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @后台管理-待付款
 */
public class UnPayOrderActivity extends BaseActivity {

	private NewTitleBar titleBar;
	private UnPayOrderAdapter mUnPayOrderAdapter;
	private PullToRefreshListView listView;
	private LinearLayout ll_empty;
	private TextView tv_empty;

	private int pageSize = 10;// 加载的数目
	/**
	 * Offset of the next page, set to the number of orders already loaded; after pages of 10 and 7
	 * orders it is 17.
	 */
	private int beginIndex = 0;// 从第几条记录开始
	private boolean hasMore = false;// 是否有更多数据
	private List<UnPayOrderInfo> data = new ArrayList<UnPayOrderInfo>();
	/**
	 * Set through setCanRefresh and cleared by onResume, so one call causes one reload.
	 */
	private boolean canRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unpayorder);
		initView();
		requestData();
	}

	private void initView() {
		// ###########titlebar#################
		titleBar = (NewTitleBar) findViewById(R.id.activity_unpayorder_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);

		titleBar.setCenterText("待付款", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);

		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);

		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// #############listView##################
		listView = (PullToRefreshListView) findViewById(R.id.activity_unpayorder_listview);

		ll_empty = (LinearLayout) findViewById(R.id.activity_unpayorder_ll_empty);
		tv_empty = (TextView) findViewById(R.id.activity_unpayorder_tv_empty);
		listView.setEmptyView(ll_empty);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				upEvent();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canRefresh) {
			setCanRefresh(false);
			// Resetting the offset and clearing the shared list before notifying the adapter keeps
			// it from showing stale rows. It also makes the next response count as the first page.
			beginIndex = 0;
			data.clear();
			if(mUnPayOrderAdapter!=null){
				mUnPayOrderAdapter.notifyDataSetChanged();
			}
			requestData();
		}
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * A pull only requests another page when the last response said there was more.
	 */
	private void upEvent() {
		if (hasMore) {
			requestData();
		}
	}

	private void requestData() {
		tv_empty.setText("正在加载...");
		if (beginIndex == 0) {
			LoadingDialog.showLoadingDialog(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("beginindex", beginIndex + "");
		params.put("pagesize", pageSize + "");
		String url = WebUtil.toUrl("waitpayorders",
				WebUtil.MESSAGE_BOX_MODULE, params);
		WebUtil.sendRequest(url, null, successWebCallback,
				new IWebCallback() {

					@Override
					public void webCallback(String jsonString) {
						listView.onRefreshComplete();
						// On failure only a first-page request closes the dialog and shows the
						// error text, since later pages never opened the dialog.
						if (beginIndex == 0) {
							LoadingDialog.hideLoadingDialog();
							tv_empty.setText("网络不给力！");
						}
					}
				});
	}

	IWebCallback successWebCallback = new IWebCallback() {

		@Override
		public void webCallback(String jsonString) {
			if (beginIndex == 0) {
				LoadingDialog.hideLoadingDialog();
			}
			if (WebUtil.isSuccessCallback(jsonString)) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					hasMore = obj.getBoolean("hasmore");
					String orders = obj.getString("orders");

					List<UnPayOrderInfo> mResquestList = FastjsonTools
							.toJsonArray(orders, UnPayOrderInfo.class);

					if (mResquestList == null || mResquestList.isEmpty()) {
						if (beginIndex == 0) {
							tv_empty.setText("暂无订单数据");
						}
						return;
					}
					data.addAll(mResquestList);
					// The offset follows the list size, so the next request starts right after the
					// last loaded order.
					beginIndex = data.size();
					if (mUnPayOrderAdapter == null) {
						mUnPayOrderAdapter = new UnPayOrderAdapter(
								UnPayOrderActivity.this, data);
						listView.setAdapter(mUnPayOrderAdapter);
					} else {
						mUnPayOrderAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					// With no more pages, pulling is turned off; otherwise only pulling from the
					// end is allowed, and that pull is how the next page is requested.
					if (!hasMore) {
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					tv_empty.setText("暂无订单数据");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				tv_empty.setText("网络不给力！");
			}

		}

	};

}
