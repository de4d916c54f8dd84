/*
 * Shows the user's favourite shops from a REST endpoint and lets the user open one or remove it.
 * onCreate builds the views, then requests the list; the success callback stores it in
 * collectShopList and attaches a new CollectShopAdapter. The item click and long-click handlers
 * both look up the shop by position in that same list. A long click opens a bottom popup whose
 * delete button sends a removal request and, on success, drops the matching shop from the list and
 * refreshes the adapter. The loading dialog is shown before each request and hidden in both of its
 * callbacks.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.CollectShopAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.Xunxian;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.List;

import org.json.JSONObject;

public class NewCollectShopActivity extends BaseActivity{
    private NewTitleBar titleBar;
    private ListView listView;
    private CollectShopAdapter adapter;
    private PopupDialogFromDown popupDialogFromDown;
    private List<Xunxian> collectShopList;
    private LinearLayout ll_empty;
    private TextView tv_empty;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_collect_shop);
    	initView();
    	requestCollectData();
    }
    
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this); 
    }
    
    protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this); 
    }
    
    /**
     * 初始化各项数据
     */
    private void initView() {
    	titleBar = (NewTitleBar) findViewById(R.id.activity_collect_shop_titlebar);
    	titleBar.setLeftImage(R.drawable.btn_back, 0);
    	titleBar.setLeftText("", View.GONE);
    	titleBar.setCenterText("收藏的店铺", 0);
    	titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
    	titleBar.setRightText("", View.GONE);
    	titleBar.setRightImage(0, View.GONE);
    	
    	titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewCollectShopActivity.this.finish();
			}
		});
    	
    	
    	listView = (ListView) findViewById(R.id.activity_collect_shop_lv);
    	ll_empty = (LinearLayout) findViewById(R.id.activity_collect_shop_ll_empty);
    	tv_empty = (TextView) findViewById(R.id.activity_collect_shop_tv_empty);
       	// The ListView shows ll_empty whenever it has no items, so the texts later set on tv_empty
       	// appear there.
       	listView.setEmptyView(ll_empty);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewCollectShopActivity.this,ShopPreviewActivity.class);
				// Position maps straight onto collectShopList because the adapter is built from
				// that list.
				Xunxian xunxian = collectShopList.get(position);
				intent.putExtra("shopid",""+xunxian.getShopid());
				startActivity(intent);
			}
		});
    	
       	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Xunxian xunxian = collectShopList.get(position);
				showDeleteDiaolog(""+xunxian.getShopid());
				// Returning true consumes the long click, so the item click does not also open the
				// shop.
				return true;
			}
		});
    }
    
    private void showDeleteDiaolog(final String shopid){
    	// The popup is created once and reused for later long clicks.
    	if(popupDialogFromDown == null){
    		popupDialogFromDown = new PopupDialogFromDown(NewCollectShopActivity.this, R.layout.dialog_popup_from_down);
    	}
    	Button btn_delete = (Button) popupDialogFromDown.findViewById(R.id.btn_delete);
    	Button btn_cancle = (Button) popupDialogFromDown.findViewById(R.id.btn_cancel);
    	// Listeners are rebound on every call so delete acts on this call's shopid, not on the one
    	// captured when the popup was first shown.
    	btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCollectShop(shopid);
				popupDialogFromDown.dismiss();
			}
		});
    	
    	btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupDialogFromDown.dismiss();
			}
		});
    	
    	// Avoids calling show again on a popup that is already visible.
    	if(!popupDialogFromDown.isShowing()){
    		popupDialogFromDown.show();
    	}
    }
    
    private void deleteCollectShop(final String shopid){
    	LoadingDialog.showLoadingDialog(NewCollectShopActivity.this);
        String token = SharePerferenceHelper.getToken();
        String removeShopUrl = WebUtil.toUrl("http://apprestful.mall.example:8080/removefavshops/android/");
        // Token and shop id are appended as path segments to the base removal address.
        removeShopUrl = removeShopUrl + token + "/" + shopid;
        
        WebUtil.sendRequest(removeShopUrl, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
            	LoadingDialog.hideLoadingDialog();
				try {
					JSONObject object = new JSONObject(jsonString);
					boolean success = object.getBoolean("success");
					if(success){
						if(collectShopList != null){
							// shopid was built from getShopid() with ""+, so parsing it back gives
							// a number to match against the list.
							int shopId = Integer.parseInt(shopid);
							for (Xunxian xunxian : collectShopList) {
								if(xunxian.getShopid() == shopId){
									// The loop breaks right after remove; continuing a for-each
									// after changing the list would throw
									// ConcurrentModificationException.
									collectShopList.remove(xunxian);
									break;
								}
							}
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						// On refusal the server's message is toasted and the local list is kept as
						// it is.
						String message = object.getString("message");
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
            	// A network failure only hides the dialog; the list and the popup state are
            	// unchanged.
            	LoadingDialog.hideLoadingDialog();
            }
        });
    }
    
    /**
     * 请求收藏商铺数据
     */
    private void requestCollectData() {
    	
    	LoadingDialog.showLoadingDialog(NewCollectShopActivity.this);
        String token = SharePerferenceHelper.getToken();
        String collectShopUrl = WebUtil.toUrl("http://apprestful.mall.example:8080/myfavshop/android/");
        collectShopUrl = collectShopUrl + token;
        
        WebUtil.sendRequest(collectShopUrl, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
            	// Each successful load replaces the list and builds a new adapter, so earlier
            	// local removals do not carry over.
            	collectShopList = FastjsonTools.toJsonArray(jsonString,Xunxian.class);
            	//将获取得到的json对象集合交给适配器处理，有适配器处理listview
            	adapter = new CollectShopAdapter(NewCollectShopActivity.this,collectShopList,false);
            	listView.setAdapter(adapter);
            	
            	// A null result leaves tv_empty unchanged; an empty list sets the no-records text
            	// shown through the empty view.
            	if(collectShopList != null){
            		if(collectShopList.size() == 0){
            			tv_empty.setText("暂无记录!");
            		}
            	}
            	LoadingDialog.hideLoadingDialog();
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
            	LoadingDialog.hideLoadingDialog();
            	// The network-error text appears through the empty view, since no rows are loaded.
            	tv_empty.setText("网络不给力!");
            }
        });
    }
}
