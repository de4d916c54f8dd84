/*
 * Shows a paged, pull-to-refresh feed of three kinds of entries from the server, and keeps the
 * bottom banner's cart count current. onCreate rotates the banner icon, registers a cart broadcast
 * receiver, sets up the list, requests page 0 and may show a guide dialog. Scrolling near the end,
 * pulling up or pulling down all go through requestData. requestData appends to or replaces the
 * shared datas list and then recomputes pageIndex from its size. The flags isLoading, hasmore and
 * canPreLoad together decide when another request may start.
 */
package com.mileza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.NewXuanXianAdapter;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.XunXianGuideDialog;
import com.mileza.module.BaskSingleInfo;
import com.mileza.module.MasterSayInfo;
import com.mileza.module.StarShopInfo;
import com.mileza.module.XunXianInfo;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewXunXianActivity extends BaseFragmentActivity implements IBelowBannerContainer {
	// ///////////////Title/////////////////////
	private NewTitleBar titleBar;
	// /////////////Content////////////////////
	private PullToRefreshListView lv_xunxian;
	/**
	 * Sent as the pagesize parameter, and also the divisor that turns the number of loaded entries
	 * back into the next page index.
	 */
	private final int PAGESIZE = 10;
	public int statusBarHeight = 0;
	private NewXuanXianAdapter adapter;
	private List<XunXianInfo> datas = new ArrayList<XunXianInfo>();
	/**
	 * Zero means the next successful response replaces the list instead of appending to it.
	 */
	private int pageIndex = 0;
	/**
	 * Taken from the server's hasmore field; false blocks upEvent and limits the list to pull-down
	 * only.
	 */
	private boolean hasmore = true;
	/**
	 * Set before a request is sent and cleared at the end of either callback, so pull-down and
	 * pull-up cannot start overlapping requests.
	 */
	private boolean isLoading = false;
	/**
	 * Stays false until the first successful parse and is reset by the error callback, so
	 * scrolling does not keep firing preloads after a network failure.
	 */
	private boolean canPreLoad = false;

	@Override
	public int getBelowBannerIndex() {
		// Index of this screen in the bottom banner; the same value 3 is passed to MainActivity in
		// onBackPressed.
		return 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuanxian);
		// Must come after setContentView, because rotateIcon and the receiver look up the banner
		// fragment declared in the layout, and requestData's callbacks use lv_xunxian created by
		// initView.
		rotateIcon();
		registerRefreshCarReceiver();
		initView();
		requestData(true, false);
		showGuide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		((BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner))
				.getCartGoodsCount(SharePerferenceHelper.getCartGoodsCount());
		((BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner)).getCartNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// /////////////Title///////////////////////
		titleBar = (NewTitleBar) findViewById(R.id.activity_xuan_xian_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.GONE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("寻鲜", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.xiaoxi_icon_new, View.GONE);
		// Posted so that it runs after the window is laid out; the top of the visible display
		// frame is then the status bar height.
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
			}
		});

		// ///////////////Content////////////////////////////////////////////
		lv_xunxian = (PullToRefreshListView) findViewById(R.id.activity_xun_xian_lv);
		// Pulling stays disabled until the first response picks BOTH or PULL_FROM_START.
		lv_xunxian.setMode(Mode.DISABLED);
		lv_xunxian.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// preload the next page when close to the end of the list
				boolean isBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1 - 2);
				// The end counts as near when the last visible position is within three of the
				// total; for example, with 20 items, first 12 and 5 visible, 17 >= 17 triggers.
				// isLoading is set before upEvent so that the many onScroll calls that follow do
				// not fire again, and upEvent(true) lets requestData go past that flag.
				if (isLoading || !isBottom || !hasmore || !canPreLoad)
					return;
				isLoading = true;
				upEvent(true);
			}
		});
		lv_xunxian.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down while a request is running is ignored.
				if (!isLoading)
					downEvent();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes false, so requestData returns early if a load is already running.
				upEvent(false);
			}
		});

	}

	private void requestData(final boolean isShowLoading, final boolean isPreLoad) {
		// The dialog only appears for the first page with isShowLoading, which is only the call
		// from onCreate.
		if (isShowLoading && pageIndex == 0)
			LoadingDialog.showLoadingDialog(this);
		// A preload passes this check because the scroll listener has already set isLoading
		// itself.
		if (!isPreLoad && isLoading)
			return;
		isLoading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", String.valueOf(PAGESIZE));
		params.put("pageindex", String.valueOf(pageIndex));
		String token = SharePerferenceHelper.getToken();
		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
		String url = WebUtil.toUrl("newgoodshops", WebUtil.MODULE_XUNXIAN, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean success = jsonObject.getBoolean("success");
					if (!success) {
						if (isShowLoading && pageIndex == 0)
							LoadingDialog.hideLoadingDialog();
						String message = jsonObject.getString("message");
						if (!TextUtils.isEmpty(message))
							Tools.toastShow(message);
					} else {
						// The list is cleared only after a successful response, so a failed
						// refresh keeps the old entries on screen.
						if (pageIndex == 0 && !datas.isEmpty())
							datas.clear();
						hasmore = jsonObject.getBoolean("hasmore");
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							// Each entry carries its payload as a nested JSON string under a key
							// that depends on type 0, 1 or 2; entries of any other type are
							// skipped.
							int type = job.getInt("type");
							if (type == 0) {
								String shopinfo = job.getString("shopinfo");
								StarShopInfo starShopInfo = FastjsonTools.toJsonObj(shopinfo, StarShopInfo.class);
								XunXianInfo xunXianInfo = new XunXianInfo();
								xunXianInfo.setType(type);
								xunXianInfo.setStarShopInfo(starShopInfo);
								datas.add(xunXianInfo);
							} else if (type == 1) {
								String masterinfo = job.getString("masterinfo");
								MasterSayInfo masterSayInfo = FastjsonTools.toJsonObj(masterinfo, MasterSayInfo.class);
								XunXianInfo xunXianInfo = new XunXianInfo();
								xunXianInfo.setType(type);
								xunXianInfo.setMasterSayInfo(masterSayInfo);
								datas.add(xunXianInfo);
							} else if (type == 2) {
								String basksingleinfo = job.getString("basksingleinfo");
								BaskSingleInfo baskSingleInfo = FastjsonTools.toJsonObj(basksingleinfo,
										BaskSingleInfo.class);
								// Each newly loaded entry of type 2 starts with selectIndex 0.
								baskSingleInfo.setSelectIndex(0);
								XunXianInfo xunXianInfo = new XunXianInfo();
								xunXianInfo.setType(type);
								xunXianInfo.setBaskSingleInfo(baskSingleInfo);
								datas.add(xunXianInfo);
							}
						}

						// The adapter is built once, over the same datas list, so later pages only
						// need notifyDataSetChanged.
						if (adapter == null) {
							adapter = new NewXuanXianAdapter(NewXunXianActivity.this, lv_xunxian, datas);
							lv_xunxian.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						if (isShowLoading && pageIndex == 0)
							LoadingDialog.hideLoadingDialog();
						// For example, 20 loaded entries give 20 / 10 = 2, so the next request
						// asks for page 2.
						pageIndex = datas.size() / PAGESIZE;
					}
					lv_xunxian.onRefreshComplete();
					// Runs after both success and a server-reported failure: without more data
					// only pull-down stays available.
					if (!hasmore)
						lv_xunxian.setMode(Mode.PULL_FROM_START);
					else
						lv_xunxian.setMode(Mode.BOTH);
					canPreLoad = true;
					isLoading = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// Network error path: it ends the refresh animation and hides the first-page
				// dialog, but leaves datas and pageIndex unchanged.
				lv_xunxian.onRefreshComplete();
				if (isShowLoading && pageIndex == 0) {
					LoadingDialog.hideLoadingDialog();
				}
				if (!hasmore)
					lv_xunxian.setMode(Mode.PULL_FROM_START);
				else
					lv_xunxian.setMode(Mode.BOTH);
				canPreLoad = false;
				isLoading = false;
			}
		});
	}

	private void upEvent(boolean isPreLoad) {
		// Pull-up and preload do nothing once the server has reported no more pages.
		if (hasmore) {
			requestData(false, isPreLoad);
		}
	}

	private void downEvent() {
		// Resetting to 0 makes the next successful response clear the list, which turns the
		// request into a full refresh.
		pageIndex = 0;
		requestData(false, false);
	}

	private MyRefreshCarBroadcastReceiver myRefreshCarBroadcastReceiver;

	private void registerRefreshCarReceiver() {
		myRefreshCarBroadcastReceiver = new MyRefreshCarBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// On this action, the receiver copies the stored cart count into the banner.
		filter.addAction("com_xianliferefresh_car_action_1");
		registerReceiver(myRefreshCarBroadcastReceiver, filter);
	}

	private void unRegisterRefreshCarReceiver() {
		if (myRefreshCarBroadcastReceiver != null)
			unregisterReceiver(myRefreshCarBroadcastReceiver);
	}

	class MyRefreshCarBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			((BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner))
					.getCartGoodsCount(SharePerferenceHelper.getCartGoodsCount());
		}
	}

	// 回调
	@Override
	public void onBackPressed() {
		// super is not called, so this activity is not finished here; MainActivity opens with
		// banner index 3 selected.
		Intent intent = new Intent(NewXunXianActivity.this, MainActivity.class);
		intent.putExtra("below_banner_index", 3);
		startActivity(intent);
	}

	// //////////底部banner旋转////////////////////
	private void rotateIcon() {
		BelowBanner fragment = (BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner);
		fragment.rotateIcon(0, 90, 180, 0, R.drawable.xunxian_icon_2);
	}

	// //////////////////////响应活动返回事件/////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE_ADD_SHARE_ORDER with RESULT_OK triggers a reload from page 0.
		if (requestCode == BelowBanner.REQUEST_CODE_ADD_SHARE_ORDER && resultCode == RESULT_OK) {
			downEvent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; the null check covers a destroy before
		// registration.
		unRegisterRefreshCarReceiver();
	}

	private void showGuide() {
		// The dialog appears while the stored add-share guide flag is false; nothing in this class
		// sets that flag.
		if (!SharePerferenceHelper.getAddShareGuide()) {
			XunXianGuideDialog.showDialog(NewXunXianActivity.this);
		}
	}
}
