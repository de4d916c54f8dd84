/*
 * Shows a paged list of money-in/out detail records fetched from a web endpoint, filtered by a
 * numeric type chosen through an "all" tab, a "run" tab and a category popup. onCreate wires the
 * views and fires the first request, and each pull-up at the list end calls updateFromNet again,
 * which appends the next page to the shared dataList and advances pageIndex until the server
 * reports no more. Changing the filter goes through clickAnotherTitle, which resets pageIndex,
 * hasMore and dataList before fetching again. Category names come from the "types" array of the
 * first successful response and stay in typeArrs for every later popup.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ShouZhiMingXiAdapter;
import com.mileza.fragment.LoadingDialog;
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

public class ShouZhiMingXiActivity extends BaseActivity implements
		OnClickListener {

	private ShouZhiMingXiAdapter adapter;
	/**
	 * Shared by reference with the adapter, so every change here must be followed by
	 * notifyDataSetChanged or a fresh setAdapter.
	 */
	private ArrayList<ShouZhiMingxiEntity> dataList = new ArrayList<ShouZhiMingxiEntity>();
	/**
	 * Filled once, from the first successful response whose "types" array is non-empty; showPopUp
	 * builds one row per entry, so before that response the popup has no rows.
	 */
	private ArrayList<String> typeArrs = new ArrayList<String>();
	private View shouZhiAllBotton;
	private TextView shouZhiAllTitle;
	private View shouZhiRunBotton;
	private TextView shouZhiRunTitle;
	private View shouZhiTypeBotton;
	private TextView shouZhiTypeTitle;
	private LinearLayout shouZhiTypeId;
	private PullToRefreshListView listView;
	private LinearLayout shouZhiTitleBar;
	private RelativeLayout noDataId;
	/**
	 * Gates updateFromNet: once false, further calls only disable the list until clickAnotherTitle
	 * sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Zero-based page sent as "pageindx"; it advances only when a non-empty page arrives, so a
	 * failed or empty fetch leaves it in place.
	 */
	private int pageIndex = 0;
	private PopupWindow popupWindow;
	Drawable drawableUp;
	Drawable drawableDown;
	/**
	 * Filter sent with each request: 0 for the all tab, 1 for the run tab, and index + 2 for a
	 * category picked in the popup.
	 */
	private int type = 0;
	private ImageView backBtm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shou_zhi_mingxi);
		drawableUp = getResources().getDrawable(R.drawable.uparrow);
		drawableDown = getResources().getDrawable(R.drawable.arrow_default);
		// Must exist before initView, which attaches it to the list.
		adapter = new ShouZhiMingXiAdapter(this, dataList);
		initView();
		boundEvent();
		// Hidden again in both the success and the error callback.
		LoadingDialog.showLoadingDialog(this);
		updateFromNet();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		shouZhiAllBotton = findViewById(R.id.shouZhiAllBotton);
		shouZhiAllTitle = (TextView) findViewById(R.id.shouZhiAllTitle);
		shouZhiRunBotton = findViewById(R.id.shouZhiRunBotton);
		shouZhiRunTitle = (TextView) findViewById(R.id.shouZhiRunTitle);
		shouZhiTypeBotton = findViewById(R.id.shouZhiTypeBotton);
		shouZhiTypeTitle = (TextView) findViewById(R.id.shouZhiTypeTitle);
		shouZhiTitleBar = (LinearLayout) findViewById(R.id.shouZhiTitleBar);
		backBtm = (ImageView) findViewById(R.id.shouZhiMingXiBackBtm);
		noDataId = (RelativeLayout) this.findViewById(R.id.shouzhiNoDataId);
		listView = (PullToRefreshListView) this
				.findViewById(R.id.shouZhiMingxiListId);
		// Only pulling from the end triggers a load, and each load fetches the next page; the list
		// never reloads from the top.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateFromNet();
			}
		});
		listView.setAdapter(adapter);
		shouZhiTypeId = (LinearLayout) this.findViewById(R.id.shouZhiTypeId);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the item through the inner ListView's own adapter so that position is
				// resolved against the same adapter that reported the click.
				ShouZhiMingxiEntity entity = (ShouZhiMingxiEntity) listView
						.getRefreshableView().getAdapter().getItem(position);

				// Only records of types 2, 3 and 4 open a trading detail screen; taps on other
				// records do nothing.
				if (entity.getTypeid() == 2 || entity.getTypeid() == 3
						|| entity.getTypeid() == 4) {
					Intent intent = new Intent(ShouZhiMingXiActivity.this,
							TradingDetailActivity.class);
					intent.putExtra("trading_no", entity.getTradingno());
					startActivity(intent);
				}
			}
		});
	}

	private void showList() {
		noDataId.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void hideList() {
		noDataId.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Disabling the pull mode stops any further onRefresh calls until clickAnotherTitle sets
	 * PULL_FROM_END again.
	 */
	private void closeListView() {
		hasMore = false;
		listView.onRefreshComplete();
		listView.setMode(Mode.DISABLED);
	}

	/**
	 * Each call requests one page of 20 records. For example, after two non-empty pages on the all
	 * tab the next pull sends pageindx=2 and type=0.
	 */
	private void updateFromNet() {
		if (hasMore) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", SharePerferenceHelper.getToken());
				params.put("pageindx", pageIndex + "");
				params.put("type", type + "");
				params.put("pagesize", "20");
				String url = WebUtil.toUrl("moneyinoutdetail",
						WebUtil.SHELVE_MANAGE_MODULE, params);
				Log.i("url", "moneyinoutdetail pageindx=" + pageIndex + " type=" + type);
				WebUtil.sendRequest(url, null, new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						Log.i("rex", jsonString);
						try {
							// On an unsuccessful response the list stops paging and a short toast
							// is shown, but hasMore is left unchanged.
							if (WebUtil.isSuccessCallback(jsonString) == false) {
								listView.onRefreshComplete();
								listView.setMode(Mode.DISABLED);
								Toast.makeText(
										ShouZhiMingXiActivity.this
												.getApplicationContext(),
										"店铺未开通", Toast.LENGTH_SHORT).show();
							} else {
								JSONObject obj = new JSONObject(jsonString);
								JSONArray typeArr = obj.getJSONArray("types");
								// Category names are read only while typeArrs is still empty; an
								// empty or unparsable list also ends paging.
								if (typeArrs.size() == 0) {

									List<String> typeList = FastjsonTools
											.toJsonArray(typeArr.toString(),
													String.class);
									if (typeList != null) {
										if (typeList.size() != 0) {
											typeArrs.addAll(typeList);
										} else {
											closeListView();
										}
									} else {
										closeListView();
									}
								}
								// The server's "hasmore" flag decides whether paging continues;
								// the records in this response are still appended below.
								hasMore = obj.getBoolean("hasmore");
								if (hasMore == false) {
									closeListView();
								}
								// Passed to the adapter, which uses it when rendering rows.
								boolean ishs = obj.getBoolean("ishs");
								adapter.setIfHanShu(ishs);
								JSONArray dataArr = obj.getJSONArray("data");
								List<ShouZhiMingxiEntity> entityList = FastjsonTools
										.toJsonArray(dataArr.toString(),
												ShouZhiMingxiEntity.class);
								// For a non-empty page, pageIndex moves forward and the rows are
								// appended; an empty or unparsable page ends paging instead.
								if (entityList != null) {
									if (entityList.size() != 0) {
										pageIndex++;
										dataList.addAll(entityList);
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									} else {
										closeListView();
									}
								} else {
									closeListView();
								}
								// The no-data panel replaces the list only when nothing has been
								// gathered across all pages for the current filter.
								if (dataList.size() == 0) {
									hideList();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new IWebCallback() {

					@Override
					public void webCallback(String jsonString) {
						LoadingDialog.hideLoadingDialog();
						listView.onRefreshComplete();

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			closeListView();
		}
	}

	private void boundEvent() {
		shouZhiAllTitle.setOnClickListener(this);
		shouZhiRunTitle.setOnClickListener(this);
		shouZhiTypeId.setOnClickListener(this);
		backBtm.setOnClickListener(this);
	}

	/**
	 * Resets the paging state for a new filter; hasMore must be true before updateFromNet runs, or
	 * the call would only close the list.
	 */
	private void clickAnotherTitle() {
		pageIndex = 0;
		dataList.clear();
		hasMore = true;
		// Re-enabled here because closeListView may have disabled pulling for the previous filter.
		listView.setMode(Mode.PULL_FROM_END);
		adapter = new ShouZhiMingXiAdapter(ShouZhiMingXiActivity.this, dataList);
		listView.setAdapter(adapter);
		// Undoes an earlier hideList left over from an empty result.
		showList();
		LoadingDialog.showLoadingDialog(this);
		updateFromNet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouZhiMingXiBackBtm:
			ShouZhiMingXiActivity.this.onBackPressed();
			break;
		// Returns to type 0, resets the category label, and fetches from page 0.
		case R.id.shouZhiAllTitle: {
			changeColor(1);
			type = 0;
			shouZhiTypeTitle.setText("分类");
			clickAnotherTitle();
		}
			break;
		// Clears the data and shows the no-data panel with type 1, without sending a request.
		case R.id.shouZhiRunTitle:
			changeColor(2);
			pageIndex = 0;
			dataList.clear();
			type = 1;
			hideList();
			shouZhiTypeTitle.setText("分类");
			break;
		// Toggles the category popup; the filter only changes once a row in it is tapped.
		case R.id.shouZhiTypeId:
			changeColor(3);
			break;
		}
	}

	/**
	 * The parameter shadows the type field. Cases 1 and 2 mark the all or run tab red and close
	 * any open popup; case 3 opens or closes the popup and swaps the arrow.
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
			if (popupWindow != null && popupWindow.isShowing()) {
				closePopup();
			} else {
				showPopUp(shouZhiTitleBar);
				// setCompoundDrawables draws only within bounds already set on the drawable, so
				// the bounds are set first.
				drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
						drawableUp.getMinimumHeight());
				shouZhiTypeTitle.setCompoundDrawables(null, null, drawableUp,
						null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShowing()) {
				closePopup();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Does nothing when no popup is showing; clearing popupWindow makes the next open build a new
	 * popup from typeArrs.
	 */
	private void closePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
					drawableDown.getMinimumHeight());
			shouZhiTypeTitle.setCompoundDrawables(null, null, drawableDown,
					null);
			popupWindow = null;
			// Restores full window opacity.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Builds a vertical column with one clickable row per entry in typeArrs, each holding a label
	 * and a hidden check icon, with sizes converted by Tools.getPxFrom750P and a thin divider
	 * after each row.
	 */
	private void showPopUp(View v) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lParams.setMargins(Tools.getPxFrom750P(10), Tools.getPxFrom750P(10),
				Tools.getPxFrom750P(10), Tools.getPxFrom750P(10));
		layout.setLayoutParams(lParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(
				R.color.translucent_background_1));
		LinearLayout.LayoutParams lParamsLine = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Tools.getPxFrom750P(90));
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				Tools.getPxFrom750P(30), Tools.getPxFrom750P(30));
		imgParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		imgParams.setMargins(Tools.getPxFrom750P(0), Tools.getPxFrom750P(0),
				Tools.getPxFrom750P(20), Tools.getPxFrom750P(0));
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		tvParams.weight = 1.0f;
		tvParams.setMargins(Tools.getPxFrom750P(20), Tools.getPxFrom750P(0),
				Tools.getPxFrom750P(0), Tools.getPxFrom750P(0));
		tvParams.gravity = Gravity.LEFT;
		for (int i = 0; i < typeArrs.size(); i++) {
			final int index = i;
			LinearLayout layout1 = new LinearLayout(this);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout1.setGravity(Gravity.CENTER_VERTICAL);
			layout1.setLayoutParams(lParamsLine);
			layout1.setClickable(true);
			layout1.setBackgroundColor(Color.WHITE);
			final TextView tv = new TextView(this);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextSize(18);
			tv.setLayoutParams(tvParams);
			tv.setText(typeArrs.get(i));
			tv.setTextColor(Color.rgb(51, 51, 51));
			final ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.duigou_icon);
			img.setLayoutParams(imgParams);
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setVisibility(View.GONE);
			// Tapping a row marks the category tab red, shows its check, and switches the filter;
			// for example, the third entry (index 2) sends type 4.
			layout1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shouZhiAllTitle.setTextColor(Color.BLACK);
					shouZhiAllBotton.setBackgroundColor(Color.WHITE);
					shouZhiRunTitle.setTextColor(Color.BLACK);
					shouZhiRunBotton.setBackgroundColor(Color.WHITE);
					shouZhiTypeTitle.setTextColor(Color.RED);
					shouZhiTypeBotton.setBackgroundColor(Color.RED);
					img.setVisibility(View.VISIBLE);
					shouZhiTypeTitle.setText(typeArrs.get(index));
					// types 0 and 1 belong to the "all" and "run" tabs
					ShouZhiMingXiActivity.this.type = index + 2;
					closePopup();
					clickAnotherTitle();
				}
			});
			View line = new View(this);
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 2);
			line.setLayoutParams(lineParam);
			line.setBackgroundColor(Color.rgb(240, 248, 255));
			layout1.addView(tv);
			layout1.addView(img);
			layout.addView(layout1);
			layout.addView(line);
		}
		popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// Touches that no row consumes reach the container and dismiss the popup.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopup();
				return false;
			}
		});
		// Anchored just below the title bar.
		popupWindow.showAsDropDown(v);
	}

}
