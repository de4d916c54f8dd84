/*
 * Shows one tab of a paged feed in a pull-to-refresh list, first from a cached first page and then
 * from server pages chosen by the "arg" argument. initView wires pull-down to downEvent, and
 * pull-up and preload to upEvent; both call requestForHomePage. Its success callback caches page
 * one and passes the JSON array to initData, which fills the shared data list behind MainAdapter
 * and advances pageIndex. A scroll listener rebuilds a scroll offset from recorded row sizes to
 * slide an outside title bar in and out, and updateView resizes the header spacer to match. Scroll
 * tracking only runs after setNewMainTitileBar has been called.
 */
package com.mileza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mileza.R;
import com.mileza.adapter.MainAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.module.MainEnty;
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

public class MainItemFragment extends Fragment {

	private NewMainTitileBar newMainTitileBar;

	private XLListView listView;

	private MainAdapter mainAdapter;

	private View contextView;

	private final int PAGESIZE = 10;
	private final int initIndex = 1;
	/**
	 * Next page number to request. Refresh resets it to 1, and initData raises it after each page
	 * is applied, so it reads 2 once the first page has loaded.
	 */
	private int pageIndex = initIndex;

	/**
	 * Feed type taken from the fragment arguments. It is sent as the "type" parameter and parsed
	 * as an int to key the cache, so it must be numeric; initView and the empty button skip
	 * requests when it is "0".
	 */
	private String arg = "0";

	private ImageView emptyBtn;

	private View emptyView;

	/**
	 * Taken from the last response's "hasmore". It gates upEvent and chooses the list mode and
	 * footer.
	 */
	private boolean hasMore = true;

	/**
	 * Inflated once and reused; it is put in the footer when no more pages exist.
	 */
	private View bearView;

	/**
	 * Maps an adapter position to the height and top its row had when it was last the first
	 * visible row; getScrollY sums these.
	 */
	private SparseArray recordSp = new SparseArray(0);

	private int mCurrentfirstVisibleItem = 0;
	private int preScrollY = 0;
	/**
	 * Scroll distance built up since the title bar last toggled or reached its threshold;
	 * preScrollY is the previous offset.
	 */
	private int height = 0;

