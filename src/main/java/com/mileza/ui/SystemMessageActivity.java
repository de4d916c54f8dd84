/*
 * Shows one category of messages, chosen by the "message_type" extra, as a list that loads more
 * rows when the user pulls up from the bottom. onCreate reads the type, builds the views and sends
 * the first request. requestData sends the cursor and page size, and successCallback appends the
 * parsed rows to the data list that the adapter reads. beginIndex is both the paging cursor and
 * the first-load flag: while it is 0, replies clear the list, hide the loading dialog and set the
 * empty text. The hasmore value in each reply decides whether pulling stays enabled.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.SystemMessageAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.SystemMsgEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {

    private NewTitleBar titleBar;
    private LinearLayout ll_empty;
    private TextView tv_empty;
    private PullToRefreshListView plv;
    private SystemMessageAdapter systemMessageAdapter;

    /**
     * 0-系统消息, 1-优惠促销, 2-店铺消息
     */
    private String messageType;
    /**
     * Rows asked for per request. Whether another page is fetched depends on the server's hasmore
     * answer, not on this count.
     */
    private final int PAGESIZE = 4;
    /**
     * The dialog, list-clearing and empty-text branches also read this as the first-load flag, so
     * it stays 0 until rows arrive.
     */
    private int beginIndex = 0;   //从第几条开始
    private boolean hasMore = false; //是否还有更多
    private String titleBarTitle = "";

    /**
     * One list shared with the adapter. It is changed in place (cleared and appended), so
     * notifyDataSetChanged shows new rows without a new adapter.
     */
    private List<SystemMsgEnty> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemmessage);
        messageType = getIntent().getStringExtra("message_type");

        initView();
        // initView must run first because both callbacks use plv and tv_empty.
        requestData(messageType);
    }

    private void initView() {
        // Only "0", "1" and "2" set a title. Any other value leaves the title empty.
        if (messageType.equals("0"))
            titleBarTitle = "系统消息";
        else if (messageType.equals("1"))
            titleBarTitle = "优惠促销";
        else if (messageType.equals("2"))
            titleBarTitle = "店铺消息";

        titleBar = (NewTitleBar) findViewById(R.id.activity_system_message_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, 0);
        titleBar.setLeftText("", 0);
        titleBar.setCenterText(titleBarTitle, 0);
        titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
        titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
        titleBar.setRightText("", View.GONE);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        ll_empty = (LinearLayout) findViewById(R.id.activity_system_message_list_ll_empty);
        tv_empty = (TextView) findViewById(R.id.activity_system_message_list_tv_empty);

        plv = (PullToRefreshListView) findViewById(R.id.activity_system_message_plv);
        // Pulling starts disabled; successCallback turns it on only when a reply reports more
        // rows.
        plv.setMode(PullToRefreshBase.Mode.DISABLED);
        plv.setEmptyView(ll_empty);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                upEvent();
            }
        });
    }

    /**
     * Runs on the pull-from-end gesture. When hasMore is false, no request is sent.
     */
    private void upEvent() {
        //向上拉取
        if (hasMore)
            requestData(messageType);
    }

    private void requestData(String messagetype) {
        // Only the first load shows the blocking dialog; later pages use the pull indicator
        // instead.
        if (beginIndex == 0)
            LoadingDialog.showLoadingDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", SharePerferenceHelper.getToken());
        params.put("messagetype", messagetype);
        params.put("beginindex", String.valueOf(beginIndex));
        params.put("pagesize", String.valueOf(PAGESIZE));
        // Example: the first call sends beginindex=0 and pagesize=4, together with the stored
        // token and the type string.
        String url = WebUtil.toUrl("systemmessagelist", WebUtil.MESSAGECENTER_MODULE, params);
        WebUtil.sendRequest(url, null, successCallback, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // On a network failure, only the first load changes the empty text and hides the
                // dialog. A failed later page only ends the pull indicator.
                if (beginIndex == 0) {
                    tv_empty.setText("网络不给力!");
                    LoadingDialog.hideLoadingDialog();
                }
                plv.onRefreshComplete();
            }
        });
    }

    IWebCallback successCallback = new IWebCallback() {
        @Override
        public void webCallback(String jsonString) {
            // On the first load, old rows are dropped and the dialog is hidden before parsing, so
            // a malformed reply still closes it.
            if (beginIndex == 0) {
                if (!data.isEmpty())
                    data.clear();
                LoadingDialog.hideLoadingDialog();
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.getBoolean("success");
                // A refused later page changes nothing. Only the first load shows the server's
                // message and the "no record" text.
                if (!success) {
                    if (beginIndex == 0) {
                        tv_empty.setText("暂无记录");
                        Tools.toastShow(jsonObject.getString("message"));
                    }
                } else {
                    hasMore = jsonObject.getBoolean("hasmore");
                    String messages = jsonObject.getString("messages");
                    List<SystemMsgEnty> list = FastjsonTools.toJsonArray(messages, SystemMsgEnty.class);
                    data.addAll(list);

                    // The adapter is built once, on the first successful reply, over the shared
                    // list; later replies only notify it.
                    if (systemMessageAdapter == null) {
                        systemMessageAdapter = new SystemMessageAdapter(SystemMessageActivity.this, data);
                        plv.setAdapter(systemMessageAdapter);
                    } else
                        systemMessageAdapter.notifyDataSetChanged();
                    if (beginIndex == 0 && data.isEmpty())
                        tv_empty.setText("暂无记录");
                    //以最后一条消息的id作为下次拉取的起点
                    if (data.size() > 0) {
                        // Example: if the last row has messageid 57, the next request sends
                        // beginindex=57.
                        beginIndex = data.get(data.size() - 1).getMessageid();
                    }
                    plv.onRefreshComplete();
                    // Pulling at the list end stays enabled only while the server reports more
                    // rows.
                    if (hasMore) {
                        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        plv.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; the list, mode and pull indicator keep their
                // current state.
                e.printStackTrace();
            }
        }
    };

    /**
     * The back arrow and the system back key both close the screen through this one method.
     */
    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics agent sees this screen start
        // and stop.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
