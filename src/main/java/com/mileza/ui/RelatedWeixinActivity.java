/*
 * Links an existing account to the third-party identity passed in as openId and unionId. The user
 * enters an account number and password, and these are posted with the two ids and the app id to
 * the "bindloginbywx" action. On success the returned token and user id go to
 * requestForAttentionAndPurchases. Its first callback saves them and shows a non-cancelable
 * confirmation dialog whose button returns RESULT_OK to the caller. Its second callback clears the
 * login state and asks the user to log in again. The dialog's content view is inflated once in
 * onCreate and reused.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;

import org.json.JSONObject;

/***
 * 绑定微信
 *
 */
public class RelatedWeixinActivity extends BaseActivity implements View.OnClickListener {

    private NewTitleBar titleBar;
    private Button submitBtn;
    /**
     * Both ids come straight from the intent and are sent unchanged, null included.
     */
    private String openid;
    private EditText userNum, userPassword;
    private Dialog successDialog;
    /**
     * Inflated with no parent so it can later be installed as the dialog window's own content.
     */
    private View dialogView;
    private String unionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.related_weixin);
        LayoutInflater layoutInflater = getLayoutInflater();
        openid = getIntent().getStringExtra("openId");
        unionId = getIntent().getStringExtra("unionId");
        dialogView = layoutInflater.inflate(R.layout.related_dialog_msg, null, false);
        initView();
    }

    private void initView() {
        titleBar = (NewTitleBar) findViewById(R.id.relatedWeixinTitle);
        titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
        titleBar.setCenterText("关联鲜LIFE账号", View.VISIBLE);
        titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
        titleBar.setRightText("", View.GONE);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn = (Button) findViewById(R.id.relatedSubmitBtn);
        submitBtn.setOnClickListener(this);

        userNum = (EditText) findViewById(R.id.relatedUserNum);
        userPassword = (EditText) findViewById(R.id.relatedPassword);
    }

    /**
     * Only the submit button is registered with this listener; any other id falls through the
     * switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relatedSubmitBtn:
                if (canSubmit()) {
                    sendData();
                }
                break;
        }
    }

    /***
     * 发送数据
     */
    private void sendData() {
        LoadingDialog.showLoadingDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", SharePerferenceHelper.getAppId());
        params.put("openid", openid);
        params.put("unionid", unionId);
        // Both fields are trimmed before sending, matching the trimmed emptiness check in
        // canSubmit.
        params.put("usercode", userNum.getText().toString().trim());
        params.put("password", userPassword.getText().toString().trim());
        String url = WebUtil.toUrl("bindloginbywx", WebUtil.MESSAGE_BOX_MODULE, null);
        WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
            @Override
            public void webCallback(final String jsonString) {
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // When the server reports failure, its "message" text is shown to the user as
                    // is.
                    boolean success = obj.getBoolean("success");

                    if (success) {
                        // Token and user id are held in final locals and written to preferences
                        // only inside the success callback below, so a failed follow-up request
                        // stores none of them.
                        final String token = obj.getString("token");
                        final String userid = obj.getString("userid");

                        // 关注和购买数
                        WebUtil.requestForAttentionAndPurchases(RelatedWeixinActivity.this, token, new IWebCallback() {
                            @Override
                            public void webCallback(String jsonString) {
                                SharePerferenceHelper.saveToken(token);
                                SharePerferenceHelper.saveUserId(userid);
                                LoadingDialog.hideLoadingDialog();
                                // 弹出提示框
                                showSuccessDialog();
                            }
                        }, new IWebCallback() {
                            @Override
                            public void webCallback(String jsonString) {
                                // Clears any login state left over, so the user is not left half
                                // logged in after the bind call itself succeeded.
                                SharePerferenceHelper.cleanLoginState();
                                LoadingDialog.hideLoadingDialog();
                                Tools.toastShow("登录失败，请重新登录");
                            }
                        });
                    } else {
                        LoadingDialog.hideLoadingDialog();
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

    /***
     * 判断信息是否是不为空
     *
     * @return 信息都不为空条件才满足
     */
    private boolean canSubmit() {
        // Both fields must be non-blank after trimming; the toast is shown here, so onClick only
        // has to skip sending when this returns false.
        boolean b;
        if (!userNum.getText().toString().trim().equals("") && !userPassword.getText().toString().trim().equals("")) {
            b = true;
        } else {
            b = false;
            Tools.toastShow("信息不能为空");
        }
        return b;
    }

    /***
     * 显示登录成功的对话框
     */
    private void showSuccessDialog() {
        // Built lazily on the first success; later calls only show it again, keeping the account
        // number that was set the first time.
        if (successDialog == null) {
            successDialog = new AlertDialog.Builder(this).create();
            successDialog.setCancelable(false);
            successDialog.setCanceledOnTouchOutside(false);
            // Showing the dialog first lets it install its own layout, which setContentView below
            // then replaces with dialogView.
            successDialog.show();

            Window window = successDialog.getWindow();

            TextView numText = (TextView) dialogView.findViewById(R.id.relatedDialogNumId);
            numText.setText(userNum.getText().toString().trim());

            Button btn = (Button) dialogView.findViewById(R.id.relatedDialogBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                    Intent intent = new Intent();
                    // The intent carries no extras, so the caller learns only that binding
                    // succeeded.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setContentView(dialogView);
            window.setGravity(Gravity.CENTER);
        } else {
            successDialog.show();
        }
    }
}
