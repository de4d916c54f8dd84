/*
 * Shows the signed-in shop's goods as a paged pull-to-refresh list that can be filtered by shelf
 * type from a drop-down under the title and sorted by three tabs, each tab flipping between two
 * directions. Every filter or sort change clears goodsLists, resets paging and calls
 * requestGoodsData. Its success callback appends the returned page, reads the shelf types and
 * count the first time, and sets the pull mode for the next page. The filter, sort, paging and
 * list fields are shared by the click handlers, the callbacks and onActivityResult. The share
 * button looks up the shop image once and caches it before opening the share dialog. Results from
 * the batch-edit screen reload the list, and results for the two public request codes update one
 * row's image.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.NewShelfManageAdapter;
import com.mileza.fragment.DrapDownMenu;
import com.mileza.fragment.DrapDownMenu.OnDrapDownMenuItemClickListener;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.ProShareDialog;
import com.mileza.fragment.SharePopupWindow;
import com.mileza.module.ShelfManageDataInfo;
import com.mileza.module.ShelfManageGoodsList;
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

public class NewShelfManageActivity extends BaseActivity {

	/**
	 * The batch-edit screen is started with this code, and a result for it reloads the list.
	 * Results for REQUEST_CODE_2 and REQUEST_CODE_3 both go to dealActivityResult.
	 */
	private static final int	REQUEST_CODE_1 = 0;
	public static final int		REQUEST_CODE_2 = 1;
	public static final int		REQUEST_CODE_3 = 2;
	/**
	 * Inflated once in onCreate and reused as the content of the dialog that showYingDao opens.
	 */
	private View				view;

	/**
	 * shopPreviewUrl already ends in "?", so shopid 42 gives "...shop_two.html?shopid=42".
	 */
	private String getShareShopUrl(String shopid) {
		return shopPreviewUrl + "shopid=" + shopid;
	}

	/*********************************************** 标题栏 ******************************************************/
	private NewTitleBar	shelf_manage_titlebar;
	/**
	 * Built on the first title tap, so its items are fixed to the drapItems known at that moment.
	 */
	private DrapDownMenu	mDrapDownMenu;

	/**********************************************中间部分*****************************************************/
	private LinearLayout	ll_filter_time;
	private LinearLayout	ll_filter_xiaoliang;
	private LinearLayout	ll_filter_yongjin;
	private TextView			tv_filter_time;
	private ImageView		iv_sort_time;
	private TextView			tv_filter_sell;
	private ImageView		iv_sort_sell;
	private TextView			tv_filter_payback;
	private ImageView		iv_sort_payback;
	private PullToRefreshListView	ptrl;				//内容主体ListView

	/**********************************************下方底部*****************************************************/
	private TextView			tv_shelfcount;			//货架数目
	private TextView			tv_goodscount;			//上架商品数目
	private Button				btn_share;				//分享
	private Button				btn_addgoods;			//添加商品

	/**********************************************无商品时的下方*****************************************************/
	private RelativeLayout		rl_page_1;
	private RelativeLayout		rl_page_2;
	private Button				btn_purchase;			//去选购

	/**********************************************业务数据*****************************************************/
	private NewShelfManageAdapter	mNewShelfManageAdapter;
	/**
	 * Index into drapItems, sent as "filter". 0 also makes the title read "货架管理" instead of a
	 * shelf name.
	 */
	private int			filterItem							= 0;		//TAB过滤条件
	/**
	 * Selected sort tab, 0 to 2, matching the three filter layouts in initView.
	 */
	private int			sortItem								= 0;
	/**
	 * Sort direction, 0 or 1, flipped by tapping the already selected tab.
	 */
	private int			sortType								= 0;
	/**
	 * Set to the list size after each successful load. Zero marks the first page, which the
	 * callbacks treat specially.
	 */
	private int			beginIndex							= 0;		//分页参数 			
	/**
	 * Taken from each response's hasmore flag; upEvent requests nothing more once it is false.
	 */
	private boolean		hasMore								= true;
	/**
	 * Filled from the first successful response and never rebuilt. While it is null, the drop-down
	 * and batch management do nothing.
	 */
	private String[]		drapItems							= null;	//货架类型 
	private String		myShopName							= "";
	private List<ShelfManageGoodsList>	goodsLists		= new ArrayList<ShelfManageGoodsList>();

	/**
	 * Only read by the add-goods button, which does nothing while it is 0.
	 */
	private int			shelveCount							= 0;
	private int			goodsCount							= 0;

	private SharePopupWindow	sharePopupWindow;
	public static String shopPreviewUrl					= "http://wap.shop.example/wap/tmpl/shop/shop_two.html?";
    /**
     * Empty until the shop lookup in share succeeds; once set, later shares skip the lookup.
     */
    private String       shareShopImage                                                      = "";   //分享店铺的图片地址
	
	/**                     请求到商铺ITEM                                                                             **/
	IWebCallback bindGoodsSuccessCallback = new IWebCallback() {

		@Override
		public void webCallback(String jsonString) {
			try {
				Log.i("rex", jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				// Paging flags, counts and shelf types come from "datainfo"; the rows come from
				// the sibling "goods" array.
				JSONObject job = jsonObject.getJSONObject("datainfo");
				ShelfManageDataInfo mShelfManageDataInfo = FastjsonTools.toJsonObj(job.toString(),
						ShelfManageDataInfo.class);
				hasMore = (mShelfManageDataInfo.isHasmore());
				// Only the first successful response fills the shelf types and the shelf-count
				// label. Later pages and re-sorts keep them.
				if (drapItems == null) {
					String goodsTypes = mShelfManageDataInfo.getGoodstypes();
					List<String> goodsTypeList = FastjsonTools.toJsonArray(goodsTypes, String.class);
					int s = goodsTypeList.size();
					drapItems = new String[s];
					for (int i = 0; i < s; i++) {
						drapItems[i] = goodsTypeList.get(i);
					}
					shelveCount = mShelfManageDataInfo.getShelvescount();
					tv_shelfcount.setText("当前货架：" + shelveCount + "个");
				}
				// The goods count is refreshed on every response, unlike the shelf count.
				goodsCount = mShelfManageDataInfo.getGoodscount();
				updateUpGoodsView(goodsCount);
				JSONArray jsonArray = jsonObject.getJSONArray("goods");

				List<ShelfManageGoodsList> requestGoodsLists = FastjsonTools.toJsonArray(jsonArray.toString(),
						ShelfManageGoodsList.class);

				// A first-page response hides the loading dialog that requestGoodsData showed and
				// drops rows left from an earlier filter or sort.
				if (beginIndex == 0) {
					LoadingDialog.hideLoadingDialog();
					if (!goodsLists.isEmpty())
						goodsLists.clear();
				}
				goodsLists.addAll(requestGoodsLists);
				// An empty result shows page 2 and hides batch management. Any rows show page 1
				// and the batch-management text.
				if (goodsLists.isEmpty()) {
					switchPage(View.GONE, View.VISIBLE, View.GONE);
				} else {
					switchPage(View.VISIBLE, View.GONE, View.VISIBLE);
				}

				// The adapter is built once around the shared goodsLists, so later loads only need
				// notifyDataSetChanged. It relies on drapItems having been set above.
				if (mNewShelfManageAdapter == null) {
					mNewShelfManageAdapter = new NewShelfManageAdapter(NewShelfManageActivity.this, goodsLists,
							drapItems.length);
					ptrl.setAdapter(mNewShelfManageAdapter);
				} else {
					mNewShelfManageAdapter.notifyDataSetChanged();
				}
				// After a second page of 20 rows on top of 20, beginIndex becomes 40.
				beginIndex = goodsLists.size();
				ptrl.onRefreshComplete();
				// With no more pages the pull gesture is switched off; otherwise only pulling from
				// the end is allowed, which calls upEvent.
				if (!hasMore) {
					ptrl.setMode(Mode.DISABLED);
				} else {
					ptrl.setMode(Mode.PULL_FROM_END);
				}

			} catch (JSONException e) {
				// A malformed response is handled the same way as a failed request.
				e.printStackTrace();
				bindGoodsFailtrueCallback.webCallback(jsonString);
			}
		}
	};

	IWebCallback bindGoodsFailtrueCallback = new IWebCallback() {

		@Override
		public void webCallback(String jsonString) {
			// A failed first page still shows page 1 and the batch-management text, not the empty
			// page. A failed later page only stops the refresh indicator.
			if (beginIndex == 0) {
				LoadingDialog.hideLoadingDialog();
				switchPage(View.VISIBLE, View.GONE, View.VISIBLE);
			}

			ptrl.onRefreshComplete();
		}
	};

	/** ------------------------------------分割 下面为生命周期部分-------------------------------------------------------**/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msd_open_shelf_manage);
		// The shop name becomes the title of the share dialog.
		myShopName = getIntent().getStringExtra("myshopname");
		view = getLayoutInflater().inflate(R.layout.goods_yingdao, null, false);
		initView();
		requestGoodsData();
		// The guide dialog opens only when the caller passes "show" as "yes".
		String ifShow = getIntent().getStringExtra("show");
		if(ifShow != null && ifShow.equals("yes")){
			showYingDao();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void showYingDao(){
		// The dialog closes on back or on an outside tap, besides the button wired below.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		// Tapping this part of the guide closes it and passes the first row, at position 0, to the
		// adapter, provided rows have already loaded.
		View btm = view.findViewById(R.id.upDownYingdaoId);
		btm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(mNewShelfManageAdapter != null && goodsLists != null && goodsLists.size() != 0){
					mNewShelfManageAdapter.yinDaoClick(goodsLists.get(0), 0);
				}
			}
			
		});
		
		// The inflated view becomes the window content after show(), and the window was already
		// made full-screen.
		window.setContentView(view);
		window.setGravity(Gravity.TOP);
		
	}
	
	private void initView() {
		/**                                              中间部分                                                                       **/
		//标题筛选方式
		ll_filter_time = (LinearLayout) findViewById(R.id.shelf_manage_ll_filter_time);
		ll_filter_xiaoliang = (LinearLayout) findViewById(R.id.shelf_manage_ll_filter_xiaoliang);
		ll_filter_yongjin = (LinearLayout) findViewById(R.id.shelf_manage_ll_filter_yongjin);

		//标题筛选箭头
		iv_sort_payback = (ImageView) findViewById(R.id.shelf_manage_ll_filter_yongjin_iv);
		iv_sort_time = (ImageView) findViewById(R.id.shelf_manage_ll_filter_time_iv);
		iv_sort_sell = (ImageView) findViewById(R.id.shelf_manage_ll_filter_xiaoliang_iv);

		//标题文字
		tv_filter_time = (TextView) findViewById(R.id.shelf_manage_ll_filter_time_tv);
		tv_filter_sell = (TextView) findViewById(R.id.shelf_manage_ll_filter_xiaoliang_tv);
		tv_filter_payback = (TextView) findViewById(R.id.shelf_manage_ll_filter_yongjin_tv);

		// The three tabs map to sortItem 0 (time), 1 and 2, the same indexes setSortItemBackGround
		// switches on.
		ll_filter_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sortByItem(0);
			}
		});

		ll_filter_xiaoliang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sortByItem(1);
			}
		});
		ll_filter_yongjin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sortByItem(2);
			}
		});

		ptrl = (PullToRefreshListView) findViewById(R.id.shelf_manage_prlv);
		// Pulling stays off until the first response picks a mode from hasMore.
		ptrl.setMode(Mode.DISABLED);
		ptrl.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				upEvent();
			}
		});
		/**                                              底部                                                              **/
		tv_shelfcount = (TextView) findViewById(R.id.shelf_manager_belowbanner_tv_shelfcount);
		tv_goodscount = (TextView) findViewById(R.id.shelf_manager_belowbanner_tv_goodscount);
		btn_share = (Button) findViewById(R.id.shelf_manager_belowbanner_btn_share);
		btn_addgoods = (Button) findViewById(R.id.shelf_manager_belowbanner_btn_addgoods);

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		// With no shelves the tap only logs.
		btn_addgoods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shelveCount > 0) {
					Intent intent = new Intent(NewShelfManageActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					Log.d("NewShelfManageActivity", "货架数量为0");
				}
			}
		});

		/**                                              无商品页面                                                         **/
		rl_page_1 = (RelativeLayout) findViewById(R.id.shelf_manage_page_1);
		rl_page_2 = (RelativeLayout) findViewById(R.id.shelf_manage_page_2);
		btn_purchase = (Button) findViewById(R.id.shelf_manage_btn_purchase);
		btn_purchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewShelfManageActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		/**                                         头部                                                                 **/
		shelf_manage_titlebar = (NewTitleBar) findViewById(R.id.shelf_manage_titlebar);
		shelf_manage_titlebar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		shelf_manage_titlebar.setLeftText("", View.GONE);
		shelf_manage_titlebar.setCenterText("货架管理", View.VISIBLE);
		shelf_manage_titlebar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.VISIBLE);
		shelf_manage_titlebar.setRightText("批量管理", View.VISIBLE);
		shelf_manage_titlebar.setRightImage(0, View.GONE);
		//center
		shelf_manage_titlebar.bindCenterOnClickListener(new OnClickListener() {

			// Before the first response, drapItems is null and showDrapDownMenu ignores the tap.
			@Override
			public void onClick(View v) {
				showDrapDownMenu(drapItems);
			}
		});
		//left image
		shelf_manage_titlebar.bindLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NewShelfManageActivity.this.finish();

			}
		});
		//right 
		shelf_manage_titlebar.bindRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//批量管理
				if (drapItems != null) {
					Intent intent = new Intent(NewShelfManageActivity.this, EditShellManageActivity.class);
					intent.putExtra("drapitems", drapItems);
					startActivityForResult(intent, REQUEST_CODE_1);
				}
			}
		});
		//设置内容主体样式
		setSortItemBackGround(0, true);
		//初始化界面
		switchPage(View.GONE, View.GONE, View.GONE);
	}

	/*****************************************************事件处理部分*******************************************************/
	//按货架类型筛选
	private void filterGoods(int filterItem) {
		// Picking the filter that is already active does nothing.
		if (this.filterItem != filterItem) {
			updateCenterText(filterItem);
			if (mNewShelfManageAdapter != null) {
				goodsLists.clear();
				mNewShelfManageAdapter.notifyDataSetChanged();
				mNewShelfManageAdapter.setFilterItem(filterItem);
			}
			// resetAll zeroes filterItem, so the new value must be assigned after it, or the
			// request would go out with filter 0.
			resetAll();
			setSortItemBackGround(0, true);
			this.filterItem = filterItem;
			if (ptrl != null) {
				ptrl.setMode(Mode.DISABLED);
			}
			requestGoodsData();
		}
	}

	/**
	 * A tap on the selected tab flips sortType and animates its arrow. A tap on another tab starts
	 * that tab at sortType 0 with no animation. Example: tapping tab 1 twice gives sortType 0,
	 * then 1, and the second tap rotates the arrow from 0 to 180.
	 */
	private void sortByItem(int newSortItem) {
		boolean isfrist = true;
		if (sortItem == newSortItem) {
			isfrist = false;
			sortType = 1 - sortType;
		} else {
			sortType = 0;
		}
		setSortItemBackGround(newSortItem, isfrist);

		if (mNewShelfManageAdapter != null) {
			goodsLists.clear();
			mNewShelfManageAdapter.notifyDataSetChanged();
		}
		this.sortItem = newSortItem;
		// Only paging is reset, so the current shelf filter stays in force.
		resetPage();
		if (ptrl != null) {
			ptrl.setMode(Mode.DISABLED);
		}

		requestGoodsData();
	}

	private void updateCenterText(int filterItem) {
		String centerText;
		if (filterItem == 0) {
			centerText = "货架管理";
		} else {
			// Only reached from the drop-down, which exists only once drapItems is filled, so the
			// index is in range.
			centerText = drapItems[filterItem];
		}
		shelf_manage_titlebar.setCenterText(centerText, View.VISIBLE);
	}

	/******************************************模块化子事件************************************************************/
	private void switchPage(int visibility, int visibility2, int visibility3) {
		rl_page_1.setVisibility(visibility);
		rl_page_2.setVisibility(visibility2);
		shelf_manage_titlebar.setRightText("批量管理", visibility3);
	}

	/**
	 * Brings the filter back to the first shelf type and the sort to the first tab in direction 0,
	 * then clears paging.
	 */
	public void resetAll() {
		filterItem = 0;
		sortItem = 0;
		sortType = 0;
		resetPage();
	}

	public void resetPage() {
		beginIndex = 0;
		hasMore = true;
	}

	/**
	 * First every tab goes back to its plain look, then only the chosen one is highlighted. Any
	 * index outside 0 to 2 leaves none selected.
	 */
	private void setSortItemBackGround(int sortitem, boolean isFrist) {
		ll_filter_time.setBackgroundResource(R.drawable.tab_bg_1);
		ll_filter_xiaoliang.setBackgroundResource(R.drawable.tab_bg_1);
		ll_filter_yongjin.setBackgroundResource(R.drawable.tab_bg_1);

		iv_sort_payback.setVisibility(View.GONE);
		iv_sort_sell.setVisibility(View.GONE);
		iv_sort_time.setVisibility(View.GONE);

		iv_sort_payback.clearAnimation();
		iv_sort_sell.clearAnimation();
		iv_sort_time.clearAnimation();

		tv_filter_time.setEnabled(false);
		tv_filter_sell.setEnabled(false);
		tv_filter_payback.setEnabled(false);

		switch (sortitem) {
		case 0:
			ll_filter_time.setBackgroundResource(R.drawable.tab_bg);
			tv_filter_time.setEnabled(true);

			iv_sort_time.setVisibility(View.VISIBLE);
			iv_sort_time.setImageResource(R.drawable.tab_small_arrow_1);
			if (!isFrist) {
				// After the flip, direction 0 turns the arrow from 180 to 360 and direction 1 from
				// 0 to 180, so the arrow always rotates onward from where it was left.
				if (this.sortType == 0) {
					Tools.startRotateAnimation(iv_sort_time, 180, 360);
				} else {
					Tools.startRotateAnimation(iv_sort_time, 0, 180);
				}
			}
			break;
		case 1:
			ll_filter_xiaoliang.setBackgroundResource(R.drawable.tab_bg);
			tv_filter_sell.setEnabled(true);

			iv_sort_sell.setVisibility(View.VISIBLE);
			iv_sort_sell.setImageResource(R.drawable.tab_small_arrow_1);
			if (!isFrist) {
				if (this.sortType == 0) {
					Tools.startRotateAnimation(iv_sort_sell, 180, 360);
				} else {
					Tools.startRotateAnimation(iv_sort_sell, 0, 180);
				}
			}
			break;
		case 2:
			ll_filter_yongjin.setBackgroundResource(R.drawable.tab_bg);
			tv_filter_payback.setEnabled(true);

			iv_sort_payback.setVisibility(View.VISIBLE);
			iv_sort_payback.setImageResource(R.drawable.tab_small_arrow_1);
			if (!isFrist) {
				if (this.sortType == 0) {
					Tools.startRotateAnimation(iv_sort_payback, 180, 360);
				} else {
					Tools.startRotateAnimation(iv_sort_payback, 0, 180);
				}
			}
			break;

		default:
			break;
		}

	}

	/**************************************************网络请求部分************************************************************/
	public void requestGoodsData() {
		// The offset sent to the server is the number of rows already held. With 20 rows loaded,
		// beginindex is "20"; an emptied list asks for the first page and shows the loading
		// dialog.
		int beginindex = goodsLists.size();
		if (beginindex == 0) {
			LoadingDialog.showLoadingDialog(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("filter", String.valueOf(filterItem));
		params.put("sortitem", String.valueOf(sortItem));
		params.put("sorttype", String.valueOf(sortType));
		params.put("beginindex", String.valueOf(beginindex));
		String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_MYSHOP_ITEMS, WebUtil.SHELVE_MANAGE_MODULE, params);
		// Both callbacks read beginIndex, not this local offset, to decide whether the reply is a
		// first page.
		WebUtil.sendRequest(url, null, bindGoodsSuccessCallback, bindGoodsFailtrueCallback);
	}

	private void upEvent() {
		// Called by the pull from the end, and skipped once the server has said there are no more
		// pages.
		if (hasMore)
			requestGoodsData();
	}

	/*******************************************网络回调部分***********************************************************/
	public void updateUpGoodsView() {
		// Takes one from the stored goods count and redraws the label.
		goodsCount--;
		updateUpGoodsView(goodsCount);
	}

	public void updateUpGoodsView(int goodscount) {
		tv_goodscount.setText("已有商品：" + goodscount + "件");
	}

	public void share() {
		// The shop image is fetched first while it isn't known, and the dialog opens once the
		// lookup has answered; a failed lookup still opens it, without the image.
		if(TextUtils.isEmpty(shareShopImage)){
		    // The shop id is appended to the lookup URL, and the reply is expected to carry
		    // "shopimg".
		    String getShopUrl = WebUtil.toUrl("http://apprestful.shop.example:8080/getshopname/android/") + SharePerferenceHelper.getShopId();
		    IWebCallback shopCallback = new IWebCallback() {
				
				@Override
				public void webCallback(String jsonString) {
					try {
						JSONObject shopObj = new JSONObject(jsonString);
						// If parsing fails, shareShopImage stays empty, so the next share repeats
						// the lookup.
						shareShopImage = shopObj.getString("shopimg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					showShopShareDialog();
				}
			};
	        // The same callback serves success and failure, so the dialog opens either way.
	        WebUtil.sendRequest(getShopUrl, null, shopCallback, shopCallback);
		} else {
			showShopShareDialog();
		}
	}

	/** Shows the shop's share dialog, unless the screen has closed while the shop's image loaded. */
	private void showShopShareDialog() {
		if (isFinishing()) {
			return;
		}
		ProShareDialog proShareDialog = new ProShareDialog(this);
		String title = myShopName;
		// The shop id from preferences also forms the share link through getShareShopUrl.
		String shopId = String.valueOf(SharePerferenceHelper.getShopId());
		proShareDialog.showShareDialog(title,"达人开店，好货推荐，货源靠谱，胜过亲友，专业精选，阳光物流，便捷海淘，极速到家！",getShareShopUrl(shopId),shareShopImage, false);
	}

	private void showDrapDownMenu(String[] items) {
		if (items != null) {
			if (mDrapDownMenu == null) {
				// The menu is 400 wide, and its text colours are set before the items are added.
				mDrapDownMenu = new DrapDownMenu(this, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
				mDrapDownMenu.setItemTextColor(getResources().getColor(R.color.color_gray2));
				mDrapDownMenu.setItemTextColorForNoclick(getResources().getColor(R.color.color_gray1));
				mDrapDownMenu.setItemView(items, null);
				mDrapDownMenu.setOnDrapDownMenuItemClickListener(new OnDrapDownMenuItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// The tapped position is used directly as filterItem, so the first item
						// means filter 0.
						filterGoods(position);
						mDrapDownMenu.dismiss();
					}
				});
			}
			// Centres the 400-wide menu under the title bar. On a 1080-wide screen the offset is
			// 540 - 200 = 340.
			int xoff = Tools.getScreenWidth() / 2 - 200;
			mDrapDownMenu.showAsDropDown(shelf_manage_titlebar, xoff, 0);
		}
	}


	private void dealActivityResult(Intent data) {
		// Nothing changes unless the result carries "isrefresh" true. The row at "position" then
		// gets the returned image, if that row is still in the list.
		boolean isRefresh = data.getBooleanExtra("isrefresh", false);
		if (isRefresh) {
			int pos = data.getIntExtra("position", 0);
			if (pos < goodsLists.size()) {
				String imageUrl = data.getStringExtra("imageurl");
				goodsLists.get(pos).setImage(imageUrl);
				if (mNewShelfManageAdapter != null) {
					mNewShelfManageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_1) {
				// A missing "refresh" extra counts as true, so any OK result from batch edit
				// reloads.
				boolean isRefresh = data.getBooleanExtra("refresh", true);
				if (isRefresh) {
					// The old rows are cleared only if an adapter exists. Either way a new request
					// goes out.
					if (mNewShelfManageAdapter != null) {
						resetPage();
						goodsLists.clear();
						mNewShelfManageAdapter.notifyDataSetChanged();
					}
					requestGoodsData();
				}
			} else if (requestCode == REQUEST_CODE_2) {
				dealActivityResult(data);
			} else if (requestCode == REQUEST_CODE_3) {
				dealActivityResult(data);
			}
		}
	}
}
