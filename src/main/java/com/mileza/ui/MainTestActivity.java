/*
 * Shows a home-page list in a ListView, built from a cached JSON string on start and rebuilt
 * whenever the home-data broadcast arrives. onCreate registers the receiver and then fills the
 * list from the cache, and onDestroy unregisters it. successCallback parses a web response, saves
 * its "datas" string to the cache and rebuilds the list. Each rebuild also schedules a delayed
 * change to the first entry.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;

import com.mileza.R;
import com.mileza.adapter.MainAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.module.MainEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTestActivity extends Activity{
	private ListView listView;
	
	private MyInitDataReceiver homePageReceiver;// 主页广播
	
	/**
	 * Reads "version" first, so a response without that key throws before "success" is checked.
	 * The JSONException is only printed, which leaves the list and cache as they were.
	 */
	IWebCallback successCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				jsonObject.getString("version");
				boolean success = jsonObject.getBoolean("success");
				if(success){
					String datas = jsonObject.getString("datas");
					// Saving before display lets initDataBySp and the receiver show the same data
					// later.
					SharePerferenceHelper.saveHomePageCache(datas);
					initData(datas);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	Handler handler = new Handler();
	/**
	 * JSON array of three objects, each with "image" and "action" keys, stored as the new items of
	 * the first list entry.
	 */
	String str = " [\n" + 
			"                    {\n" + 
			"                        \"image\": \"http:\\/\\/images.shop.example\\/shop\\/kv\\/04978816128219519.jpg\",\n" + 
			"                        \"action\": \"http:\\/\\/wap.shop.example\\/wap\\/tmpl\\/activity\\/activity_tivolitivon.html\"\n" + 
			"                    },\n" + 
			"                    {\n" + 
			"                        \"image\": \"http:\\/\\/images.shop.example\\/shop\\/kv\\/04977228886364836.jpg\",\n" + 
			"                        \"action\": \"http:\\/\\/wap.shop.example\\/wap\\/tmpl\\/product_list.html?keyword=%E7%BB%B4%E5%8A%9B\"\n" + 
			"                    },\n" + 
			"                    {\n" + 
			"                        \"image\": \"http:\\/\\/images.shop.example\\/shop\\/kv\\/04976143707164119.jpg\",\n" + 
			"                        \"action\": \"action': 'http:\\/\\/wap.shop.example\\/wap\\/tmpl\\/activity\\/activity_baby.html\"\n" + 
			"                    }\n" + 
			"                ]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainttest);
		registerHomeReceiver();// 注册广播
		initView();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.activity_main_listview);
		initDataBySp();
	}
	private void initDataBySp() {
		String datas = SharePerferenceHelper.getHomePageCache();
		// A null or empty cache leaves the ListView without an adapter.
		if(!TextUtils.isEmpty(datas)){
			initData(datas);
		}
	}
	private void initData(String datas) {
		// Every call builds a fresh list and adapter and queues another delayed update, so
		// repeated broadcasts queue several runnables, each bound to its own list.
		final List<MainEnty> data = FastjsonTools.toJsonArray(datas, MainEnty.class);
		final MainAdapter mainAdapter = new MainAdapter(MainTestActivity.this, data);
		listView.setAdapter(mainAdapter);
		
// 测试更新了个别数据        
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// An empty list has no entry to update.
				if (data.isEmpty()) {
					return;
				}
				data.get(0).setItems(str);
				// The entry was changed in place, so the adapter must be told to redraw its rows.
				mainAdapter.notifyDataSetChanged();
			}
		}, 5000);
		
	}
	
	public void registerHomeReceiver() {
		homePageReceiver = new MyInitDataReceiver();
		IntentFilter filter = new IntentFilter();
		CustomApplication applicationContext = (CustomApplication) getApplicationContext();
		// Only an intent with exactly this action, ending in "_1", reaches the receiver.
		filter.addAction("com_xianlifeinit_homedata_action_" + 1);
		registerReceiver(homePageReceiver, filter);
	}

	private void unRegisterHomeReceiver() {
		if (homePageReceiver != null)
			unregisterReceiver(homePageReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterHomeReceiver();
	}
	
	public class MyInitDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the intent's contents and reloads from the cache, so a broadcast only
			// changes the list if the cache holds new data.
			String datas = SharePerferenceHelper.getHomePageCache();
			if(!TextUtils.isEmpty(datas)){
				initData(datas);
			}
		}
		
		
	}
}
