/*
 * Lists invite detail rows fetched from the server. Each onResume wires the list and adapter, then
 * posts a request for "invitedetail" carrying the saved token. A success reply replaces the rows
 * and refreshes the adapter; a failure reply shows its message field, and an empty result shows a
 * toast. Tapping a row opens ShopPreviewActivity with that row's shop id. onCreateView must run
 * before onResume because it creates the handler that the request is posted on.
 */
package com.mileza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mileza.R;
import com.mileza.adapter.InviteMingxiAdapter;
import com.mileza.module.YaoQingMinxiEntity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteMinxiFragment extends Fragment{
	private View view;
	private ListView inviteMingxiList;
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<YaoQingMinxiEntity> dataList = new ArrayList<YaoQingMinxiEntity>();
	private InviteMingxiAdapter adapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite_mingxi, container, false);
        // Created on the thread running onCreateView, so posted work runs on that thread's looper.
        handler = new Handler();
        return view;
    }	 
    private void initView(){
    	inviteMingxiList =  (ListView) view.findViewById(R.id.invite_mingxi_listId);
    	inviteMingxiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Ignores taps while no rows have loaded.
				if(dataList.size()==0){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ShopPreviewActivity.class);
				intent.putExtra("shopid", ""+dataList.get(position).getShopid());
				startActivity(intent);
				
			}
		});
    	// Rebuilt on every resume, but always over the same dataList, so rows loaded earlier still
    	// show.
    	adapter = new InviteMingxiAdapter(getActivity(),dataList);
    	inviteMingxiList.setAdapter(adapter);
    }
    @Override
    public void onResume() {
    	super.onResume();
    	initView();
    	getInfoFromNet();
    }
	private Handler handler;
	private void getInfoFromNet() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> values = new HashMap<String, String>();
					values.put("token",SharePerferenceHelper.getToken());
					String url = WebUtil.toUrl("invitedetail", WebUtil.SHELVE_MANAGE_MODULE, values);
					Log.i("url", "invitedetail");
					WebUtil.sendRequest(url, null, new IWebCallback() {
						@Override
						public void webCallback(String rex) {
							Log.i("rex", rex);
							try {
								if(!WebUtil.isSuccessCallback(rex)){
									// If the failure reply has no "message" field, getString
									// throws, and the catch below swallows it.
									String message = new JSONObject(rex).getString("message");
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
									return;
								}
								ArrayList<YaoQingMinxiEntity> dataList1 = (ArrayList<YaoQingMinxiEntity>) FastjsonTools.toJsonArray(rex,YaoQingMinxiEntity.class);
								 // An empty result leaves the previous rows in place and only
								 // shows a toast.
								 if(dataList1.size()!=0 ){
									 dataList.clear();
									 dataList.addAll(dataList1);
									 adapter.notifyDataSetChanged();
									}else{
									Tools.toastShow("暂无数据");
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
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
