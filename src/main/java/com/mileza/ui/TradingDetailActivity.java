/*
 * Shows the details of one withdrawal or trade, identified by the "trading_no" extra. onCreate
 * binds all views first, then requestTradingDetail sends that number with the stored token. On a
 * successful reply, the JSON is parsed into TradingDetailEnty and copied into the text views, and
 * the state code picks the status icon and label. Both callbacks hide the loading dialog. A
 * refused or failed request leaves the views as the layout defines them.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.TradingDetailEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

public class TradingDetailActivity extends BaseActivity {

    private NewTitleBar titleBar;

    //金额, 提现类型, 银行卡号, 银行名称, 申请时间, 交易单号, 到账金额, 手续费, 状态icon, 状态文字,

    private TextView tv_amount, tv_type, tv_bank, tv_cardno, tv_applytime, tv_tradingno, tv_arrivalamount,
            tv_counterfee, tv_state_text;

    /**
     * Paired with tv_state_text; both are set only for states 2, 3 and 4.
     */
    private ImageView iv_state_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_detail);
        // The views must be bound before the request because the callback writes into them.
        initView();
        String tradingNo = getIntent().getStringExtra("trading_no");
        requestTradingDetail(tradingNo);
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
        titleBar = (NewTitleBar) findViewById(R.id.activity_trading_detail_titlebar);
        titleBar.setLeftImage(R.drawable.btn_back, 0);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterText("交易详情", 0);
        titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
        titleBar.setRightText("", View.GONE);
        titleBar.setRightImage(R.drawable.xiaoxi_icon_new, View.GONE);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tv_amount = (TextView) findViewById(R.id.activity_trading_detail_tv_amount);
        tv_type = (TextView) findViewById(R.id.activity_trading_detail_tv_type);
        tv_bank = (TextView) findViewById(R.id.activity_trading_detail_tv_bank);
        tv_cardno = (TextView) findViewById(R.id.activity_trading_detail_tv_cardno);
        tv_applytime = (TextView) findViewById(R.id.activity_trading_detail_tv_applytime);
        tv_tradingno = (TextView) findViewById(R.id.activity_trading_detail_tv_tradingno);
        tv_arrivalamount = (TextView) findViewById(R.id.activity_trading_detail_tv_arrivalamount);
        tv_counterfee = (TextView) findViewById(R.id.activity_trading_detail_tv_counterfee);
        tv_state_text = (TextView) findViewById(R.id.activity_trading_detail_tv_state_text);
        iv_state_icon = (ImageView) findViewById(R.id.activity_trading_detail_iv_state_icon);
    }

    private void requestTradingDetail(final String tradingno) {
        // The dialog stays up until one of the two callbacks hides it.
        LoadingDialog.showLoadingDialog(this);
        Map<String, String> map = new HashMap<>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("tradingno", tradingno);
        // Sends the stored token and tradingno to the tradingdetail action of the income module.
        String url = WebUtil.toUrl("tradingdetail", WebUtil.MYINCOME_MODULE, map);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // Hidden before the success check, so a refused reply also closes the dialog.
                LoadingDialog.hideLoadingDialog();
                // A reply that the helper does not count as success is dropped without any
                // message, and the views stay unchanged.
                if (WebUtil.isSuccessCallback(jsonString)) {
                    // The whole reply string is parsed into the entity.
                    TradingDetailEnty tradingDetailEnty = FastjsonTools.toJsonObj(jsonString,
                            TradingDetailEnty.class);
                    tv_amount.setText(tradingDetailEnty.getTradingamount());
                    tv_type.setText(tradingDetailEnty.getType());
                    tv_cardno.setText(tradingDetailEnty.getCardno());
                    // The card name is wrapped in parentheses; for example, a name X is shown as
                    // "(X)".
                    tv_bank.setText("(" + tradingDetailEnty.getCardname() + ")");
                    tv_applytime.setText(tradingDetailEnty.getApplytime());
                    // The trading number shown comes from the intent argument, not from the reply.
                    tv_tradingno.setText(tradingno);
                    tv_arrivalamount.setText(tradingDetailEnty.getArrivalamount());
                    tv_counterfee.setText(tradingDetailEnty.getCounterfee());
                    //状态:2交易申请中(进行中),3交易成功(成功),4提现失败(失败)
                    int state = tradingDetailEnty.getState();
                    // Any state other than 2, 3 or 4 leaves the icon and label unchanged.
                    if (state == 2) {
                        iv_state_icon.setImageResource(R.drawable.jinxingzhong_icon);
                        tv_state_text.setText("进行中");
                    } else if (state == 3) {
                        iv_state_icon.setImageResource(R.drawable.chenggong_icon);
                        tv_state_text.setText("交易成功");
                    } else if (state == 4) {
                        iv_state_icon.setImageResource(R.drawable.shibai_icon);
                        tv_state_text.setText("提现失败");
                    }
                }

            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // On a network failure, this callback only closes the dialog and shows no message.
                LoadingDialog.hideLoadingDialog();
            }
        });
    }
}
