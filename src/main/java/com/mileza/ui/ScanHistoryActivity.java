/*
 * Shows the user's scan history and lets them delete one entry or clear them all. onCreate builds
 * the views and immediately fetches the "scanlist" action, and the parsed entries fill goodList.
 * The adapter holds that same list, so a deletion edits goodList and calls notifyDataSetChanged
 * instead of fetching again. A long press opens a bottom popup that confirms removing one goods
 * id, and the title bar's right text clears everything. Both requests send the stored app id and
 * token through the map given to toUrl.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mileza.R;
import com.mileza.adapter.ScanHistoryAdapter;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.ScanHistoryEnty;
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

public class ScanHistoryActivity extends BaseActivity {

    private NewTitleBar titleBar;
    private ListView listView;
    private ScanHistoryAdapter scanHistoryAdapter;
    /**
     * The adapter holds this exact list, so it is changed in place (clear, addAll, remove) and
     * never reassigned; a new list would leave the ListView showing stale data.
     */
    private List<ScanHistoryEnty> goodList = new ArrayList<>();
    private PopupDialogFromDown popupDialogFromDown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_history);

        initView();
        requestScanHistoryData();
    }

    private void initView() {
        titleBar = (NewTitleBar) findViewById(R.id.activity_scan_history_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterText("扫描历史", View.VISIBLE);
        titleBar.setCenterImage(0, 30, 15, View.GONE);
        titleBar.setRightText("清空", View.VISIBLE);
        titleBar.setRightImage(0, View.GONE);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.bindRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击“清空“按钮
                if (!goodList.isEmpty()) {
                    // Clearing is skipped when nothing is listed, so no request is sent for an
                    // empty history.
                    deleteScanHistory("0", "");
                }
            }
        });

        listView = (ListView) findViewById(R.id.activity_scan_history_lv);
        //长按某条记录删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes goodList directly, which holds because the adapter is built
                // from this same list.
                showDeleteDiaolog(goodList.get(position).getGoodid());
                return true;
            }
        });
    }

    /**
     * 弹出删除某条记录的确认对话框
     */
    private void showDeleteDiaolog(final String goodsid) {
        // One popup is reused; its button listeners are set again on every long press so they
        // capture the current goodsid.
        if (popupDialogFromDown == null) {
            popupDialogFromDown = new PopupDialogFromDown(this, R.layout.dialog_popup_from_down);
        }

        Button btn_delete = (Button) popupDialogFromDown.findViewById(R.id.btn_delete);
        Button btn_cancle = (Button) popupDialogFromDown.findViewById(R.id.btn_cancel);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击“删除“按钮
                deleteScanHistory("1", goodsid);
                popupDialogFromDown.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //点击“取消”按钮
                popupDialogFromDown.dismiss();
            }
        });
        // Keeps a second long press from calling show on a popup that is already open.
        if (!popupDialogFromDown.isShowing()) {
            popupDialogFromDown.show();
        }
    }

    private void requestScanHistoryData() {
        LoadingDialog.showLoadingDialog(ScanHistoryActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("appid", SharePerferenceHelper.getAppId());
        map.put("token", SharePerferenceHelper.getToken());

        String url = WebUtil.toUrl("scanlist", "myrichscan.php", map);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<ScanHistoryEnty> requestGoodList;
                        // The "goods" array is parsed into entries; clearing before addAll makes a
                        // repeated fetch replace the list rather than append to it.
                        String goods = jsonObject.getString("goods");
                        requestGoodList = FastjsonTools.toJsonArray(goods, ScanHistoryEnty.class);
                        if (!goodList.isEmpty()) {
                            goodList.clear();
                        }
                        goodList.addAll(requestGoodList);

                        // A fresh adapter is set on each successful load; after a failed load the
                        // ListView keeps whatever adapter it already had.
                        scanHistoryAdapter = new ScanHistoryAdapter(ScanHistoryActivity.this, goodList);
                        listView.setAdapter(scanHistoryAdapter);
                    } else {
                        // optString gives an empty string when "message" is missing, so no toast
                        // appears in that case.
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message))
                            Tools.toastShow(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both the success and the failure branch, because the catch above
                // does not return.
                LoadingDialog.hideLoadingDialog();
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * @param type:    0:清除所有  1：删除某条记录
     * @param goodsid: 要删除的某条商品Id
     */
    private void deleteScanHistory(final String type, final String goodsid) {
        // type "0" clears everything and ignores goodsid, while "1" also sends goodsid; for
        // example ("1", "42") adds goodsid=42, while ("0", "") sends only appid, token and type=0.
        LoadingDialog.showLoadingDialog(ScanHistoryActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("appid", SharePerferenceHelper.getAppId());
        map.put("token", SharePerferenceHelper.getToken());
        map.put("type", type);
        if (type.equals("1")) {
            map.put("goodsid", goodsid);
        }
        String url = WebUtil.toUrl("removescanhistory", "myrichscan.php", map);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (type.equals("1")) {
                            // Only the first entry with a matching goods id is removed, and the
                            // break right after remove stops iterating over a list that has just
                            // changed.
                            for (ScanHistoryEnty enty : goodList) {
                                if (enty.getGoodid().equals(goodsid)) {
                                    goodList.remove(enty);
                                    break;
                                }
                            }
                            // The adapter exists here, since a long press needs a visible item and
                            // items appear only after a load has created the adapter.
                            scanHistoryAdapter.notifyDataSetChanged();

                            Tools.toastShow("删除成功");
                        } else {
                            goodList.clear();

                            // The success toast is tied to the adapter check, so it appears only
                            // when a list has actually been displayed.
                            if (scanHistoryAdapter != null) {
                                scanHistoryAdapter.notifyDataSetChanged();
                                Tools.toastShow("清除成功");
                            }
                        }

                    } else {
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message))
                            Tools.toastShow(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoadingDialog.hideLoadingDialog();
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }
}
