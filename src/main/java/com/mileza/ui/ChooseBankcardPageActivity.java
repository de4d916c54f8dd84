/*
 * Lists the user's bank cards and lets them pick a default, add one or delete one. getData fills
 * the data list, which the adapter holds, from the "cards" response; a tap calls setDefault, which
 * finishes with RESULT_OK on success, and a long press opens a bottom dialog that leads to
 * deleteBank. Returning from AddBankCardActivity with RESULT_OK reloads the list, and goBack
 * reports RESULT_OK only when a card was deleted.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ChooseBankItemAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.BankItem;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseBankcardPageActivity extends BaseActivity {
	
	/**
	 * Request code used to match the AddBankCardActivity result in onActivityResult.
	 */
	private final int REQUEST_CODE_FOR_ADDBANKCARD2 = 37;
	
	private PopupDialogFromDown popupDialogFromDown;
	
	private LinearLayout chooseBankcardAddCardBtn;
	
	private NewTitleBar titleBar;
	
	private ListView listView;
	
	private ChooseBankItemAdapter adapter;
	
	/**
	 * The adapter is built over this same list instance, so it is changed in place (clear, addAll,
	 * remove) and followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<BankItem> data = new ArrayList<BankItem>();

	/**
	 * Set once a delete succeeds so goBack can tell the caller the card list changed.
	 */
	boolean ifRefresh = false;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bankcard_page);
		// Created before initView because initView attaches the adapter to the ListView.
		adapter = new ChooseBankItemAdapter(this, data);
		initView();
		getData();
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
		titleBar = (NewTitleBar) findViewById(R.id.chooseBankPageTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("选择银行卡", 0);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		chooseBankcardAddCardBtn = (LinearLayout) findViewById(R.id.chooseBankcardAddCardBtn);
		chooseBankcardAddCardBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ChooseBankcardPageActivity.this, AddBankCardActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_ADDBANKCARD2);
			}
		});
		listView = (ListView) findViewById(R.id.chooseBankPageListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A single tap sets the default card right away, with no confirmation.
				setDefault(data.get(position).getCardid());
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BankItem bankItem = (BankItem) listView.getAdapter().getItem(position);
				showDeleteDiaolog(bankItem.getCardid());
				// Returning true consumes the long press so the item click, and with it
				// setDefault, does not also fire.
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only a successful add reloads; a cancelled add leaves the list as it is.
			if (requestCode == REQUEST_CODE_FOR_ADDBANKCARD2) {
				getData();
			}
		}
	}
	
	private void getData(){
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl(
				"bankcards",
				WebUtil.YUN_MODULE, 
				null);
		// toUrl gets no params, so the token is appended by hand as another query field.
		url += "&token=" + SharePerferenceHelper.getToken();
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONArray arr = new JSONObject(jsonString).getJSONArray("cards");
					Log.i("cards", arr.toString());
					// The parsed cards replace the list contents in place; an empty "cards" array
					// empties the list, while a missing one throws, is logged and leaves the old
					// rows.
					ArrayList<BankItem> list = (ArrayList<BankItem>) FastjsonTools.toJsonArray(arr.toString(), BankItem.class);
					data.clear();
					data.addAll(list);
					adapter.notifyDataSetChanged();
					LoadingDialog.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
				}
			}
		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	private void setDefault(String cardid){
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl(
				"setdefaultcard",
				WebUtil.MYINCOME_MODULE, 
				null);
		url += "&token=" + SharePerferenceHelper.getToken();
		url += "&cardid=" + cardid;
		
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					// The dialog is hidden first so it is gone even when parsing throws; a false
					// success shows the server message and keeps the activity open.
					LoadingDialog.hideLoadingDialog();
					JSONObject obj = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if (success) {
						Tools.toastShow("设置成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Tools.toastShow(obj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
				}
			}
		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	private void showDeleteDiaolog(final String cardid){

		// The dialog is created once and reused; the click listeners are reassigned on every long
		// press so delete acts on the card just pressed.
		if (popupDialogFromDown == null) {
			popupDialogFromDown = new PopupDialogFromDown(this, R.layout.dialog_popup_from_down);
		}
		Button btn_delete = (Button) popupDialogFromDown.findViewById(R.id.btn_delete);
		Button btn_cancle = (Button) popupDialogFromDown.findViewById(R.id.btn_cancel);
		
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteBank(cardid);
				popupDialogFromDown.dismiss();
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupDialogFromDown.dismiss();
			}
		});

		// Avoids showing the dialog again while it is already visible.
		if (!popupDialogFromDown.isShowing()) {
			popupDialogFromDown.show();
		}
	}
	
	private void deleteBank(final String cardid ){
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("deletecard", WebUtil.MYINCOME_MODULE, null);
		url += "&token=" + SharePerferenceHelper.getToken();
		url += "&cardid=" + cardid;
		
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject object = new JSONObject(jsonString);
					boolean success = object.getBoolean("success");
					if (success) {
						// 将删除的item对象从data中移除，即时刷新listview
						ifRefresh = true;
						if (data != null) {
							// Removes only the first card with a matching id; the break right
							// after remove is needed because continuing a for-each over an
							// ArrayList after removing from it throws
							// ConcurrentModificationException.
							for (BankItem bankItem : data) {
								if (bankItem.getCardid().equals(cardid)) {
									data.remove(bankItem);
									break;
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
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
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack(){
		// Without a deletion no result is set, so the caller receives the default RESULT_CANCELED.
		if (ifRefresh) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

}
