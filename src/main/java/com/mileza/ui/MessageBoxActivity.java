/*
 * Shows the signed-in user's message list. Messages are loaded from the server one page at a time
 * and appended as the user pulls up at the bottom of the list. updateFromNet sends a request whose
 * start index is the number of messages already held. Its callback parses the JSON, appends the
 * entries to datalist (shared with the adapter) and refreshes the view. The hasMore flag gates
 * every request, and closeListView clears it and disables pulling once the server reports no more
 * pages or an error occurs. If nothing was loaded at all, the list is replaced by an empty-state
 * layout.
 */
package com.mileza.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.MessageBoxAdapter;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.MessageEntity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.JPushUtil;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoxActivity extends BaseActivity {

	private NewTitleBar titleBar;
	private PullToRefreshListView listView;
	/**
	 * The adapter holds this same list instance, so appending here and calling
	 * notifyDataSetChanged is how new rows appear; its size also serves as the next request's
	 * start index.
	 */
	private ArrayList<MessageEntity> datalist = new ArrayList<MessageEntity>();
	private MessageBoxAdapter adapter;
	private RelativeLayout noData;
	private Handler handler;

	/**
	 * Starts true so the first load runs; once false, updateFromNet sends no further requests.
	 */
	private boolean hasMore = true;
	/**
	 * Number of messages asked for per request; with 8, the third request after two full pages
	 * starts at index 16.
	 */
	private int pagesize = 8;
	private String currentJson;// 模拟数据
	private String emptyJson;// 模拟数据
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box);
		handler = new Handler();
		currentJson = "{\"hasmore\": true,\"messages\":[{\"id\":\"005\",\"time\": \"2015年 4月20日 09：33\",\"title\": \"您有一笔新订单\",\"text\": \"2015年3月26日 12：22  xxx在您的店铺中成功支付了一笔订单！订单金额为100元，您可获得10元返佣收益。\"},{\"id\":\"004\",\"time\": \"2015年 4月20日 09：13\",\"title\": \"恭喜您成功注册鲜生活\",\"text\": \"亲爱的鲜生活用户!\\n感谢您对鲜生活的信任并欢迎您的加入，我们将为您提供最贴心的购物服务和开店服务。鲜生活是一家跨境购物分享平台，我们为您在全球精选了休闲、保健、母婴等商品，任您选购！\\n100%品质保证、原产地直采，领先的跨境物流保证7天内送达。在使用过程中，如您需要帮助请联系我们的客服小鲜。QQ:999999\\n鲜生活！您身边的精选免税店。\"}]}";
		emptyJson = "{\"hasmore\": false,\"messages\":[]}";
		
		adapter = new MessageBoxAdapter(this, datalist);
		initView();
		// The first page is requested immediately; later pages come only from the pull gesture.
		updateFromNet();
	}

	private void initView() {
		noData = (RelativeLayout) findViewById(R.id.message_box_noData);
		titleBar = (NewTitleBar) findViewById(R.id.my_messagebox_titleId);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("消息中心", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setBackgroundColor(Color.rgb(249, 249, 249));
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.message_box_listViewId);
		// Only pulling up from the end triggers a refresh, so the gesture means "load the next
		// page" rather than reload from the top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				MessageBoxActivity.this.updateFromNet();
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Runs on every start, not only the first, so push notifications that arrived while the screen
	 * was hidden are cleared whenever it is shown again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 极光推送通知清除
		JPushUtil.clearAllNotifications(getApplicationContext());

	}
	
	/**
	 * Each resume report is matched by a pause report below, so the analytics library can time
	 * each visit to this page.
	 */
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

	/**
	 * Swaps the list for the empty-state layout; it is called only when no message has been loaded
	 * at all.
	 */
	private void clossList() {
		listView.setVisibility(View.GONE);
		noData.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Parses a response the same way as the success callback in updateFromNet, but never switches
	 * to the empty-state layout. It also points currentJson at emptyJson, so a second pass over
	 * currentJson would find no messages and hasmore false.
	 */
	private void moni(String jsonString){
		currentJson = emptyJson;
		try {
			if (!WebUtil.isSuccessCallback(jsonString)) {
				listView.onRefreshComplete();
				closeListView();
				Log.i("message","获取出错了");
			} else {
				// hasmore 是否有更多？
				JSONObject obj = new JSONObject(jsonString);
				hasMore = obj.getBoolean("hasmore");
				// A false hasmore ends paging, but the messages in this same response are still
				// appended below.
				if (!hasMore) {
					listView.onRefreshComplete();
					closeListView();
				}

				JSONArray arr = obj.getJSONArray("messages");
				if (arr.length() == 0) {
					listView.onRefreshComplete();
				} else {
					List<MessageEntity> list = FastjsonTools.toJsonArray(
							arr.toString(), MessageEntity.class);
					datalist.addAll(list);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeListView();
		}
	}
	
	
	
	private void updateFromNet() {
		// When hasMore is already false, the pull is just stopped and pulling stays disabled.
		if (hasMore) {
			// The handler was created on the main thread in onCreate, so the request is built
			// there after the current event finishes.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						String token = SharePerferenceHelper.getToken();
						// A missing token is sent as an empty string rather than left out.
						if (token == null) {
							token = "";
						}
						params.put("token", token);
						// The start index equals how many messages are already shown, e.g. 8 after
						// one full page, so each request continues where the last one ended.
						params.put("beginindex", datalist.size() + "");
						params.put("pagesize", pagesize + "");
						String url = WebUtil.toUrl("messages",
								WebUtil.MESSAGE_BOX_MODULE, params);
						Log.i("url", "messages beginindex=" + datalist.size());

						WebUtil.sendRequest(url, null, new IWebCallback() {
							@Override
							public void webCallback(String jsonString) {

							 Log.i("rex", jsonString);

								try {
									// A reply that WebUtil does not judge successful stops paging
									// for good.
									if (!WebUtil.isSuccessCallback(jsonString)) {
										closeListView();
										Log.i("message", "获取出错了");
									} else {
										JSONObject obj = new JSONObject(
												jsonString);
										hasMore = obj.getBoolean("hasmore");
										if (!hasMore) {
											listView.onRefreshComplete();
											closeListView();
										}

										JSONArray arr = obj
												.getJSONArray("messages");
										if (arr.length() == 0) {
											listView.onRefreshComplete();
										} else {
											List<MessageEntity> list = FastjsonTools
													.toJsonArray(arr.toString(),
															MessageEntity.class);
											datalist.addAll(list);
											adapter.notifyDataSetChanged();
											listView.onRefreshComplete();
										}
									}
									// Checked after every reply, so the empty-state layout appears
									// only when not even the first page brought a message.
									if (datalist.size() == 0) {	
										clossList();
									}

								} catch (Exception e) {
									// Any parse error, such as a missing hasmore or messages key,
									// also ends paging.
									closeListView();
									e.printStackTrace();
								}
							}
						}, new IWebCallback() {
							@Override
							public void webCallback(String jsonString) {
								// The failure callback only stops the refresh indicator; hasMore
								// is unchanged, so the user can pull again.
								listView.onRefreshComplete();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						listView.onRefreshComplete();
					}
				}
			});
		} else {
			listView.onRefreshComplete();
			closeListView();
		}
	}

	private void closeListView() {
		// Disabling the mode removes the pull gesture, so no further page load can be started from
		// the list.
		hasMore = false;
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

}
