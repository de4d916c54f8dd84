/*
 * Lists the shop's decoration themes: requestFitmentList fetches them on a background thread and
 * posts the result back through handler, where it replaces fitmentList and refreshes
 * ShopFitAdapter. The adapter registers each row's button in UseButtons, which is emptied together
 * with the list. When the preview screen returns the theme now in use, the adapter is told to mark
 * it.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ShopFitAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.ShopFitment;
import com.mileza.utils.JsonUtil;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺装修：列出可用的装修主题，可预览或使用
 */
public class ShopFitmentActivity extends BaseActivity {

	/** 预览界面的请求码，与ShopFitAdapter一致 */
	private static final int REQUEST_CODE_PREVIEW = 3;

	/** 各行的“使用”按钮，由ShopFitAdapter在绑定时加入 */
	public List<Button> UseButtons = new ArrayList<Button>();

	private NewTitleBar titleBar;
	private ListView listView;
	private TextView tv_empty;
	private List<ShopFitment> fitmentList = new ArrayList<ShopFitment>();
	private ShopFitAdapter adapter;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_fitment);
		initView();
		requestFitmentList();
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

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.shop_fitment_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("店铺装修", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.shop_fitment_lv);
		tv_empty = (TextView) findViewById(R.id.shop_fitment_tv_empty);
		listView.setEmptyView(tv_empty);
		adapter = new ShopFitAdapter(this, fitmentList);
		listView.setAdapter(adapter);
	}

	/** 在子线程中取装修列表，回到主线程显示 */
	private void requestFitmentList() {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		final String url = WebUtil.toUrl("decoratelist", WebUtil.DECORATE_MODULE, params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ShopFitment> list = null;
				try {
					// The network call runs off the main thread, and any exception leaves list
					// null.
					list = JsonUtil.getList(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy is needed so the inner runnable can read it.
				final List<ShopFitment> result = list;
				handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.hideLoadingDialog();
						// null covers both a thrown exception and getList returning null; the old
						// list stays as it was.
						if (result == null) {
							tv_empty.setText("网络不给力!");
							return;
						}
						// Buttons from the previous binding are dropped before the adapter rebinds
						// and adds the new rows' buttons.
						UseButtons.clear();
						fitmentList.clear();
						fitmentList.addAll(result);
						adapter.notifyDataSetChanged();
						// The empty view set in initView appears by itself; only its text changes
						// here.
						if (fitmentList.size() == 0) {
							tv_empty.setText("暂无记录!");
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览界面返回正在使用的主题id
		if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK && data != null) {
			// Results without an id are ignored, so a preview closed without a choice changes
			// nothing.
			String id = data.getStringExtra(PreViewActivity.Return_Data_Key);
			if (!TextUtils.isEmpty(id)) {
				adapter.setUsedFitment(id);
			}
		}
	}
}
