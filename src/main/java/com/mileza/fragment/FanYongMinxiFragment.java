/*
 * Shows a list of commission detail records fetched from the server. Each time the fragment
 * resumes it rebinds the list to the retained data list and posts a request carrying the stored
 * token. The callback refills that list and refreshes the adapter, shows a toast when the result
 * is empty, or shows the server's message when the request fails.
 */
package com.mileza.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.mileza.R;
import com.mileza.adapter.FanYongMingxiAdapter;
import com.mileza.module.FanYongMingxiEntity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 返佣明细
 */
public class FanYongMinxiFragment extends Fragment {
	private View view;
	private ListView fanYongMingxiList;
	/**
	 * Kept across resumes, so a new adapter built in onResume shows the rows from the last load at
	 * once.
	 */
	private ArrayList<FanYongMingxiEntity> dataList = new ArrayList<FanYongMingxiEntity>();
	private FanYongMingxiAdapter adapter;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fan_yong_mingxi, container, false);
		// Created with the view, so requests are posted to the thread that builds the fragment's
		// view.
		handler=new Handler();
		return view;
	}
	
	private void initView() {
		fanYongMingxiList = (ListView) view.findViewById(R.id.fan_yong_mingxi_listView);
		adapter = new FanYongMingxiAdapter(getActivity(), dataList);
		fanYongMingxiList.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
		getInfoFromNet();
	}

	private void getInfoFromNet() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", SharePerferenceHelper.getToken());
					String urlStr = WebUtil.toUrl("tributedetail",
						WebUtil.SHELVE_MANAGE_MODULE, params);
					WebUtil.sendRequest(urlStr, null, new IWebCallback() {
										
										@Override
										public void webCallback(String json) {
											Log.i("rex", json);
											try {
												// Rows are replaced only when the response has data,
												// so an empty result leaves earlier rows in place.
												if (WebUtil.isSuccessCallback(json)) {
													ArrayList<FanYongMingxiEntity> data = (ArrayList<FanYongMingxiEntity>) FastjsonTools.toJsonArray(json, FanYongMingxiEntity.class);
													if(data.size() != 0){
														dataList.clear();
														dataList.addAll(data);
														adapter.notifyDataSetChanged();
													}else{
														Tools.toastShow("暂无数据");
													}
												} else {
													// A failed response is expected to carry a "message"
													// field; if parsing fails, the exception is printed
													// below and nothing is shown.
													JSONObject js = new JSONObject(json);
													String message = js.getString("message");
													Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									},  null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(handler.getLooper().getThread());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(handler.getLooper().getThread());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(handler.getLooper().getThread());
	}
}