	private List<MainEnty> data = new ArrayList<MainEnty>();
	private LinearLayout topLayout;
	/**
	 * Cleared by an empty-button click; only the request failure callback sets it back to true.
	 */
	private boolean emptyBtnClickable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built once and reused when the fragment's view is recreated, so the list and
		// its data survive.
		if (contextView == null) {
			initView(inflater);
		}
		// A view can have only one parent, so it is detached from its old container before being
		// returned again; otherwise adding it would throw IllegalStateException.
		if (contextView != null && contextView.getParent() != null) {
			ViewGroup vg = (ViewGroup) contextView.getParent();
			vg.removeView(contextView);
		}
		return contextView;
	}

	private void initView(LayoutInflater inflater) {
		contextView = inflater.inflate(R.layout.view_main_item, null, true);
		listView = (XLListView) contextView
				.findViewById(R.id.activity_main_listview);
		// Four times the default friction makes flings stop sooner.
		listView.setFriction(ViewConfiguration.getScrollFriction() * 4);

		// The 79dp spacer is the first child of the header, so the first row starts below the
		// overlaying title area; updateView changes its height.
		if (topLayout == null) {
			topLayout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					Tools.dip2px(getActivity(), 79));
			topLayout.setLayoutParams(params);
			listView.getHeaderView().addView(topLayout, 0);
		}
		listView.setPreLoadEnble(true);

		listView.setMode(XLListView.Mode.Both);

		// Pull-down restarts from page 1. Pull-up and scroll preload both request the next page
		// only while hasMore is set, and the preload flag only changes how a failure is reported.
		listView.setOnRefreshListener(new XLListView.OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(ListView refreshView) {
				downEvent();
			}

			@Override
			public void onPullUpToRefresh(ListView refreshView) {
				upEvent(false);
			}

			@Override
			public void onScrollRefresh(ListView refreshView) {
				upEvent(true);
			}
		});

		listView.setOnScrollListener(new XLListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (newMainTitileBar != null) {
					mCurrentfirstVisibleItem = firstVisibleItem;
					View firstView = view.getChildAt(0);
					if (firstView != null) {
						ItemRecod itemRecod = (ItemRecod) recordSp
								.get(firstVisibleItem);
						if (itemRecod == null) {
							itemRecod = new ItemRecod();
						}
						itemRecod.height = firstView.getHeight();
						itemRecod.top = firstView.getTop();
						// The first row's size is saved so that later offsets still count it after
						// it scrolls away; append replaces any earlier record for the same
						// position.
						recordSp.append(firstVisibleItem, itemRecod);
					}

					int titleH = Tools.dip2px(getActivity(), 44);

					int scrollY = getScrollY();
					// Deltas add up until their total reaches the bar height. With titleH at 88
					// px, deltas of 50 and 40 make 90, and the sign of the latest delta picks the
					// direction: content moving up hides the bar and moving down shows it, each
					// only if the bar is not already in that state.
					height += (scrollY - preScrollY);
					// height is reset only once the threshold is reached, so small back-and-forth
					// scrolls cancel each other before any toggle.
					if (Math.abs(height) >= titleH) {
						if (scrollY - preScrollY > 0) {
							// 向上
							if (newMainTitileBar.isIsOpened()) {
								newMainTitileBar.startTranslationYAnimation(0,
										-titleH, false);
								updateView();
							}
							height = 0;
						} else {
							// 向下
							if (!newMainTitileBar.isIsOpened()) {
								newMainTitileBar.startTranslationYAnimation(
										-titleH, 0, true);
								updateView();
							}
							height = 0;
						}

					}
					preScrollY = scrollY;

				}

			}
		});

		emptyView = contextView.findViewById(R.id.activity_main_list_empty);
		emptyBtn = (ImageView) contextView
				.findViewById(R.id.activity_main_list_empty_btn);
		// The fragment must be created with an "arg" string, since arg.equals is called on it
		// next.
		arg = getArguments().getString("arg");

		// The cached page is shown at once, and the server request that follows replaces it.
		initDataBySp();
		if (!arg.equals("0")) {
			requestForHomePage(false, false, arg);
		}
		emptyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emptyBtnClickable) {
					emptyBtnClickable = false;
					// Retrying from the empty view always restarts at page 1 and shows the loading
					// dialog.
					pageIndex = 1;
					if (!arg.equals("0")) {
						requestForHomePage(true, false, arg);
					}
				}
			}

		});

		if (bearView == null) {
			bearView = inflater.inflate(R.layout.index_bear_anim, null);
		}

	}

	/**
	 * 工具条
	 * 
	 * @param newMainTitileBar
	 */
	public void setNewMainTitileBar(NewMainTitileBar newMainTitileBar) {
		this.newMainTitileBar = newMainTitileBar;
	}

	public void downEvent() {
		pageIndex = 1;
		requestForHomePage(false, false, arg);
	}

	private void upEvent(boolean isPreLoad) {
		if (hasMore) {
			requestForHomePage(false, isPreLoad, arg);
		}
	}

	/**
	 * 从缓存里取数据
	 */
	private void initDataBySp() {
		// The cache is keyed by arg as an int. An empty cache shows the empty view, but initData
		// type 0 still builds the adapter on an empty list, so later pages have an adapter to
		// notify.
		String datas = SharePerferenceHelper.getHomeItemPageCache(Integer
				.parseInt(arg));
		if (TextUtils.isEmpty(datas)) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		initData(false, datas, 0);
	}

	/**
	 * type decides how datas is applied: 0 replaces the list and makes a new adapter, 1 adds a
	 * server page (clearing first when pageIndex is 1) and advances pageIndex, 2 only refreshes,
	 * and 3 replaces in place and sets pageIndex to 2, or to 1 when arg is "0". Nothing happens
	 * before initView has created listView.
	 */
	public void initData(boolean isShowLoading, String datas, int type) {
		if (listView != null) {
			if (type == 0) {
				if (!data.isEmpty()) {
					data.clear();
				}
				if (!TextUtils.isEmpty(datas)) {
					data.addAll(FastjsonTools.toJsonArray(datas,
							MainEnty.class));
				}
				mainAdapter = new MainAdapter(getActivity(), data, arg);
				listView.setAdapter(mainAdapter);
				hideEmptyView();
			} else if (type == 1) {
				if (pageIndex == 1 && !data.isEmpty()) {
					// A first page replaces the list, so the end-of-list footer image from a
					// previous run is removed too.
					listView.getFooterView().removeView(bearView);
					data.clear();
				}
				if (mainAdapter != null) {
					data.addAll(FastjsonTools.toJsonArray(datas,
							MainEnty.class));
					mainAdapter.notifyDataSetChanged();
					hideEmptyView();
				}
				pageIndex++;
			} else if (type == 2) {
				if (mainAdapter != null) {
					mainAdapter.notifyDataSetChanged();
					hideEmptyView();
				}
			} else if (type == 3) {
				pageIndex = 1;
				data.clear();
				if (mainAdapter != null) {
					data.addAll(FastjsonTools.toJsonArray(datas,
							MainEnty.class));
					mainAdapter.notifyDataSetChanged();
					hideEmptyView();
				}
				if (!arg.equals("0")) {
					pageIndex++;
				} else
					pageIndex = 1;
			}

			// After a type 1 page, pageIndex is at least 2, so this hide runs only for the other
			// types.
			if (isShowLoading && pageIndex == 1) {
				LoadingDialog.hideLoadingDialog();
			}

		}
	}

	/**
	 * The empty view is only ever hidden here, once the list has rows.
	 */
	private void hideEmptyView() {
		if (!data.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * type is the server feed type. pageindex and pagesize come from pageIndex at call time, and
	 * the loading dialog is shown only for a first page that asks for it.
	 */
	private void requestForHomePage(final boolean isShowLoading,
			final boolean isPreLoad, final String type) {
		if (isShowLoading && pageIndex == 1) {
			LoadingDialog.showLoadingDialog(getActivity());
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("version",
				SharePerferenceHelper.getHomePageVersion());
		map.put("token",
				SharePerferenceHelper.getToken());
		map.put("type", type);
		map.put("pageindex",
				String.valueOf(pageIndex));
		map.put("pagesize",
				String.valueOf(PAGESIZE));

		String url = WebUtil.toUrl("getMileZaIndexPage",
				WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);

					String version = obj.getString("version");
					boolean flag = obj.getBoolean("success");
					// hasMore is stored before success is checked, so a failed response still
					// updates it.
					hasMore = obj.getBoolean("hasmore");

					if (flag) {
						SharePerferenceHelper.saveHomePageVersion(version);

						// 与缓存里比较内容
						String datas = obj.getString("datas");
						// pageIndex is read when the response arrives, and page one is the only
						// page checked against stored tabs and cache.
						if (pageIndex == 1) {
							String tabs = obj.optString("tab");
							if (!TextUtils.isEmpty(tabs)) {
								String sp_tabs = SharePerferenceHelper
										.getMainTab();
								// 保存tab
								SharePerferenceHelper.saveMainTab(tabs);
								// When the stored tabs differ, the new tabs are already saved and
								// a broadcast is sent. The return then skips caching and showing
								// this response and the refresh-completion steps below.
								if (!TextUtils.isEmpty(sp_tabs)) {
									if (!tabs.equals(sp_tabs)) {
										// 并判断缓存里是不是与最新的tab是否一致，不一致，tab已经更新
										// 发广播刷新界面
										try {
											((CustomApplication) getActivity()
													.getApplicationContext())
													.sendHomePageBroadcast(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return;
									}
								}
							}

							// The page is written when no cache exists or when it differs, so the
							// next initDataBySp shows the latest first page.
							String sp_item_page = SharePerferenceHelper
									.getHomeItemPageCache(Integer
											.parseInt(arg));
							if (!TextUtils.isEmpty(sp_item_page)) {
								if (!datas.equals(sp_item_page)) {
									// 不相同再刷新
									SharePerferenceHelper.saveHomeItemPageCache(
											datas, Integer.parseInt(arg));
								}
							} else {
								SharePerferenceHelper.saveHomeItemPageCache(
										datas, Integer.parseInt(arg));
							}
						}

						if (isShowLoading && pageIndex == 1) {
							LoadingDialog.hideLoadingDialog();
						}

						// Type 1 adds the page, or replaces the list on page 1, and advances
						// pageIndex.
						initData(isShowLoading, datas, 1);

					} else {
						if (isShowLoading && pageIndex == 1) {
							LoadingDialog.hideLoadingDialog();
						}

						String message = obj.getString("message");
						if (!TextUtils.isEmpty(message)) {
							Tools.toastShow(message);
						}
					}

					// 加载更多变成加载完成
					listView.onRefreshComplete("加载完成", hasMore);

					// 如果没有更多显示文字及显示图片
					if (!hasMore) {
						// With no more pages only pull-down stays enabled and the end image is
						// added to the footer. The parent check stops a second add, which would
						// throw.
						listView.setMode(XLListView.Mode.Start);
						if (bearView.getParent() == null) {
							listView.getFooterView().addView(bearView, 0);
						}
					} else {
						listView.setMode(XLListView.Mode.Both);
						listView.getFooterView().removeView(bearView);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {

				// Any failure makes the empty-view retry usable again.
				emptyBtnClickable = true;

				// A failed preload passes false in place of hasMore.
				if (isPreLoad) {
					listView.onRefreshComplete("加载失败", false);
				} else {
					listView.onRefreshComplete("加载失败", hasMore);
				}
				// The footer mode is updated unless this was a first-page request with the loading
				// dialog.
				if (isShowLoading && pageIndex == 1) {
					LoadingDialog.hideLoadingDialog();
				} else {
					if (!hasMore) {
						listView.setMode(XLListView.Mode.Start);
						if (bearView.getParent() == null) {
							listView.getFooterView().addView(bearView, 0);
						}
					} else {
						listView.setMode(XLListView.Mode.Both);
						listView.getFooterView().removeView(bearView);
					}
				}
			}

		});

	}

	/**
	 * Last measured height and top of one list row, stored per position in recordSp.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;
	}

	/**
	 * 根据工具条是否展开，调整列表头部占位的高度
	 */
	public void updateView() {
		// The two heights, 79dp and 35dp, differ by 44dp, the same distance the scroll listener
		// slides the bar, so the spacer shrinks by exactly the hidden part.
		if (newMainTitileBar != null && topLayout != null) {
			if (newMainTitileBar.isIsOpened()) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout
						.getLayoutParams();
				params.height = Tools.dip2px(getActivity(), 79);
				topLayout.setLayoutParams(params);
				topLayout.requestLayout();
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout
						.getLayoutParams();
				params.height = Tools.dip2px(getActivity(), 35);
				topLayout.setLayoutParams(params);
				topLayout.requestLayout();
			}
		}
	}

	/**
	 * Adds the recorded heights of all rows above the first visible one, then subtracts that row's
	 * top. Rows 0 and 1 at 200 and 150 px, with row 2 first visible at top -40, give 350 + 40 =
	 * 390. Positions never recorded count as 0.
	 */
	private int getScrollY() {
		int height = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
			if (itemRecod != null) {
				height += itemRecod.height;
			}
		}
		ItemRecod itemRecod = (ItemRecod) recordSp
				.get(mCurrentfirstVisibleItem);
		if (null == itemRecod) {
			itemRecod = new ItemRecod();
		}
		return height - itemRecod.top;
	}
}
