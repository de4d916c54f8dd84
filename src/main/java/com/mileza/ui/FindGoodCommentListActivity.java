/*
 * Shows a paged list of comments for one item, picked by the commenttype and commentid extras, and
 * lets the user post a new comment. requestCollectData fetches page listpage. doBind appends the
 * returned items to commentList, which the adapter shares, and advances the page. Pulling up at
 * the list end repeats this until the server reports no more. A successful post restarts the
 * activity with the same extras, so the list loads again from page one.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.FindGoodCommentAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.FindGoodComment;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGoodCommentListActivity extends BaseActivity{
	/**
	 * Both default to 1 when the starting intent lacks them, and both are sent with every list and
	 * submit request.
	 */
	private int commenttype;
	private int commentid;
	private NewTitleBar titleBar;
	private PullToRefreshListView listView;
	private TextView tv_empty;
	private LinearLayout ll_empty;
	/**
	 * Starts at 1 and rises only after a page that returned items, so a failed or empty response
	 * leaves the same page to be asked for again.
	 */
	private int listpage;// 列表当前的页数
	private boolean hasMore;// 是否还有数据可供加载
	/**
	 * The same list instance is given to the adapter, so doBind changes it in place and then
	 * notifies the adapter.
	 */
	private List<FindGoodComment> commentList;
	private FindGoodCommentAdapter adapter;
	private EditText findgood_comment_edit;
	private TextView findgood_comment_tv_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findgood_comment_list);
		Intent intent = getIntent();
		commenttype = intent.getIntExtra("commenttype", 1);
		commentid = intent.getIntExtra("commentid", 1);

		listpage = 1;
		hasMore = true;
		commentList = new ArrayList<FindGoodComment>();

		initView();
		// The first page is requested at once; later pages come from pull-up refreshes.
		requestCollectData();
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
	@Override
	protected void onStop() {
		closeSoft();
		super.onStop();
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.findgood_comment_list_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("评论", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);

		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindGoodCommentListActivity.this.finish();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.findgood_comment_lv);
		ll_empty = (LinearLayout) findViewById(R.id.findgood_comment_ll_empty);
		tv_empty = (TextView) findViewById(R.id.findgood_comment_tv_empty);
		findgood_comment_edit = (EditText) findViewById(R.id.findgood_comment_edit);

		findgood_comment_tv_send = (TextView) findViewById(R.id.findgood_comment_tv_send);
		findgood_comment_tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		// Only pull-from-end is allowed, so a refresh loads the next page rather than reloading
		// the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The empty view displays tv_empty, whose text is later set to the no-comments or
		// network-error message.
		listView.setEmptyView(ll_empty);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestCollectData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a drag, hides the keyboard.
				closeSoft();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		adapter = new FindGoodCommentAdapter(this, commentList);
		listView.setAdapter(adapter);
	}

	private void requestCollectData() {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("commenttype", "" + commenttype);
		map.put("commentid", "" + commentid);
		// Page, type, id and token travel in the query string of a GET request.
		map.put("listpage", "" + listpage);
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("commentlist",
				WebUtil.FIND_GOODS_MODULE, map);
		Log.i("commentURl", "commentlist listpage=" + listpage);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				doBind(jsonString);
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// On network failure the spinner and pull indicator are cleared and the empty text
				// changes. listpage is untouched, so the next pull requests the same page.
				LoadingDialog.hideLoadingDialog();
				listView.onRefreshComplete();
				tv_empty.setText("网络不给力!");
			}
		});
	}
	//发送评论
	private void sendComment() {
		closeSoft();
		// The emptiness check trims the text, but the comment is posted exactly as typed.
		if(findgood_comment_edit.getText().toString().trim().equals("")){
			Tools.toastShow("发送内容不可为空");
		}else{
			LoadingDialog.showLoadingDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			params.put("comment", findgood_comment_edit.getText().toString());
			params.put("commenttype", "" + commenttype);
			params.put("commentid", "" + commentid);
			String url = WebUtil.toUrl("commentsubmit", WebUtil.FIND_GOODS_MODULE, null);
			WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
				@Override
				public void webCallback(String jsonString) {
					LoadingDialog.hideLoadingDialog();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						boolean isSsuccess = jsonObject.optBoolean("success");
						if(isSsuccess){
							Tools.toastShow("成功!");
							// Instead of reloading in place, a new instance with the same extras
							// is started and this one finished. That resets listpage to 1 and
							// starts from an empty list.
							Intent i = new Intent(FindGoodCommentListActivity.this,FindGoodCommentListActivity.class);
							i.putExtra("commenttype", commenttype);
							i.putExtra("commentid", commentid);
							startActivity(i);
							FindGoodCommentListActivity.this.finish();
						}else{
							// On a failed post the server's message field is shown as a toast.
							String msg = jsonObject.optString("message");
							Tools.toastShow(msg);
						}
					} catch (JSONException e) {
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
	}

	private void doBind(String jsonString) {
		LoadingDialog.hideLoadingDialog();
		try {
			JSONObject obj = new JSONObject(jsonString);
			// When hasmore is false, pulling is disabled, but the items in this response are still
			// appended below.
			hasMore = obj.getBoolean("hasmore");

			if (!hasMore) {
				closeListView();
			}
			JSONArray arr = obj.getJSONArray("list");
			List<FindGoodComment> list = FastjsonTools.toJsonArray(arr.toString(),
					FindGoodComment.class);
			// A null or empty page also ends paging, even if hasmore was true.
			if (list == null || list.size() == 0) {
				closeListView();
			} else {
				for (int i = 0; i < list.size(); i++) {
					commentList.add(list.get(i));
				}
				// The page advances only after items were added, so the next request fetches the
				// following page.
				listpage++;
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			// The no-comments text is set only when nothing at all has been loaded, since that is
			// when the empty view is visible.
			if (commentList != null && commentList.size() == 0) {
				tv_empty.setText("暂无评论");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onRefreshComplete clears any running indicator, and the DISABLED mode removes the pull
	 * gesture so no further pages are requested.
	 */
	private void closeListView() {
		hasMore = false;
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Reverses closeListView by restoring pull-from-end paging.
	 */
	private void openListView() {
		hasMore = true;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	/**
	 *  关闭软键盘
	 */
	private void closeSoft() { // 关闭软键盘
		// peekDecorView returns null before the window's views exist; in that case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
