/*
 * Shows the signed-in user's favourite goods in a grid, with an edit mode for picking items and
 * removing them on the server. Each resume rebuilds the views and calls requestData, whose reply
 * replaces list and goes through bindNoEditData. bindNoEditData and bindEditData each put in a
 * fresh adapter, read-only or selectable, and keep isDeleteStatus in step with it. bindEmptyData
 * and bindNoEmptyData switch between the placeholder and the grid. Delete joins the selected ids
 * into one request and reloads through requestData on success. Back leaves edit mode first and
 * finishes the activity only from read mode.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.MyFavGoodsAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.MyFavoriteGoods;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFavGoodsActivity extends BaseActivity {
	private List<MyFavoriteGoods> list;
	private RelativeLayout r_fav_goods;
	private NewTitleBar titlebar;
	private GridView item_gridview;
	private Button btn_fav_goods_delete,btn_fav_goods_selectall;
	MyFavGoodsAdapter adapter;
	/**
	 * Filled from the selected items on each delete press and cleared first, so ids from an
	 * earlier press never carry over.
	 */
	private List<Long> listItemID = new ArrayList<Long>();
	private RelativeLayout my_fav_nodataId;
	private TextView tv_empty;
	// 判断是否处于编辑状态
	boolean isDeleteStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav_goods);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		// initView runs on every resume rather than in onCreate, so views and listeners are bound
		// again and the data is fetched again whenever the screen returns.
		initView();
	}

	private void initView() {
		titlebar = (NewTitleBar) findViewById(R.id.my_fav_goods_titlebar);
		titlebar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titlebar.setLeftText("", View.GONE);
		titlebar.setCenterText("关注的商品", View.VISIBLE);
		titlebar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titlebar.setRightText("", View.GONE);
		titlebar.setRightImage(0, View.GONE);
		titlebar.bindLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titlebar.bindRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle only acts once a load has given at least one item; list stays null
				// until the first successful reply.
				if (list != null && list.isEmpty() != true){
					if (isDeleteStatus == false)
						bindEditData();
					else
						bindNoEditData();
				}
			}
		});
		r_fav_goods = (RelativeLayout) findViewById(R.id.r_fav_goods);
		item_gridview = (GridView) findViewById(R.id.shelf_gridview);
		btn_fav_goods_delete = (Button) findViewById(R.id.btn_fav_goods_delete);
		btn_fav_goods_selectall = (Button) findViewById(R.id.btn_fav_goods_selectall);
		my_fav_nodataId = (RelativeLayout) findViewById(R.id.my_fav_nodataId);
		tv_empty = (TextView) findViewById(R.id.my_fav_goods_tv_empty);
		// Shown at once so the grid and bottom bar stay hidden until a reply from requestData
		// replaces the placeholder.
		bindEmptyData("正在加载...");
		btn_fav_goods_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isDeleteStatus = false;
				listItemID.clear();
				String goodsid = "",str="";
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isHasSelected()) {
						listItemID.add(list.get(i).getGoodsid());
					}
				}
				// With nothing selected no request is sent; the screen just drops back to read
				// mode.
				if (listItemID.size() == 0) {
					Tools.toastShow("您既不选，我便不删");
					bindNoEditData();
					return;
				}
				for (int i = 0; i < listItemID.size(); i++) {
					Log.e("TAG", "goodsid = "	+ listItemID.get(i));
					long longgoodsid = listItemID.get(i);
					// Builds a string with a leading separator; substring(1) below drops it, e.g.
					// ids 12 and 34 give "|12|34", then "12|34", which is URL-encoded as goodsid.
					str += "|"+longgoodsid;
					// Called for each id before the server replies, so it runs whether or not the
					// removal request later succeeds.
					WebUtil.removeCollected(longgoodsid+"");
				}
				if(str.length()<=0) return;
				try {
					goodsid =URLEncoder.encode(str.substring(1),"UTF-8");
					// 移除已有的数据
					LoadingDialog.showLoadingDialog(MyFavGoodsActivity.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", SharePerferenceHelper.getToken());
					params.put("goodsid", goodsid);
					String removeUrl = WebUtil.toUrl("removefavgoods", WebUtil.NODEJS_MODULE, params);
					WebUtil.sendRequest(removeUrl, null, new IWebCallback() {

						@Override
						public void webCallback(String result) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								boolean success = json.getBoolean("success");
								// On success the loading dialog stays up and requestData hides it
								// after the reload; only the failure branches hide it here.
								if (success) {
									((CustomApplication) getApplicationContext()).sendHomePageBroadcast(false);
									requestData();
								} else {
									LoadingDialog.hideLoadingDialog();
									String message = json.getString("message");
									Tools.toastShow(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new IWebCallback() {
						@Override
						public void webCallback(String result) {
							LoadingDialog.hideLoadingDialog();
						}
					});
				} catch (Exception e) {
					Tools.toastShow("操作错误");
				}
			}
		});
		btn_fav_goods_selectall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks every item, then bindEditData rebuilds the adapter so the grid shows them
				// all checked.
				for (MyFavoriteGoods favgoods:list) {
					favgoods.setHasSelected(true);
				}
				bindEditData();
			}
		});
		// 获取数据
		requestData();
	}

	// 获取数据
	private void requestData() {
		LoadingDialog.showLoadingDialog(this);
		// 获取Url地址
		String myShelfUrl = WebUtil.toUrl("http://api.shop.example:8080/myfavgoods/android/");
		myShelfUrl += SharePerferenceHelper.getToken();
		// 获取数据
		WebUtil.sendRequest(myShelfUrl, null, new IWebCallback() {
			@Override
			public void webCallback(String result) {
				// Replaces the whole list; bindNoEditData then clears any selection flags from the
				// new objects.
				list = FastjsonTools.toJsonArray(result,MyFavoriteGoods.class);
				bindNoEditData();
				LoadingDialog.hideLoadingDialog();
			}
		},new IWebCallback() {
			@Override
			public void webCallback(String result) {
				// On network failure list keeps its previous contents, which the title-bar toggle
				// can still act on.
				bindEmptyData("网络不给力!");
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	/**
	 * An empty list shows the placeholder; otherwise every hasSelected flag is cleared so a later
	 * edit starts with nothing checked. Edit mode is left in both cases.
	 */
	private void bindNoEditData() {
		if(list.size()==0) {
			bindEmptyData("暂无记录");
		}else {
			bindNoEmptyData();
			for (MyFavoriteGoods mShelfGoods : list) {
				mShelfGoods.setHasSelected(false);
			}
			adapter = new MyFavGoodsAdapter(this, list,false);
			item_gridview.setAdapter(adapter);
		}
		isDeleteStatus = false;
	}

	/**
	 * Gives the selectable adapter the same list objects, so checks made in the grid set the
	 * MyFavoriteGoods flags that the delete handler reads.
	 */
	private void bindEditData() {
		adapter = new MyFavGoodsAdapter(this, list,true);
		item_gridview.setAdapter(adapter);
		isDeleteStatus = true;
		r_fav_goods.setVisibility(View.VISIBLE);
		titlebar.setRightText("完成", View.VISIBLE);
	}
	/**
	 * Hides the edit entry in the title bar along with the grid and bottom bar, leaving only the
	 * message.
	 */
	private void bindEmptyData(String msg) {
		titlebar.setRightText("编辑", View.GONE);
		my_fav_nodataId.setVisibility(View.VISIBLE);
		tv_empty.setText(msg);
		item_gridview.setVisibility(View.GONE);
		r_fav_goods.setVisibility(View.GONE);
	}
	private void bindNoEmptyData() {
		titlebar.setRightText("编辑", View.VISIBLE);
		my_fav_nodataId.setVisibility(View.GONE);
		item_gridview.setVisibility(View.VISIBLE);
		r_fav_goods.setVisibility(View.GONE);
	}

	/**
	 * Shared by the title-bar back button and the hardware back key: in edit mode it only returns
	 * to read mode.
	 */
	private void goBack() {
		if(isDeleteStatus) bindNoEditData();
		else finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		goBack();
	}
}
