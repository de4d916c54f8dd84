/*
 * Shows a customer list as a three-column striped table. onCreate builds the title bar, requests
 * the customer data for the stored token, and parses the JSON reply into MyCustomer objects. These
 * objects are posted to a Handler, which appends one row per customer to ll_client_manage. The
 * Handler must exist before the request is sent, which is why initHandler runs before initView.
 * Rows are only ever appended, never cleared, so each delivered message adds to the rows already
 * shown.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;
import com.mileza.module.MyCustomer;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.List;

/**
 * @Description 客户管理
 */
public class ClientManageActivity extends BaseActivity {
    private TitleBar client_manage_titlebar;
    /**
     * Container the handler fills with one row per customer; it is looked up in initView before
     * the request that leads to the rows is sent.
     */
    private LinearLayout ll_client_manage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_manage);
        initHandler();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    /**
     * Built by initHandler with the no-argument constructor while onCreate runs on the main
     * thread, so it is bound to the main looper. That lets handleMessage create and add views
     * whichever thread calls webCallback.
     */
    private Handler handler;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<MyCustomer> list = (List<MyCustomer>) msg.obj;
                // Each customer becomes a horizontal LinearLayout whose height is 80 converted by
                // Tools.getPxFrom750P and whose width fills the parent.
                for (int i = 0; i < list.size(); i++) {
                    LinearLayout ll = new LinearLayout(ClientManageActivity.this);
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.getPxFrom750P(80));
                    ll.setLayoutParams(lps);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    // Rows alternate backgrounds by index: a three-customer list gives white,
                    // client_manage, white.
                    if (i % 2 == 0) {
                        ll.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        ll.setBackgroundColor(getResources().getColor(R.color.client_manage));
                    }
                    TextView tv1 = new TextView(ClientManageActivity.this);
                    // Width 0 with weight 1 on all three columns splits the row width evenly,
                    // whatever the text lengths.
                    LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    tv1.setGravity(Gravity.CENTER);
                    tv1.setLayoutParams(lps1);
                    tv1.setText(list.get(i).getUsername());
                    ll.addView(tv1);
                    TextView tv2 = new TextView(ClientManageActivity.this);
                    LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    tv2.setGravity(Gravity.CENTER);
                    tv2.setLayoutParams(lps2);
                    // Appending an empty string turns the value into text before setText sees it,
                    // so it is shown as it is rather than matched to another setText overload.
                    tv2.setText(list.get(i).getBuytimes() + "");
                    ll.addView(tv2);
                    TextView tv3 = new TextView(ClientManageActivity.this);
                    LinearLayout.LayoutParams lps3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    tv3.setGravity(Gravity.CENTER);
                    tv3.setLayoutParams(lps3);
                    tv3.setText(list.get(i).getPay() + "");
                    ll.addView(tv3);
                    ll_client_manage.addView(ll);
                }
            }
        };
    }

    private void initView() {
        client_manage_titlebar = (TitleBar) findViewById(R.id.client_manage_titlebar);
        client_manage_titlebar.setEditVisibility(View.GONE);
        client_manage_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
        client_manage_titlebar.setTextVisibility("客户管理", View.VISIBLE);
        client_manage_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
        client_manage_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_client_manage = (LinearLayout) findViewById(R.id.ll_client_manage);

        // The stored token is appended after the converted base URL as the last path segment.
        String clientManageUrl = WebUtil.toUrl("http://apprestful.shop.example:8080/mycustomers/android/") + SharePerferenceHelper.getToken();
        WebUtil.sendRequest(clientManageUrl, new IWebCallback() {
            @Override
            public void webCallback(final String jsonString) {
                // Parsing happens in the callback, and only the resulting list travels to the
                // handler in message.obj, so all view work stays on the main looper.
                final List<MyCustomer> list = FastjsonTools.toJsonArray(jsonString, MyCustomer.class);
                Message message = new Message();
                message.obj = list;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(handler.getLooper().getThread());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        handler.removeCallbacks(handler.getLooper().getThread());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(handler.getLooper().getThread());
    }
}
