/*
 * Shows a paged list of income and expense records fetched from the "newmoneyinoutdetail"
 * endpoint, with a filter chosen from header tabs or a category popup. Each request sends the
 * token, the current page index, the current type filter and a fixed page size of 20. Successful
 * responses are parsed in dealWithJson, which appends records to dataList, the list the adapter
 * shows. Pulling up at the list end asks for the next page while hasMore holds. Choosing a tab or
 * a category resets pageIndex, dataList and hasMore before loading again. The category rows are
 * built from typeArrs, which is filled from the first successful response.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ShouZhiMingXiAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.module.KeyColorModule;
import com.mileza.module.KeyIdModule;
import com.mileza.module.ShouZhiMingxiEntity;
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
import org.json.JSONObject;

public class NewShouZhiMingXiActivity extends BaseActivity implements View.OnClickListener{

	private TextView shouZhiAllTitle, shouZhiRunTitle,  shouZhiTypeTitle; // 头部标题
	private View shouZhiAllBotton, shouZhiRunBotton,  shouZhiTypeBotton; // 头部标题下面的线
	private LinearLayout shouZhiTypeId; // 分类
	private LinearLayout shouZhiTitleBar; // 标题栏
	private ImageView backBtm; // 返回
	private PullToRefreshListView listView;
	private ShouZhiMingXiAdapter adapter; // 收支明细的适配器
	/**
	 * The same list object is handed to every adapter this screen creates, so clearing or
	 * appending here changes what the list shows once the adapter is notified.
	 */
	private ArrayList<ShouZhiMingxiEntity> dataList = new ArrayList<ShouZhiMingxiEntity>(); // 收支明细的数据list
	/**
	 * Filled only while empty, so the categories from the first successful response are kept and
	 * later "types" arrays are ignored; each entry becomes one popup row.
	 */
	private ArrayList<KeyIdModule> typeArrs = new ArrayList<KeyIdModule>(); // 分类的数据list
	/**
	 * Set from the server's "hasmore" flag and reset to true whenever a new filter is chosen; pull
	 * events only trigger a request while it is true.
	 */
	private boolean hasMore = true; // 是否还有更多数
	private RelativeLayout noDataId;
	private PopupWindow popupWindow; // 选择分类的弹出框
	/**
	 * Sent as "pageindx" and advanced only when a page returns at least one record, so a failed or
	 * empty response repeats the same page number.
	 */
	private int pageIndex = 0; // 请求的页码
	/**
	 * Filter value sent as "type": "0" from the all tab, "1" from the second tab, or a category id
	 * picked in the popup.
	 */
	private String type ="0";
	/**
	 * Arrow icons for the category title: the up arrow while the popup is open, the default arrow
	 * after it closes.
	 */
	Drawable drawableUp,drawableDown;
	/**
	 * Replaced from "typeidcontent" on every successful response and passed to the adapter.
	 */
	private List<KeyColorModule> typeidcontent = new ArrayList<KeyColorModule>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shou_zhi_mingxi);
		drawableUp= this.getResources().getDrawable(R.drawable.uparrow);
		drawableDown= this.getResources().getDrawable(R.drawable.arrow_default);
		adapter = new ShouZhiMingXiAdapter(this, dataList);
		initView();
		boundEvent();
		updateFromNet();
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
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		shouZhiAllBotton = findViewById(R.id.shouZhiAllBotton);
		shouZhiAllTitle = (TextView) findViewById(R.id.shouZhiAllTitle);
		shouZhiRunBotton = findViewById(R.id.shouZhiRunBotton);
		shouZhiRunTitle = (TextView) findViewById(R.id.shouZhiRunTitle);
		shouZhiTypeBotton = findViewById(R.id.shouZhiTypeBotton);
		shouZhiTypeTitle = (TextView) findViewById(R.id.shouZhiTypeTitle);
		shouZhiTitleBar= (LinearLayout) findViewById(R.id.shouZhiTitleBar);
		backBtm = (ImageView) findViewById(R.id.shouZhiMingXiBackBtm);
		noDataId = (RelativeLayout) findViewById(R.id.shouzhiNoDataId);
		listView = (PullToRefreshListView) findViewById(R.id.shouZhiMingxiListId);
		// Only pulling up from the list end triggers loading; there is no pull-down refresh at the
		// top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					updateFromNet();
				}
			}
		});
		listView.setAdapter(adapter);
		shouZhiTypeId = (LinearLayout) findViewById(R.id.shouZhiTypeId);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the record from the inner ListView's adapter at the clicked position.
				ShouZhiMingxiEntity shouZhiMingxiEntity = (ShouZhiMingxiEntity) listView
						.getRefreshableView().getAdapter().getItem(position);
				// Only records whose typeid is 2, 3 or 4 open the detail screen, passing their
				// trading number under "trading_no"; other rows do nothing on click.
				if (shouZhiMingxiEntity.getTypeid() == 2
						|| shouZhiMingxiEntity.getTypeid() == 3
						|| shouZhiMingxiEntity.getTypeid() == 4) {
					Intent intent = new Intent(NewShouZhiMingXiActivity.this,
							TradingDetailActivity.class);
					intent.putExtra("trading_no",
							shouZhiMingxiEntity.getTradingno());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 设置ListView显示
	 */
	private void showList() {
		noDataId.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置ListView不显示
	 */
	private void hideList() {
		noDataId.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**
	 * 关闭上啦刷新
	 */
	private void closeListView() {
		// Ends the refresh animation and disables pulling, so no more pages are requested until
		// clickAnotherTitle sets PULL_FROM_END again.
		hasMore = false;
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/**
	 * 从服务器获取数据
	 */
	private void updateFromNet() {
		// pageIndex and type are read when the request is built, so callers must update them
		// before calling.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		// 页码
		params.put("pageindx", pageIndex + "");
		params.put("type", type + "");
		// 每页20条数据
		params.put("pagesize", "20");
		String url = WebUtil.toUrl("newmoneyinoutdetail",
				WebUtil.SHELVE_MANAGE_MODULE, params);
		LoadingDialog.showLoadingDialog(this);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				dealWithJson(jsonString);
			}
		}, new IWebCallback() {

			// The failure path only hides the dialog and ends the refresh; pageIndex is unchanged,
			// so the next pull asks for the same page.
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 解析json
	 * @param jsonString  json字符串
	 */
	private void dealWithJson(String jsonString) {
		try {
			// A response that is not marked successful stops pulling but leaves hasMore and the
			// existing rows as they are.
			if (!WebUtil.isSuccessCallback(jsonString)) {
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				JSONObject obj=new JSONObject(jsonString);
				JSONArray typeArr = obj.getJSONArray("types");
				// Parsing is skipped once categories exist, which keeps the popup stable across
				// pages and filters.
				if (typeArrs.size()==0){
					List<KeyIdModule> typeList=FastjsonTools.toJsonArray(
							typeArr.toString(), KeyIdModule.class);
					if (typeList != null && typeList.size() != 0) {
						typeArrs.addAll(typeList);
					}
				}
				// When "hasmore" is false, pulling is closed before this page's records are added,
				// but those records are still appended below.
				hasMore=obj.getBoolean("hasmore");
				if (hasMore==false){
					closeListView();
				}
				boolean ishs=obj.getBoolean("ishs");
				adapter.setIfHanShu(ishs);
				JSONArray typedata=obj.getJSONArray("typeidcontent");
				typeidcontent=FastjsonTools.toJsonArray(
						typedata.toString(), KeyColorModule.class);
				adapter.setTypeContentList(typeidcontent);
				JSONArray dataArr = obj.getJSONArray("data");
				List<ShouZhiMingxiEntity> entityList = FastjsonTools
					.toJsonArray(dataArr.toString(), ShouZhiMingxiEntity.class);
				// Example: page 0 returns 20 records, so pageIndex becomes 1 and dataList holds
				// 20; if page 1 then returns an empty array, closeListView stops further loading.
				if (entityList != null) {
					if (entityList.size() != 0) {
						pageIndex++;
						dataList.addAll(entityList);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();						
					}else{
						closeListView();
					}
				}else{
					closeListView();
				}
					// Only an empty first result leaves dataList empty, and then the no-data view
					// replaces the list.
					if (dataList.size() == 0) {
						hideList();
					}					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void boundEvent() {
		shouZhiAllTitle.setOnClickListener(this);
		shouZhiRunTitle.setOnClickListener(this);
		// The click is bound to the category container, not to the category title inside it.
		shouZhiTypeId.setOnClickListener(this);
		backBtm.setOnClickListener(this);
	}

	/**
	 * 切换头部标题时都要做的方法
	 */
	private void clickAnotherTitle() {
		// Every new filter starts at page 0 with an empty list; a fresh adapter over the cleared
		// dataList is bound, and pulling is re-enabled after closeListView may have disabled it.
		pageIndex = 0;
		dataList.clear();
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new ShouZhiMingXiAdapter(this, dataList);
		listView.setAdapter(adapter);
		showList();
		LoadingDialog.showLoadingDialog(this);
		updateFromNet();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouZhiMingXiBackBtm:
			onBackPressed();
			break;
		case R.id.shouZhiAllTitle:
			// The all tab resets the category label and reloads with type "0".
			changeColor(1);
			type = "0";
			shouZhiTypeTitle.setText("分类");
			clickAnotherTitle();
			break;
		case R.id.shouZhiRunTitle:
			// This tab clears the data, sets type "1" and shows the no-data view without sending a
			// request.
			changeColor(2);
			pageIndex = 0;
			dataList.clear();
			type = "1";
			hideList();
			shouZhiTypeTitle.setText("分类");
			break;
		case R.id.shouZhiTypeId:
			// Only toggles the popup; the category tab is highlighted later, when a row is picked.
			changeColor(3);
			break;
		}

	}

	/**
	 * 更换选中按钮颜色
	 * 
	 * @param type
	 *            标识
	 */
	private void changeColor(int type) {
		switch (type) {
		case 1:
			shouZhiRunTitle.setTextColor(Color.BLACK);
			shouZhiRunBotton.setBackgroundColor(Color.WHITE);
			shouZhiTypeTitle.setTextColor(Color.BLACK);
			shouZhiTypeBotton.setBackgroundColor(Color.WHITE);
			shouZhiAllTitle.setTextColor(Color.RED);
			shouZhiAllBotton.setBackgroundColor(Color.RED);
			// Picking either tab also closes an open category popup.
			closePopup();
			break;
		case 2:
			shouZhiAllTitle.setTextColor(Color.BLACK);
			shouZhiAllBotton.setBackgroundColor(Color.WHITE);
			shouZhiTypeTitle.setTextColor(Color.BLACK);
			shouZhiTypeBotton.setBackgroundColor(Color.WHITE);
			shouZhiRunTitle.setTextColor(Color.RED);
			shouZhiRunBotton.setBackgroundColor(Color.RED);
			closePopup();
			break;
		case 3:
			// A second click on the category container closes the popup instead of building
			// another one.
			if (popupWindow != null && popupWindow.isShowing()) {
				closePopup();
			}else{
				showPopUp(shouZhiTitleBar);
				// setCompoundDrawables draws a drawable with its bounds, so they are set to the
				// drawable's minimum size first.
				drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
				shouZhiTypeTitle.setCompoundDrawables(null, null, drawableUp, null);
			}
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifHandle=false;
		// While the popup is open the back key only closes the popup instead of
		// leaving the screen.
		if (keyCode==KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			closePopup();
			ifHandle=true;
		}else{
			ifHandle= super.onKeyDown(keyCode, event);
		}
		return ifHandle;
    }
    
	/**
	 * 关闭弹出框
	 */
	private void closePopup() {
		// Setting popupWindow to null makes the next toggle build a new popup; the window alpha is
		// set back to fully opaque.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
			shouZhiTypeTitle.setCompoundDrawables(null, null, drawableDown, null);
			popupWindow = null;
			WindowManager.LayoutParams params = getWindow().getAttributes(); 
	        params .alpha = 1f;
	        getWindow().setAttributes(params);
		}
	}
	
	/**
	 * 创建弹出框控件
	 * @param v
	 *            弹出框显示位置的锚点控件
	 */
	private void showPopUp(View v) {
		 // Builds a vertical column with one row per typeArrs entry, each row holding a label, a
		 // hidden check icon and a 2-pixel divider below it. The popup fills the screen and drops
		 // below the anchor view. Before any successful response, typeArrs is empty and the popup
		 // shows only its background.
		 LinearLayout layout = new LinearLayout(this);
		 LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		 lParams.setMargins(Tools.getPxFrom750P(10), Tools.getPxFrom750P(10), Tools.getPxFrom750P(10), Tools.getPxFrom750P(10));
		 layout.setLayoutParams(lParams);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.setBackgroundColor(this.getResources().getColor(R.color.translucent_background_1));
		 LinearLayout.LayoutParams lParamsLine=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, Tools.getPxFrom750P(90));
		 LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams(Tools.getPxFrom750P(30), Tools.getPxFrom750P(30));
		 imgParams.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		 imgParams.setMargins(Tools.getPxFrom750P(0),Tools.getPxFrom750P(0),Tools.getPxFrom750P(20),Tools.getPxFrom750P(0));
		 final LinearLayout.LayoutParams tvParams=new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		 tvParams.weight=1;
		 tvParams.setMargins(Tools.getPxFrom750P(20),Tools.getPxFrom750P(0),Tools.getPxFrom750P(0),Tools.getPxFrom750P(0));
		 tvParams.gravity=Gravity.LEFT;
		 for (int i = 0; i < typeArrs.size(); i++) {
			 // The loop index is copied into a final variable so each row's listener reads its own
			 // category.
			 final int index=i;
			 LinearLayout layout1 = new LinearLayout(this);
			 layout1.setOrientation(LinearLayout.HORIZONTAL);
			 layout1.setGravity(Gravity.CENTER_VERTICAL);
			 layout1.setLayoutParams(lParamsLine);
			 layout1.setClickable(true);
			 layout1.setBackgroundColor(Color.WHITE);
			 final TextView tv = new TextView(this);
			 tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			 tv.setTextSize(18);
			 tv.setLayoutParams(tvParams);
			 tv.setText(typeArrs.get(i).getKey());
			 tv.setTextColor(Color.rgb(51, 51, 51));
			 final ImageView img = new ImageView(this);
			 img.setImageResource(R.drawable.duigou_icon);
			 img.setLayoutParams(imgParams);
			 img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 img.setVisibility(View.GONE);
			 layout1.setOnClickListener(new android.view.View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 shouZhiAllTitle.setTextColor(Color.BLACK);
					 shouZhiAllBotton.setBackgroundColor(Color.WHITE);
					 shouZhiRunTitle.setTextColor(Color.BLACK);
					 shouZhiRunBotton.setBackgroundColor(Color.WHITE);
					 shouZhiTypeTitle.setTextColor(Color.RED);
					 shouZhiTypeBotton.setBackgroundColor(Color.RED);
					 // The check icon appears just before the popup closes; the next popup is
					 // rebuilt with every icon hidden.
					 img.setVisibility(View.VISIBLE);
					 shouZhiTypeTitle.setText(typeArrs.get(index).getKey());
					 // The chosen category id becomes the filter, and clickAnotherTitle reloads
					 // from page 0.
					 type = typeArrs.get(index).getId();
					 closePopup();
					 clickAnotherTitle();
				 }
			 });
			 View line= new View(this);
			 LinearLayout.LayoutParams lineParam=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 2);
			 line.setLayoutParams(lineParam);
			 line.setBackgroundColor(Color.rgb(240, 248, 255));
			 layout1.addView(tv);
			 layout1.addView(img);
			 layout.addView(layout1);
			 layout.addView(line);
		 }
		 popupWindow = new PopupWindow(layout,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		 // Touches that reach the column itself, outside the clickable rows, close the popup;
		 // returning false leaves the event unconsumed.
		 layout.setOnTouchListener(new android.view.View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
				 closePopup();
				 return false;
			 }
		 });
		 // Shown directly below the anchor view, which is the title bar when opened from
		 // changeColor.
		 popupWindow.showAsDropDown(v);
	 }
	
}
