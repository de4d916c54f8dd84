/*
 * Shows one conversation, identified by the "chartid" extra and titled with "chartName", and lets
 * the user send a text message. requestData asks the message centre's "popmessagelist" for a page
 * of pagesize messages starting at beginindex. doBind reverses that page, prepends it to datalist
 * (which the ChatMsgViewAdapter shares) and moves beginindex to the first message of the page.
 * Pulling down at the top of the list repeats the request for older messages until the server
 * reports hasmore false or returns an empty page; at that point pulling is disabled. A successful
 * send restarts the activity, so the conversation reloads from beginindex "0".
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.ChatMsgViewAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.PersonalChatModule;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalChatActivity extends BaseActivity {

	private NewTitleBar titleBar;
	private PullToRefreshListView listView;
	/**
	 * Starts at "0" for the first page; after each bound page it holds the message id at the head
	 * of the list, which is where the next pull starts.
	 */
	private String beginindex = "0";
	private String pagesize = "20";
	private boolean hasMore = true;

	/**
	 * The adapter holds this same list, so changes to it only appear after notifyDataSetChanged.
	 * Index 0 is the top of the chat.
	 */
	private ArrayList<PersonalChatModule> datalist = new ArrayList<PersonalChatModule>();
	private ChatMsgViewAdapter adapter;
	private boolean localBind = false;
	private Handler testHandler;

	private String chartid;
	private String chartName;

	private EditText personalChat_edit;
	private TextView personalChat_tv_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_chat_page);
		Intent intent = getIntent();
		chartid = intent.getStringExtra("chartid");
		chartName = intent.getStringExtra("chartName");
		initView();
		requestData();
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.personalChatTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText(chartName, 0);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.personalChatListView);
		// Pulling from the start (the top) loads earlier messages rather than newer ones.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (datalist.size() != 0) {//刷新的起始ID设置
					beginindex = datalist.get(0).getMessageid()+"";
				}

				requestData();
			}
		});

		personalChat_edit = (EditText) findViewById(R.id.personalChat_edit);
		personalChat_tv_send = (TextView) findViewById(R.id.personalChat_tv_send);

		personalChat_tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces is refused with a toast
				// instead of being sent.
				if (!personalChat_edit.getText().toString().trim().equals("")) {
					sendMsg();
				} else {
					Tools.toastShow("不能发送空白内容");
				}
			}
		});

		adapter = new ChatMsgViewAdapter(this, datalist);
		listView.setAdapter(adapter);

		testHandler = new Handler();
	}

	private void requestData() {
		LoadingDialog.showLoadingDialog(PersonalChatActivity.this);
		String url = WebUtil.toUrl("popmessagelist",
				WebUtil.MESSAGECENTER_MODULE, null);
		// For example, on the first load the query ends
		// "&token=T&chartid=C&beginindex=0&pagesize=20".
		url = url + "&token=" + SharePerferenceHelper.getToken()
				+ "&chartid=" + chartid + "&beginindex=" + beginindex
				+ "&pagesize=" + pagesize;

		Log.i("chatUlr", "popmessagelist chartid=" + chartid + " beginindex=" + beginindex);

		// The first callback handles a response. The second runs on failure and only hides the
		// dialog and stops the pull animation, leaving the list as it was.
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				doBind(jsonString);
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				listView.onRefreshComplete();
			}
		});
	}

	private void doBind(String jsonString) {
		LoadingDialog.hideLoadingDialog();
		try {
			JSONObject obj = new JSONObject(jsonString);
			// A missing "hasmore" or "messages" key throws; the catch at the end only prints the
			// exception, so nothing from that response is bound.
			hasMore = obj.getBoolean("hasmore");
			// Pulling is disabled before the messages are read, so the last page is still shown.
			if (!hasMore) {
				closeListView();
			}

			JSONArray arr = obj.getJSONArray("messages");
			List<PersonalChatModule> list = FastjsonTools.toJsonArray(
					arr.toString(), PersonalChatModule.class);//最晚发送的消息始终在结尾，故而反向添加
			// If a page arrives as ids 50, 49, 48, it becomes 48, 49, 50 and is inserted before
			// the already shown 51 onward, and beginindex becomes "48".
			Collections.reverse(list);
			if (list == null || list.size() == 0) {
				closeListView();
			} else {
				datalist.addAll(0,list);
			
				beginindex = list.get(0).getMessageid();
				adapter.notifyDataSetChanged();
				// After older messages are prepended, the list scrolls to its end, so the newest
				// message stays in view.
				listView.getRefreshableView().setSelection(datalist.size());
			}

			listView.onRefreshComplete();
			// datalist is created with the field and is never null; the toast appears only when no
			// message at all has been loaded.
			if (datalist != null && datalist.size() == 0) {
				Tools.toastShow("暂无数据");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void sendMsg(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", SharePerferenceHelper.getToken());
		param.put("chartid", chartid);
		// The same trimmed text that passed the blank check is what gets sent.
		param.put("message", personalChat_edit.getText().toString().trim());

		String url = WebUtil.toUrl("sendmessage", WebUtil.MESSAGECENTER_MODULE,
				null);
		LoadingDialog.showLoadingDialog(PersonalChatActivity.this);
		WebUtil.sendRequestForPost(url, null, param, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if (flag) {
						// The list is not updated in place: the whole screen is recreated to show
						// the sent message.
						refreshPage();

					} else {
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
				LoadingDialog.hideLoadingDialog();
			}
		});
		
	}

	/**
	 * Finishing first and then starting a new instance with the same two extras means the new
	 * instance starts with an empty list and beginindex "0".
	 */
	private void refreshPage() {
		finish();
		Intent i = new Intent(this, PersonalChatActivity.class);
		i.putExtra("chartid", chartid);
		i.putExtra("chartName", chartName);
		startActivity(i);
	}

	/**
	 * Once DISABLED, nothing in this class turns pulling back on, so no more pages are requested
	 * until the activity is recreated.
	 */
	private void closeListView() {
		hasMore = false;
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(PersonalChatActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(PersonalChatActivity.this);
	}

}
