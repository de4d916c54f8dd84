/*
 * Lists the user's private chats page by page. Tapping a chat opens PersonalChatActivity; a long
 * press offers to delete that chat, and the title bar's right button offers to delete all chats.
 * requestData fetches "chatlist" with pageindex and pagesize. doBind appends each page to dataList
 * (which the adapter shares) and increments pageindex. Pulling up at the end loads the next page
 * until the server says hasmore is false or sends an empty page, which disables pulling. A bottom
 * popup dialog is created once and reused for every delete, and a successful delete restarts the
 * activity so the list reloads from page 0.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.PersonalMessageListAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.PersonalChatItem;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalMessageListPageActivity extends BaseActivity {
	
	/**
	 * The number of chats asked for in each request.
	 */
	private int pagesize = 20;
	/**
	 * Zero-based and set in initView. It rises only after a non-empty page: the first request
	 * sends 0, and after it binds the next pull sends 1.
	 */
	private int pageindex;
	private boolean hasMore;
	private boolean localBind = true;
	private NewTitleBar titleBar;
	private PullToRefreshListView personal_message_listView;
	private LinearLayout personal_message_list_empty;
	private TextView personal_message_list_tv_empty;
	private PersonalMessageListAdapter adapter;
	/**
	 * Created in initView, before onCreate calls requestData, so both the callbacks and the
	 * right-button check always see a list.
	 */
	private ArrayList<PersonalChatItem> dataList;
	private Handler testHandler;
	private PopupDialogFromDown popupDialogFromDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message_list_page);
		initView();
		requestData();
	}
	
	private void initView(){
		
		titleBar = (NewTitleBar) findViewById(R.id.personal_message_list_title);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("私聊消息", 0);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("清空", 0);

		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleBar.bindRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "-1" is the chatid value this class uses for all chats; it changes the dialog
				// button text and is sent to deletechat as it is.
				if (dataList.size() == 0) {
					Tools.toastShow("无清空对象");
				} else {
					showDeleteDiaolog("-1");
				}
			}
		});
		
		personal_message_listView = (PullToRefreshListView) findViewById(R.id.personal_message_listView);

		personal_message_list_empty = (LinearLayout) findViewById(R.id.personal_message_list_empty);
		personal_message_list_tv_empty = (TextView) findViewById(R.id.personal_message_list_tv_empty);

		// Pulling from the end (the bottom) fetches the next page.
		personal_message_listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// The empty view shows while the adapter has no rows; its text is set to a network message
		// on failure or "暂无记录!" after an empty result.
		personal_message_listView.setEmptyView(personal_message_list_empty);
		personal_message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(PersonalMessageListPageActivity.this,
						PersonalChatActivity.class);
				// Positions here are treated as one ahead of dataList: tapping the first chat
				// arrives as position 1 and reads dataList.get(0).
				i.putExtra("chartid",
						dataList.get(position - 1).getChatid());
				i.putExtra("chartName",
						dataList.get(position - 1).getChatname());
				startActivity(i);
			}
		});

		personal_message_listView.getRefreshableView()
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						showDeleteDiaolog(dataList.get(position - 1).getChatid());
						// Returning true consumes the long press, so the item click does not also
						// open the chat.
						return true;
					}
				});

		personal_message_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						requestData();
					}
				});

		pageindex = 0;
		hasMore = true;
		dataList = new ArrayList<PersonalChatItem>();
		adapter = new PersonalMessageListAdapter(this, dataList);
		personal_message_listView.setAdapter(adapter);

		testHandler = new Handler();
	}

	private void requestData() {
		LoadingDialog.showLoadingDialog(PersonalMessageListPageActivity.this);
		String url = WebUtil.toUrl("chatlist", WebUtil.MESSAGECENTER_MODULE,
				null);
		// For example, the first request's query ends "&token=T&pagesize=20&pageindex=0".
		url = url + "&token=" + SharePerferenceHelper.getToken() + "&pagesize="
				+ pagesize + "&pageindex=" + pageindex;

		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				doBind(jsonString);
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				personal_message_listView.onRefreshComplete();
				// On failure the list is left as it was; only the empty view's text changes, and
				// it is visible only when nothing has been loaded yet.
				personal_message_list_tv_empty.setText("网络不给力!");
			}
		});
	}

	private void doBind(String jsonString) {
		LoadingDialog.hideLoadingDialog();
		try {
			JSONObject obj = new JSONObject(jsonString);
			hasMore = obj.getBoolean("hasmore");
			// Pulling is disabled before the chats are read, so the final page is still appended.
			if (!hasMore) {
				closeListView();
			}
			JSONArray arr = obj.getJSONArray("chatlist");
			List<PersonalChatItem> list = FastjsonTools.toJsonArray(
					arr.toString(), PersonalChatItem.class);
			if (list == null || list.size() == 0) {
				closeListView();
			} else {
				for (int i = 0; i < list.size(); i++) {
					dataList.add(list.get(i));
				}
				// Incremented only after a non-empty page, so a failed or empty response never
				// skips a page index.
				pageindex++;
				adapter.notifyDataSetChanged();
			}

			personal_message_listView.onRefreshComplete();
			if (dataList != null && dataList.size() == 0) {
				personal_message_list_tv_empty.setText("暂无记录!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeListView() {
		hasMore = false;
		personal_message_listView.onRefreshComplete();
		personal_message_listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(PersonalMessageListPageActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(PersonalMessageListPageActivity.this);
	}
	
	
	private void showDeleteDiaolog(final String chatid) {
		// The dialog is built once and kept; each call below rebinds the buttons.
		if (popupDialogFromDown == null) {
			popupDialogFromDown = new PopupDialogFromDown(
					this, R.layout.dialog_popup_from_down);
		}
		Button btn_delete = (Button) popupDialogFromDown
				.findViewById(R.id.btn_delete);
		if (chatid.equals("-1")) {
			btn_delete.setText("删除全部");
		} else {
			btn_delete.setText("删除");
		}

		Button btn_cancle = (Button) popupDialogFromDown
				.findViewById(R.id.btn_cancel);

		// Setting a new listener replaces the one from an earlier call, so the button always
		// deletes the chatid passed to this call.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteTalkItem(chatid);
				popupDialogFromDown.dismiss();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialogFromDown.dismiss();
			}
		});

		// Calling show again on a dialog that is already showing is skipped; it only refreshes the
		// button text and listeners.
		if (!popupDialogFromDown.isShowing()) {
			popupDialogFromDown.show();
		}
	}

	private void deleteTalkItem(String chatid) {
		String url = WebUtil.toUrl("deletechat", WebUtil.MESSAGECENTER_MODULE,
				null);
		// chatid is either one chat's id or "-1" for all chats, as chosen in showDeleteDiaolog.
		url = url + "&token=" + SharePerferenceHelper.getToken() + "&chatid="
				+ chatid;

		LoadingDialog.showLoadingDialog(PersonalMessageListPageActivity.this);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if (flag) {
						// The list is not edited locally; the screen is recreated so it reloads
						// from page 0.
						refreshPage();

					} else {
						// When success is false, the server's own message is shown to the user.
						String message = obj.getString("message");
						Tools.toastShow(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// A network failure only hides the dialog; the list and its data stay unchanged.
				LoadingDialog.hideLoadingDialog();
			}
		});

	}
	
	/**
	 * A new instance runs initView again, which resets pageindex to 0, hasMore to true and
	 * dataList to empty before refetching.
	 */
	private void refreshPage() {
		finish();
		Intent i = new Intent(this, PersonalMessageListPageActivity.class);
		startActivity(i);
	}
	
}
