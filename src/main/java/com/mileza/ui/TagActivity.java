/*
 * Shows the items for one tag, named by the "tagtitle" and "tagid" extras, as a grid or a list;
 * the title bar's right button switches between them. Both views read the same data list.
 * requestData fetches pages of 20, and successCallback appends them and then refreshes only the
 * view that is visible. The list view sits in a ViewStub and is inflated on the first switch; the
 * hidden view's adapter catches up when that view is shown again. pageIndex is worked out from the
 * number of rows held, and hasmore decides whether the visible view allows pulling from its end.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.adapter.TagGridAdapter;
import com.mileza.adapter.TagListAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.BaseBaskSingleInfo;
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

public class TagActivity extends BaseActivity {

    private NewTitleBar titleBar;
    private ViewStub viewStub;
    /**
     * Holds the grid. Its visibility is what the toggle and successCallback check to tell which
     * mode is on.
     */
    private LinearLayout waterfall;
    private PullToRefreshGridView gridView;
    //list显示的商品列表
    private LinearLayout view_list;
    private PullToRefreshListView listview;

    private TagGridAdapter tagGridAdapter;
    private TagListAdapter tagListAdapter;

    private String tagTitle;
    /**
     * Defaults to 0 when the extra is missing and is sent as the tagid parameter.
     */
    private int tagID;


    private final int PAGESIZE = 20;
    /**
     * One list passed to both adapters, so rows fetched in one mode are already there after a
     * switch.
     */
    private List<BaseBaskSingleInfo> data = new ArrayList<>();
    /**
     * Zero-based page sent to the server. The value 0 also marks the first load, which shows and
     * hides the loading dialog.
     */
    private int pageIndex = 0;
    /**
     * Starts true, so switching views before any reply arrives already enables pulling.
     */
    private boolean hasmore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        tagTitle = getIntent().getStringExtra("tagtitle");
        tagID = getIntent().getIntExtra("tagid", 0);
        initView();
        // initView must run first because the callbacks use gridView.
        requestData();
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

    private void initView() {

        viewStub = (ViewStub) findViewById(R.id.activity_tag_viewstub);
        waterfall = (LinearLayout) findViewById(R.id.view_share_order_bottom_ll);
        gridView = (PullToRefreshGridView) findViewById(R.id.view_share_order_bottom_gridview);
        // Pulling stays off until a successful reply reports more rows.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);

        titleBar = (NewTitleBar) findViewById(R.id.activity_tag_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, 0);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterText(tagTitle, 0);
        titleBar.setCenterTextColor(getResources().getColor(R.color.color_red1));
        titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
        //第二个参数dp转px
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources()
                .getDisplayMetrics());
        //第二个参数dp转px
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
                .getDisplayMetrics());
        // w and h are 28 by 23 dp converted to pixels for the right icon, for example 56 by 46 at
        // a density of 2; the cast drops any fraction.
        titleBar.setRightImageSize(w, h);
        titleBar.setRightText("", View.GONE);
        // The icon shows the current mode: waterfall_show while the grid is shown, list_show while
        // the list is shown.
        titleBar.setRightImage(R.drawable.waterfall_show, 0);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleBar.bindRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A ViewStub can be inflated only once, so it is inflated on the first tap and
                // then set to null; later taps reuse view_list and listview.
                if (viewStub != null) {
                    View view = viewStub.inflate();
                    view_list = (LinearLayout) view.findViewById(R.id.view_share_order_list_ll);
                    listview = (PullToRefreshListView) view
                            .findViewById(R.id.view_share_order_list_listview);
                    listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    viewStub = null;
                    listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            upEvent();
                        }
                    });
                }
                //显示list列表,不刷新数据
                if (waterfall.getVisibility() == View.VISIBLE) {
                    view_list.setVisibility(View.VISIBLE);
                    waterfall.setVisibility(View.GONE);
                    titleBar.setRightImage(R.drawable.list_show, 0);
                    // The list missed any replies that arrived while it was hidden. Its adapter is
                    // bound or notified over the rows already held, and its pull mode is copied
                    // from hasmore.
                    bindListAdapter();
                    listview.setMode(hasmore ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                } else {
                    //显示waterfall,不刷新数据
                    view_list.setVisibility(View.GONE);
                    waterfall.setVisibility(View.VISIBLE);
                    titleBar.setRightImage(R.drawable.waterfall_show, 0);
                    // The grid is not updated while the list is shown, so its adapter is notified
                    // and its pull mode reset here.
                    bindGridAdapter();
                    gridView.setMode(hasmore ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                upEvent();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped item, passing its basksingleid as a
                // string. The position indexes the shared data list.
                Intent i0 = new Intent(TagActivity.this, ShareOrderPageActivity.class);
                i0.putExtra("basksingleid", "" + data.get(position).getBasksingleid());
                startActivity(i0);
            }
        });
    }

    /**
     * Shared by both pull listeners. Sends nothing once hasmore is false.
     */
    private void upEvent() {
        //向上拉取
        if (hasmore)
            requestData();
    }

    private void requestData() {
        if (pageIndex == 0)
            LoadingDialog.showLoadingDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", String.valueOf(PAGESIZE));
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("tagid", String.valueOf(tagID));
        params.put("token", SharePerferenceHelper.getToken());
        // Example: the first call sends pagesize=20, pageindex=0, the tag id and the stored token.
        String url = WebUtil.toUrl("taggoods", WebUtil.MODULE_XUNXIAN, params);
        WebUtil.sendRequest(url, null, successCallback, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // A failed later page leaves the pull mode as it was.
                if (pageIndex == 0)
                    LoadingDialog.hideLoadingDialog();
                // listview is null until the list has been inflated, so its indicator is ended
                // only after that.
                if (listview != null)
                    listview.onRefreshComplete();
                gridView.onRefreshComplete();
            }
        });
    }

    //成功回调
    IWebCallback successCallback = new IWebCallback() {
        @Override
        public void webCallback(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.getBoolean("success");
                // A refused reply leaves the rows, page index and pull modes unchanged. The
                // server's message is shown only if it is not empty.
                if (!success) {
                    if (pageIndex == 0)
                        LoadingDialog.hideLoadingDialog();
                    String message = jsonObject.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        Tools.toastShow(message);
                    }
                } else {
                    // The first page replaces any rows held; later pages are appended.
                    if (pageIndex == 0 && !data.isEmpty())
                        data.clear();
                    hasmore = jsonObject.getBoolean("hasmore");
                    String basksingleinfo = jsonObject.getString("basksingleinfo");
                    List<BaseBaskSingleInfo> infos = FastjsonTools.toJsonArray(basksingleinfo, BaseBaskSingleInfo.class);
                    data.addAll(infos);

                    // view_list is null until the first switch. Only the visible view is rebound
                    // and has its pull mode set.
                    if (view_list != null && view_list.getVisibility() == View.VISIBLE) {
                        bindListAdapter();
                        listview.onRefreshComplete();
                        if (!hasmore) {
                            listview.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }
                    if (waterfall != null && waterfall.getVisibility() == View.VISIBLE) {
                        bindGridAdapter();
                        gridView.onRefreshComplete();
                        //请求完最后一页才会hasmore=fasle
                        if (!hasmore) {
                            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }
                    // The dialog shown for the first page is hidden only after the rows are bound.
                    if (pageIndex == 0)
                        LoadingDialog.hideLoadingDialog();
                    // The next page comes from the number of rows held. For example, after two
                    // full pages, 40 / 20 = 2, so the next request sends pageindex=2.
                    pageIndex = data.size() / PAGESIZE;
                }
            } catch (JSONException e) {
                // A malformed reply is only logged.
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the list adapter on first use, over the shared list, and afterwards only notifies
     * it. It needs the stub to be inflated already, because it uses listview.
     */
    private void bindListAdapter() {
        if (tagListAdapter == null) {
            tagListAdapter = new TagListAdapter(TagActivity.this, data);
            listview.setAdapter(tagListAdapter);
        } else {
            tagListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern for the grid, whose view exists from initView onward.
     */
    private void bindGridAdapter() {
        if (tagGridAdapter == null) {
            tagGridAdapter = new TagGridAdapter(TagActivity.this, data);
            gridView.setAdapter(tagGridAdapter);
        } else {
            tagGridAdapter.notifyDataSetChanged();
        }
    }

}
