/*
 * Shows the user's invite codes in one list under two tabs, unused and used, each fetched from the
 * server while its cache is empty and then kept in its own list. Tapping an unused code stores it
 * in yaoQinNum and opens a bottom share dialog whose buttons send that code through ShareUtils,
 * shareToQQF, SMS to a picked contact, or the clipboard. The SMS path leaves the activity: onClick
 * starts a contact picker with request code 1, and onActivityResult reads the chosen contact's
 * number and sends the code. The ifUsed flag ties the tabs, adapters and item clicks together.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.HasSendMaAdapter;
import com.mileza.module.HasSendMaEntity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.ShareUtils;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class I_willSendMaActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Unused codes as loaded, in the same order as noUseAdapter's own rows, so onItemClick can
	 * index this list with the clicked position.
	 */
	private ArrayList<String> noUseDataList = new ArrayList<String>();
	/**
	 * This is the list hasUsedAdapter was built on, so filling it and notifying the adapter
	 * updates the used tab.
	 */
	private ArrayList<HasSendMaEntity> hasUsedDataList = new ArrayList<HasSendMaEntity>();
	private ArrayAdapter<String> noUseAdapter;
	private HasSendMaAdapter hasUsedAdapter;
	private LinearLayout noUseTitle;
	private LinearLayout hasUseTitle;
	private TextView noUseText;
	private TextView hasUseText;
	private View noUseBotton;
	private View hasUseBotton;
	private ImageView backBtm;
	private ImageView iv_about;
	private ListView myListView;
	private Dialog shareDialog;
	/**
	 * Share sheet content, inflated once in onCreate; showShareDialog binds its buttons to this
	 * activity and places it in the single dialog.
	 */
	private View dialogView;
	private Handler handler;
	/**
	 * Current tab: false for unused codes, true for used. It picks the adapter in initView, guards
	 * adapter swaps in the fetch callbacks and decides what onItemClick does.
	 */
	private boolean ifUsed = false;
	/**
	 * Code chosen by the last list tap; every share button sends this value.
	 */
	private String yaoQinNum = "";
	private IWXAPI wxapi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_will_send_ma);
		dialogView = getLayoutInflater().inflate(R.layout.sendma_share, null,
				false);
		// Created in onCreate on the main thread, so the fetch runnables posted to it run there
		// and may touch views.
		handler = new Handler();
		// No list is passed, so the adapter keeps its own rows, and getNoUseItem must add to both
		// it and noUseDataList.
		noUseAdapter = new ArrayAdapter<String>(this, R.layout.no_use_ma_item,
				R.id.noUseMaText);
		hasUsedAdapter = new HasSendMaAdapter(this, hasUsedDataList);
		wxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so views are looked up and listeners bound again, and the tab
		// last chosen is reattached. A non-empty cache avoids a second request.
		initView();
		boundEvent();
	}

	/**
	 * Called from each onResume, so views are looked up again and the list gets the adapter for
	 * the current tab before that tab's data is loaded or reattached.
	 */
	private void initView() {
		noUseTitle = (LinearLayout) this.findViewById(R.id.nousedTitleId);
		hasUseTitle = (LinearLayout) this.findViewById(R.id.hasUsedTitleId);
		noUseText = (TextView) this.findViewById(R.id.nousedTextId);
		hasUseText = (TextView) this.findViewById(R.id.hasUsedTextId);
		noUseBotton = this.findViewById(R.id.nousedBottonId);
		hasUseBotton = this.findViewById(R.id.hasUsedBottonId);
		backBtm = (ImageView) this.findViewById(R.id.backBtmId);
		iv_about = (ImageView) this.findViewById(R.id.iv_about);
		myListView = (ListView) this.findViewById(R.id.myInviteMaListId);
		
		myListView.setAdapter(ifUsed ? hasUsedAdapter : noUseAdapter);
		myListView.setOnItemClickListener(this);
		if (ifUsed) {
			getHasUsedItem();
		} else {
			getNoUseItem();
		}
	}

	// 获取未使用的邀请码
	private void getNoUseItem() {
		// An empty cache means no non-empty load has been kept yet, so a request is made;
		// otherwise the cached rows are shown without one.
		if (noUseDataList.size() == 0) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", SharePerferenceHelper.getToken());
						String url = WebUtil.toUrl("unusedcode",
								WebUtil.SHELVE_MANAGE_MODULE, params);
						// On server failure the callback shows the response's message field in a
						// toast; on success the body is parsed as a list of code strings.
						WebUtil.sendRequest(url, null, new IWebCallback() {

							@Override
							public void webCallback(String jsonString) {
								Log.i("rex", jsonString);
								try {
									if (!WebUtil.isSuccessCallback(jsonString)) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										String msg = jsonObject
												.optString("message");
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
									} else {
										List<String> data = FastjsonTools
												.toJsonArray(jsonString,
														String.class);
										// The user may have switched tabs while the request ran,
										// so the adapter is swapped in only if the unused tab is
										// still current.
										if (!ifUsed) {
											myListView.setAdapter(noUseAdapter);
										}
										// Only a response that finds the cache still empty is
										// kept, and the same rows go to the adapter, so no code
										// is added twice. An empty response adds nothing.
										if (noUseDataList.isEmpty()) {
											noUseDataList.addAll(data);
											noUseAdapter.addAll(data);
										}
										noUseAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			myListView.setAdapter(noUseAdapter);
		}
	}

	// 获取已使用的邀请码
	private void getHasUsedItem() {
		// Same flow as getNoUseItem, against the usedcode endpoint, with rows parsed as
		// HasSendMaEntity.
		if (hasUsedDataList.size() == 0) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", SharePerferenceHelper.getToken());
						String url = WebUtil.toUrl("usedcode",
								WebUtil.SHELVE_MANAGE_MODULE, params);
						WebUtil.sendRequest(url, null, new IWebCallback() {

							@Override
							public void webCallback(String jsonString) {
								Log.i("rex", jsonString);
								try {
									if (!WebUtil.isSuccessCallback(jsonString)) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										String msg = jsonObject
												.optString("message");
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
									} else {
										List<HasSendMaEntity> data = FastjsonTools
												.toJsonArray(jsonString,
														HasSendMaEntity.class);
										// The adapter is swapped in only if the used tab is still
										// current when the response arrives.
										if (ifUsed) {
											myListView.setAdapter(hasUsedAdapter);
										}
										// Only notifyDataSetChanged is called here; hasUsedAdapter
										// was constructed with hasUsedDataList rather than filled
										// by copying. As above, only a response that finds the
										// cache still empty is kept.
										if (hasUsedDataList.isEmpty()) {
											hasUsedDataList.addAll(data);
										}
										hasUsedAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			myListView.setAdapter(hasUsedAdapter);
		}
	}

	private void boundEvent() {
		noUseTitle.setOnClickListener(this);
		hasUseTitle.setOnClickListener(this);
		backBtm.setOnClickListener(this);
		iv_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the tab, back and help buttons and, once showShareDialog has bound them, the
		// share dialog's buttons too.
		switch (v.getId()) {
		case R.id.backBtmId:
			this.onBackPressed();
			break;
		
		case R.id.iv_about:
			Intent intent_about = new Intent(I_willSendMaActivity.this,StaticWebpageActivity.class);
			intent_about.putExtra("url", "http://wapapp.shop.example/wap/tmpl/help/shop_code.html");
			I_willSendMaActivity.this.startActivity(intent_about);
			break;

		case R.id.nousedTitleId:
			noUseText.setTextColor(Color.RED);
			hasUseText.setTextColor(Color.BLACK);
			noUseBotton.setBackgroundColor(Color.RED);
			hasUseBotton.setBackgroundColor(Color.WHITE);
			// The request is posted to the handler, so ifUsed is already false when its callback
			// checks it; with a cached list the adapter is set at once.
			getNoUseItem();
			ifUsed = false;
			break;
		case R.id.hasUsedTitleId:
			noUseText.setTextColor(Color.BLACK);
			hasUseText.setTextColor(Color.RED);
			noUseBotton.setBackgroundColor(Color.WHITE);
			hasUseBotton.setBackgroundColor(Color.RED);
			getHasUsedItem();
			ifUsed = true;
			break;
		// Each share button acts on yaoQinNum, which onItemClick set before the dialog was shown.
		case R.id.sendByWeiXinId:
			ShareUtils.initWeixinShare(I_willSendMaActivity.this);
			ShareUtils.shareToWeixinText(0,yaoQinNum,"邀请码");
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			break;

		case R.id.sendByQQId:
			shareToQQF(I_willSendMaActivity.this, yaoQinNum);
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			break;
		case R.id.sendByDuanxinId:
			// Request code 1 is matched in onActivityResult, which sends the SMS once a contact is
			// chosen; the dialog stays open until then.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
			break;
		case R.id.sendByFuZhiId:
			copy(yaoQinNum);
			break;
		case R.id.dialog_cancelBtmIdw:
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Sends text to the activity named by comp; the action set below replaces ACTION_SEND_MULTIPLE
	 * from the constructor. If no such activity exists, startActivity throws
	 * ActivityNotFoundException and a toast is shown instead.
	 */
	public static void shareToQQF(Context context, String text) {
	 ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
	 Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	 intent.setComponent(comp);
	 intent.setAction(Intent.ACTION_SEND);
	 intent.setType("text/*");
	 intent.putExtra(Intent.EXTRA_TEXT, text);

	 try {
	  context.startActivity(intent);
	 } catch (ActivityNotFoundException e) {
	  Tools.toastShow("请先安QQ信客户端喔~");
	 }
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of the contact picker started from the SMS button; a cancelled pick returns
		// without sending.
		case 1:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				// The picked contact's URI yields one row, and the cursor must sit on it before
				// getContactPhone reads columns.
				cursor.moveToFirst();
				String num = this.getContactPhone(cursor);
				// shareDialog exists here, since the SMS button can only be reached from it.
				shareDialog.dismiss();
				sendMsgByDuanXin(num);
			}

		}

	}

	/**
	 * Sends the current code to num; an empty number, which getContactPhone returns for a contact
	 * without phones, stops with a toast.
	 */
	private void sendMsgByDuanXin(String num) {
		String content = yaoQinNum;
		String phone = num;
		if (phone == null || phone.length() == 0) {
			Tools.toastShow("该联系人没有电话号码");
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// 分割
		List<String> texts = smsManager.divideMessage(content);
		// Each part from divideMessage goes out as its own SMS to the same number with no sent or
		// delivery intents, and the success toast follows once all are handed to SmsManager.
		for (String text : texts) {
			smsManager.sendTextMessage(phone, null, text, null, null);
		}
		Tools.toastShow("邀请码发送成功");
	}

	// 得到手机通讯录联系人信息
	private String getContactPhone(Cursor cursor) {
		// Returns "" when the contact's has-phone flag is 0; otherwise it queries the phone rows
		// for that contact ID.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String Phone = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			@SuppressWarnings("deprecation")
			Cursor phone = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			if (phone.moveToFirst()) {
				// Every row overwrites Phone, so the number returned is that of the last row; the
				// type switch assigns the same value.
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					Phone = phoneNumber;
					switch (phone_type) {
					case 2:
						Phone = phoneNumber;
						break;
					}
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return Phone;
	}

	/**
	 * Dismissal and the toast happen only if the dialog exists, which it does whenever the copy
	 * button can be reached.
	 */
	public void copy(String content)

	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(content);
		if (shareDialog != null) {
			shareDialog.dismiss();
			Tools.toastShow("邀请码已成功复制到剪切板!");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the unused tab opens the share dialog; on the used tab the tapped code is stored
		// and nothing else happens.
		if (!ifUsed) {
			this.yaoQinNum = noUseDataList.get(position);
			showShareDialog();
		} else {
			this.yaoQinNum = hasUsedDataList.get(position).getCode();
		}

	}

	/**
	 * The dialog is built once and kept, and later calls only show it again with dialogView's
	 * listeners already bound. On the first build it is shown before its window is sized to full
	 * width, filled with dialogView and anchored to the bottom.
	 */
	private void showShareDialog() {
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(this).create();
			shareDialog.setCancelable(true);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.show();
			Window window = shareDialog.getWindow();
			window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView cancelBtm = (TextView) dialogView
					.findViewById(R.id.dialog_cancelBtmIdw);
			ImageView duanxin = (ImageView) dialogView
					.findViewById(R.id.sendByDuanxinId);
			ImageView fuzhi = (ImageView) dialogView
					.findViewById(R.id.sendByFuZhiId);
			ImageView weixin = (ImageView) dialogView
					.findViewById(R.id.sendByWeiXinId);
			ImageView qqBtn = (ImageView) dialogView
					.findViewById(R.id.sendByQQId);
			
			cancelBtm.setOnClickListener(this);
			duanxin.setOnClickListener(this);
			fuzhi.setOnClickListener(this);
			weixin.setOnClickListener(this);
			qqBtn.setOnClickListener(this);
			window.setContentView(dialogView);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyleDialog);
		} else {
			shareDialog.show();
		}
	}
}
