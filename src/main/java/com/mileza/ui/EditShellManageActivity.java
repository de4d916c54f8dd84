/*
 * Lets the user pick shop goods from a server-loaded list and then delete them or change their
 * shelf state in batch, reporting back to the caller whether anything changed. onCreate builds the
 * views and fetches the list. Each server reply fills or edits goodsList, which the adapter shows
 * by reference, while the shared SelectListener tracks the chosen ids and positions. Selection
 * changes come back through MyOnSelectedAllListener, which updates the title text, isAllSelect and
 * the bottom buttons. Picking a drop-down item resets sorting, clears the list and fetches again
 * with the new filter, and leaving always goes through goBack.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.EditShelfManageAdapter;
import com.mileza.fragment.DrapDownMenu;
import com.mileza.fragment.DrapDownMenu.OnDrapDownMenuItemClickListener;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.EditShelfManageGoodsInfo;
import com.mileza.module.SelectListener;
import com.mileza.module.SelectListener.OnSelectedAllListener;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditShellManageActivity extends BaseActivity{
	private NewTitleBar shelf_manage_titlebar;
	private PullToRefreshListView ptrl;
	private EditShelfManageAdapter mEditShelfManageAdapter;
	private DrapDownMenu mDrapDownMenu;
	private String[] drapItems;
	private RelativeLayout rl_page_1;
	private RelativeLayout rl_page_2;
	private Button btn_purchase;
	private Button btn_delete;
	private Button btn_up;
	private Button btn_down;
	/**
	 * Filter index, 0 by default; it is sent as the "filter" parameter and also indexes drapItems
	 * for the title text.
	 */
	private int filterItem = 0;//默认为0
	/**
	 * sortItem and sortType are sent as "sortitem" and "sorttype"; within this activity they are
	 * only ever reset to 0.
	 */
	private int sortItem = 0;//默认为0
	private int sortType = 0;//默认为0
	private SelectListener mSelectListener;
	/**
	 * Kept in step by MyOnSelectedAllListener; it decides whether the left title button selects
	 * everything or clears everything.
	 */
	private boolean isAllSelect = false;
	/**
	 * Set once any delete or shelf change succeeds, and returned to the caller as the "refresh"
	 * extra.
	 */
	private boolean isRefresh = false;
	
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<EditShelfManageGoodsInfo> goodsList = new ArrayList<EditShelfManageGoodsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_shelmanage);
		
		// Labels for the filter drop-down; position i in this array is the filter value sent when
		// that item is picked. If the extra is absent, tapping the center title does nothing.
		this.drapItems = getIntent().getStringArrayExtra("drapitems");
		
		initView();
		// The request starts only after initView, because its callbacks use ptrl and the page
		// layouts.
		requestGoodsData();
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
	
	private void initView(){
		this.shelf_manage_titlebar = (NewTitleBar)findViewById(R.id.edit_shelf_manage_titlebar);
		this.shelf_manage_titlebar.setLeftImage(0, View.GONE);
		this.shelf_manage_titlebar.setLeftText("\u5168\u90e8\u9009\u62e9", View.VISIBLE);
		this.shelf_manage_titlebar.setCenterText("\u8d27\u67b6\u7ba1\u7406", View.VISIBLE);
		this.shelf_manage_titlebar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.VISIBLE);
		this.shelf_manage_titlebar.setRightText("\u5b8c\u6210", View.VISIBLE);
		this.shelf_manage_titlebar.setRightImage(0, View.GONE);
		this.shelf_manage_titlebar.bindCenterOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDrapDownMenu(drapItems);
			}
		});
		this.shelf_manage_titlebar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEventForSelect(shelf_manage_titlebar.getLeftView());
			}
		});
		this.shelf_manage_titlebar.bindRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		this.ptrl = (PullToRefreshListView)findViewById(R.id.edit_shelf_manage_prlv);
		// Pull gestures are disabled, so the list reloads only through a filter change.
		this.ptrl.setMode(Mode.DISABLED);
		
		this.rl_page_1 = (RelativeLayout)findViewById(R.id.edit_shelf_manage_page_1);
		this.rl_page_2 = (RelativeLayout)findViewById(R.id.edit_shelf_manage_page_2);
		this.btn_purchase = (Button)findViewById(R.id.edit_shelf_manage_btn_purchase);
		this.btn_purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditShellManageActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		this.btn_delete = (Button)findViewById(R.id.edit_shelf_manage_batch_btn_delete);
		this.btn_up = (Button)findViewById(R.id.edit_shelf_manage_batch_btn_up);
		this.btn_down = (Button)findViewById(R.id.edit_shelf_manage_batch_btn_down);
		this.btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEventForDelete();
			}
		});
		this.btn_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEventForUp();
			}
		});
		this.btn_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEventForDown();
			}
		});
		
		// Both the list page and the empty page stay hidden until the first server reply picks one
		// of them.
		switchPage(View.GONE, View.GONE);
	}
	
	/**
	 * 返回时操作的处理
	 */
	private void goBack(){
		// Selection marks live on the shared goods items, so a full selection is cleared before
		// leaving.
		if(isAllSelect && mSelectListener != null){
			this.mSelectListener.cancleSelectedAll();
		}
		Intent result = new Intent();
		if(this.isRefresh){
			result.putExtra("refresh", true);
		}else{
			result.putExtra("refresh", false);
		}
		// The result is RESULT_OK on every exit, including the back key; callers read the
		// "refresh" extra to know whether data changed.
		EditShellManageActivity.this.setResult(Activity.RESULT_OK, result);
		EditShellManageActivity.this.finish();
	}
	
	/**
	 * 点击全部选择按钮
	 */
	private void clickEventForSelect(View v){
		// Does nothing on an empty list. Clickability is turned off during the toggle so a second
		// tap cannot interleave with it.
		if(!goodsList.isEmpty()){
			v.setClickable(false);
			if(isAllSelect){
				setAllNoSelect();
			}else{
				setAllSelect();
			}
			if(mEditShelfManageAdapter != null){
				mEditShelfManageAdapter.notifyDataSetChanged();
			}
			v.setClickable(true);
		}
	}
	
	/**
	 * 点击删除按钮
	 */
	private void clickEventForDelete(){
		// The listener holds the ids of checked goods; with nothing checked, only a toast is shown
		// and no request is made.
		Set<String> set = this.mSelectListener.getGoodsidSet();
		if(set!=null && !set.isEmpty()){
			this.deleteSelectedGoods(set);
		}else{
			Tools.toastShow("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u5546\u54c1");
		}
	}
	
	/**
	 * 点击上架按钮
	 */
	private void clickEventForUp(){
		Set<String> set = this.mSelectListener.getGoodsidSet();
		if(set!=null && !set.isEmpty()){
			// The Up button sends optype "0" and the Down button sends "1" to the same endpoint.
			this.upSelectedGoods(set, "0");
		}else{
			Tools.toastShow("\u8bf7\u9009\u62e9\u8981\u4e0a\u67b6\u7684\u5546\u54c1");
		}
	}
	
	/**
	 * 点击下架按钮
	 */
	private void clickEventForDown(){
		Set<String> set = this.mSelectListener.getGoodsidSet();
		if(set!=null && !set.isEmpty()){
			this.upSelectedGoods(set, "1");
		}else{
			Tools.toastShow("\u8bf7\u9009\u62e9\u8981\u4e0b\u67b6\u7684\u5546\u54c1");
		}
	}
	
	/**
	 * 切换视图
	 */
	private void switchPage(int visibility1, int visibility2){
		// The first argument sets the list page and the second the empty page; for example (GONE,
		// VISIBLE) shows only the empty page.
		this.rl_page_1.setVisibility(visibility1);
		this.rl_page_2.setVisibility(visibility2);
	}
	
	/**
	 * 拼接商品ID
	 */
	private String mosaicGoodsIds(Set<String> set){
		// Joins the ids with commas in the set's iteration order, so {"12","7"} may give "12,7";
		// without a listener the result stays empty.
		String goodsids = "";
		if(this.mSelectListener != null){
			Iterator<String> it = set.iterator();
			while(it.hasNext()){
				String id = it.next();
				if(TextUtils.isEmpty(goodsids)){
					goodsids = id;
				}else{
					goodsids = goodsids + "," + id;
				}
			}
		}
		return goodsids;
	}
	
	/**
	 * 删除勾选的货品
	 * @param set 商品ID集合
	 */
	private void deleteSelectedGoods(final Set<String> set){
		// The dialog stays up until either callback hides it.
		LoadingDialog.showLoadingDialog(this);
		
		String goodsids = this.mosaicGoodsIds(set);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("goodsids", goodsids);
		String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_REMOVEGOOD_FROM_MYSHOP, WebUtil.SHELVE_MANAGE_MODULE, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject json = new JSONObject(jsonString);
					boolean success = json.getBoolean("success");
					if(success){
						// Items are looked up by their selected positions first and removed
						// afterwards, because removing by index inside the loop would shift the
						// positions still to come.
						List<EditShelfManageGoodsInfo> deleteList = new ArrayList<EditShelfManageGoodsInfo>();
						EditShellManageActivity.this.isRefresh = true;
						Set<Integer> positionSet = EditShellManageActivity.this.mSelectListener.getPositionSet();
						Iterator<Integer> it = positionSet.iterator();
						while(it.hasNext()){
							int position = it.next();
							EditShelfManageGoodsInfo editShelfManageGoodsInfo = goodsList.get(position);
							deleteList.add(editShelfManageGoodsInfo);
						}
						if(!deleteList.isEmpty()){
							goodsList.removeAll(deleteList);
						}
						// Passes the deleted id set to WebUtil.removePurchases.
						WebUtil.removePurchases(EditShellManageActivity.this, set);
						if(EditShellManageActivity.this.mSelectListener != null){
							EditShellManageActivity.this.mSelectListener.cancleSelectedAll();
						}
						// Resizes the listener to the shortened list, so later positions match
						// goodsList; for example, 5 goods minus 2 deleted gives reset(0, 3).
						EditShellManageActivity.this.mSelectListener.reset(0, EditShellManageActivity.this.goodsList.size());
						EditShellManageActivity.this.mEditShelfManageAdapter.notifyDataSetChanged();
						//如果商品列表为空，切换视图
						if(EditShellManageActivity.this.goodsList.isEmpty()){
							EditShellManageActivity.this.switchPage(View.GONE, View.VISIBLE);
						}else{
							EditShellManageActivity.this.switchPage(View.VISIBLE, View.GONE);
						}
					}else{
						// A failure reply shows the server "message" only when it is non-empty.
						String errMsg = json.optString("message");
						if(!TextUtils.isEmpty(errMsg)){
							Tools.toastShow(errMsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Hidden after parsing, whether the parse succeeded or threw; the error callback
				// hides it as well.
				LoadingDialog.hideLoadingDialog();
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	private void upSelectedGoods(final Set<String> set, final String optype){
		LoadingDialog.showLoadingDialog(this);
		
		String goodsids = this.mosaicGoodsIds(set);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("optype", optype);
		params.put("goodsids", goodsids);
		String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_SHOPGOODSSTATE, WebUtil.SHELVE_MANAGE_MODULE, params);
		
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject json = new JSONObject(jsonString);
					boolean success = json.getBoolean("success");
					if(success){
						EditShellManageActivity.this.isRefresh = true;
						// The string optype maps to the int stored on each item: "0" gives 0, and
						// anything else gives 1.
						int optype2;
						if(optype.equals("0")){
							optype2 = 0;
							Tools.toastShow("\u4e0a\u67b6\u6210\u529f");
						}else{
							optype2 = 1;
							Tools.toastShow("\u4e0b\u67b6\u6210\u529f");
						}
						Set<Integer> positionSet = EditShellManageActivity.this.mSelectListener.getPositionSet();
						Iterator<Integer> it = positionSet.iterator();
						while(it.hasNext()){
							int position = it.next();
							EditShelfManageGoodsInfo editShelfManageGoodsInfo = goodsList.get(position);
							editShelfManageGoodsInfo.setOptype(optype2);
							// The item is also unchecked, so its mark disappears together with the
							// cleared selection.
							editShelfManageGoodsInfo.setIsstate(false);
						}
						if(EditShellManageActivity.this.mSelectListener != null){
							EditShellManageActivity.this.mSelectListener.cancleSelectedAll();
						}
						EditShellManageActivity.this.mEditShelfManageAdapter.notifyDataSetChanged();
					}else{
						String message = json.optString("message");
						if(!TextUtils.isEmpty(message)){
							Tools.toastShow(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoadingDialog.hideLoadingDialog();
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 设置商品全选
	 */
	private void setAllSelect(){
		// Each item is marked and its id added to the listener before selectedAll, so the id set
		// is complete when a delete or shelf action reads it.
		for(EditShelfManageGoodsInfo esmgi : goodsList){
			esmgi.setIsstate(true);
			if(mSelectListener != null){
				mSelectListener.addSelectedId(esmgi.getId());
			}
		}
		if(mSelectListener != null){
			mSelectListener.selectedAll();
		}
	}
	
	/**
	 * 设置全部不选中
	 */
	private void setAllNoSelect(){
		// Only the item flags are cleared here; the listener drops its own record through
		// cancleSelectedAll.
		for(EditShelfManageGoodsInfo info : goodsList){
			info.setIsstate(false);
		}
		if(mSelectListener != null){
			mSelectListener.cancleSelectedAll();
		}
	}
	
	/**
	 * 更新左上角按钮
	 */
	public void updateSelectBtn(String text){
		this.shelf_manage_titlebar.setLeftText(text, View.VISIBLE);
	}
	
	/**
	 * 更新底部按钮
	 */
	public void updateBelowTab(boolean enabled){
		// Enables or disables delete, up and down together; it is called from
		// MyOnSelectedAllListener.
		this.btn_delete.setEnabled(enabled);
		this.btn_up.setEnabled(enabled);
		this.btn_down.setEnabled(enabled); 
	}
	
	/**
	 * 更新标题栏文本
	 */
	private void updateCenterText(int filterItem){
		String centerText;
		// Index 0 keeps the default title and any other index shows the menu label, so filterItem
		// must be within drapItems.
		if(filterItem == 0){
			centerText = "\u8d27\u67b6\u7ba1\u7406";
		}else{
			centerText = this.drapItems[filterItem];
		}
		this.shelf_manage_titlebar.setCenterText(centerText, View.VISIBLE);
	}
	
	/**
	 * 商品过滤
	 */
	private void filterGoods(int filterItem){
		// Picking the current filter again does nothing, which avoids a duplicate request.
		if(this.filterItem != filterItem){//过滤条件改变时才重新请求
			//更新上面文本
			updateCenterText(filterItem);
			setAllNoSelect();
			if(mEditShelfManageAdapter != null){
				// The list is emptied before the request because the success callback appends to
				// it.
				goodsList.clear();
				mEditShelfManageAdapter.notifyDataSetChanged();
			}
			//重置
			resetAll();
			// Assigned after resetAll, which would otherwise set it back to 0; the sort values
			// stay at 0.
			this.filterItem = filterItem;
			//请求
			requestGoodsData();
		}
	}
	
	/**
	 * 重置内容
	 */
	public void resetAll(){
		this.filterItem = 0;
		this.sortItem = 0;
		this.sortType = 0;
	}
	
	/**
	 * 发起请求网络
	 */
	private void requestGoodsData(){
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		// The three ints are sent as strings; by default they are "0", "0" and "0".
		params.put("filter", String.valueOf(this.filterItem));
		params.put("sortitem", String.valueOf(this.sortItem));
		params.put("sorttype", String.valueOf(this.sortType));
		String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_EDITMYSHOPITEMS, WebUtil.SHELVE_MANAGE_MODULE, params);
		WebUtil.sendRequest(url, null, bindGoodsSuccessCallback, bindGoodsFailtrueCallback);
	}
	
	/**
	 * 显示下拉框
	 */
	private void showDrapDownMenu(String[] items){
		if(items != null){
			if(mDrapDownMenu == null){
				// The menu is built once, on the first open, with a 400-pixel width and is reused;
				// later calls only show it again.
				mDrapDownMenu = new DrapDownMenu(this, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
				mDrapDownMenu.setItemTextColor(getResources().getColor(R.color.color_gray2));
				mDrapDownMenu.setItemTextColorForNoclick(getResources().getColor(R.color.color_gray1));
				mDrapDownMenu.setItemView(items, null);
				mDrapDownMenu.setOnDrapDownMenuItemClickListener(new OnDrapDownMenuItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The clicked position becomes the new filter index directly.
						filterGoods(position);
						mDrapDownMenu.dismiss();
					}
				});
			}
			// Half of the menu width is subtracted so its middle lands at the screen midpoint when
			// the title bar starts at the left edge; a 1080-pixel screen gives 340.
			int xoff = Tools.getScreenWidth()/2 - 200;
			mDrapDownMenu.showAsDropDown(shelf_manage_titlebar, xoff, 0);
		}
	}
	
	/**
	 * 绑定商品数据成功回调函数
	 */
	IWebCallback bindGoodsSuccessCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			// The dialog is hidden first, so a parse failure still removes it.
			LoadingDialog.hideLoadingDialog();
			try {
				JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("goods");
				List<EditShelfManageGoodsInfo> requestGoodsList = FastjsonTools.toJsonArray(jsonArray.toString(), EditShelfManageGoodsInfo.class);
				if(requestGoodsList.isEmpty()){
					switchPage(View.GONE, View.VISIBLE);
				}else{
					switchPage(View.VISIBLE, View.GONE);
				}
				// The reply is appended rather than replacing the list; filterGoods clears the
				// list before each new request.
				goodsList.addAll(requestGoodsList);
				// The listener is created once, sized to the list; later loads resize it with
				// reset(0, size).
				if(mSelectListener == null){
					mSelectListener = new SelectListener(goodsList.size());
					mSelectListener.setOnSelectedAllListener(new MyOnSelectedAllListener());
				}else{
					mSelectListener.reset(0, goodsList.size());
				}
				// The adapter and its listener are bound once; later loads only notify the
				// adapter.
				if(mEditShelfManageAdapter == null){
					mEditShelfManageAdapter = new EditShelfManageAdapter(EditShellManageActivity.this, goodsList);
					ptrl.setAdapter(mEditShelfManageAdapter);
					mEditShelfManageAdapter.setSelectListener(mSelectListener);
				}else{
					mEditShelfManageAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	IWebCallback bindGoodsFailtrueCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
			// Any request failure shows the empty page.
			switchPage(View.GONE, View.VISIBLE);
		}
	};
	
	/**
	 * 内部类：处理选择全部监听事件
	 */
	class MyOnSelectedAllListener implements OnSelectedAllListener{
		@Override
		public void hasSelected() {
			updateBelowTab(true);
		}

		@Override
		public void noHasSelected() {
			// No item is checked any more: the label goes back and the batch buttons are disabled.
			isAllSelect = false;
			updateSelectBtn("\u5168\u90e8\u9009\u62e9");
			updateBelowTab(false);
		}
		
		@Override
		public void onSelectedAll() {
			isAllSelect = true;
			updateSelectBtn("\u53d6\u6d88\u5168\u9009");
			updateBelowTab(true);
		}
		
		@Override
		public void onNoSelectedAll() {
			// Some items remain checked but not all: isAllSelect goes off, the label goes back,
			// and the buttons stay enabled.
			isAllSelect = false;
			updateSelectBtn("\u5168\u90e8\u9009\u62e9");
			updateBelowTab(true);
		}
		
	}

	@Override
	public void onBackPressed() {
		// The back key goes through goBack, so the caller still gets the refresh flag.
		goBack();
	}
}
