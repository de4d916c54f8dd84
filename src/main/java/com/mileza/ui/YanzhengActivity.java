/*
 * Runs the last registration step once an SMS code has been sent: the user types the code and a
 * password twice, the form is posted to the registration endpoint, and on success the new account
 * is either bound through bindWeixin (when an openId extra exists) or logged in through login.
 * onCreate reads the intent extras into fields, and initView builds the views and the TimeCount
 * that controls the resend button. The loading dialog shown before the registration post stays up
 * through bindWeixin or login, whose handled outcomes hide it. The topage field decides where a
 * plain login leads.
 */
package com.mileza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.ActivityManagerUtil;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YanzhengActivity extends BaseActivity {
    private TitleBar register_titlebar;
    TextView xiaoxi_tishi;
    /**
     * Phone number from the tel_mobile extra; it goes into the resend and registration requests
     * and is the username for login and the usercode for bindWeixin.
     */
    String tel_num;
    String code_sms;
    Button btn_reister_getphone_yzm;
    Button send_finish;
    private EditText et_code;
    EditText login_pass;
    EditText re_login_pass;
    /**
     * Countdown that locks the resend button; it is created in initView, so any start call must
     * come after initView.
     */
    private TimeCount time;
    /**
     * Stays null unless the intent carries openId; a non-null value sends a successful
     * registration to bindWeixin instead of login.
     */
    private String openId = null;
    private String unionId = "";
    /**
     * Where a plain login navigates; defaults to to_no_page when the extra is absent, and only
     * to_main_page and to_no_page lead anywhere.
     */
    private int topage = RegisterActivity.to_no_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duanxin_yan);
        openId = getIntent().getStringExtra("openId");
        unionId = getIntent().getStringExtra("unionId");
        topage = getIntent().getIntExtra("to_witch_page",
                RegisterActivity.to_no_page);
        // initView must run before time.start(), because time is only assigned inside initView;
        // starting here locks the resend button as soon as the screen opens.
        initView();
        time.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics SDK can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initView() {
        register_titlebar = (TitleBar) findViewById(R.id.register_titlebar);
        register_titlebar.setEditVisibility(View.GONE);
        register_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
        register_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
        register_titlebar.setTextVisibility("注册", View.VISIBLE);
        // Back asks for confirmation instead of leaving at once, since the account is not yet
        // created.
        register_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        YanzhengActivity.this)
                        .setMessage("还差一步就要注册成功了，确定要取消么？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only the positive button closes the screen; the negative
                                        // button has a null listener and just dismisses the
                                        // dialog.
                                        YanzhengActivity.this.finish();
                                    }
                                });
                builder.show();

            }
        });
        xiaoxi_tishi = (TextView) findViewById(R.id.xiaoxi_tishi);
        Intent ints = getIntent();
        tel_num = ints.getStringExtra("tel_mobile");
        code_sms = ints.getStringExtra("code");
        // The prompt embeds the number from the tel_mobile extra and is passed to Tools along with
        // that number and the target TextView.
        String xiaoxi = "我们已将验证码发送到手机" + tel_num + ",请查看短信";
        Tools.setTextCountColor(xiaoxi, tel_num, xiaoxi_tishi);
        et_code = (EditText) findViewById(R.id.edit_reister_phone_yzm);
        login_pass = (EditText) findViewById(R.id.login_pass);
        re_login_pass = (EditText) findViewById(R.id.re_login_pass);

        // 60,000 ms in 1,000 ms steps: the button shows a per-second countdown for one minute
        // before onFinish re-enables it.
        time = new TimeCount(60000, 1000);

        btn_reister_getphone_yzm = (Button) findViewById(R.id.btn_reister_getphone_yzm);
        // Resend posts mobile and client=android as query parameters; the countdown restarts only
        // in onSuccess, so a failed request leaves the button enabled for another try.
        btn_reister_getphone_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://wapapp.shop.example/mobile/index.php?act=login&op=send_register_sms";
                HttpUtils httpUtils = new HttpUtils();

                RequestParams params = new RequestParams();
                params.addQueryStringParameter("mobile", tel_num);
                params.addQueryStringParameter("client", "android");

                httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // Only a toast; the button state is left as it was.
                                Tools.toastShow("服务端请求失败");
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                time.start();
                            }
                        });
            }
        });
        send_finish = (Button) findViewById(R.id.send_finish);
        send_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String duanxin_yzm = et_code.getText().toString();
                // An empty code stops submission before any password check or network call.
                if (TextUtils.isEmpty(duanxin_yzm)) {
                    Tools.toastShow("请输入短信验证码");
                    return;
                }
                // 密码的长度不能小于5位或大于20位
                if (login_pass.getText().toString().length() < 5
                        || login_pass.getText().toString().length() > 20) {
                    Tools.toastShow("请您输入的密码在5~20位之间");
                    return;
                }
                // 两次输入的密码必须一致
                String reg_pass = login_pass.getText().toString();
                String re_reg_pass = re_login_pass.getText().toString();
                if (!re_reg_pass.equals(reg_pass)) {// 两次密码不一样
                    Tools.toastShow("您两次输入的密码不一致，请检查！谢谢");
                    return;
                } else {
                    String url = "http://wapapp.shop.example/mobile/index.php?act=login&op=register&acts=mobile";
                    HttpUtils httpUtils = new HttpUtils();

                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("mobile", tel_num);
                    params.addBodyParameter("password", reg_pass);
                    // password_confirm reuses reg_pass because both fields were already checked
                    // equal above.
                    params.addBodyParameter("password_confirm", reg_pass);
                    params.addBodyParameter("smscode", duanxin_yzm);
                    // Unlike the resend request, this one sends client=wapapp, and mobile travels
                    // in the query string while the secrets go in the body.
                    params.addQueryStringParameter("client", "wapapp");
					// This dialog stays visible through the registration post and the bind or
					// login call that follows; each handled outcome of those calls hides it.
					LoadingDialog.showLoadingDialog(YanzhengActivity.this);

                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    LoadingDialog.hideLoadingDialog();
                                    Tools.toastShow("注册失败，请重新检查");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> reponseInfo) {

                                    Log.e("aaas", reponseInfo.result);
                                    String error_sms = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                reponseInfo.result);
                                        JSONObject datas = jsonObject
                                                .getJSONObject("datas");
                                        // datas.error carries the server's rejection text; an
                                        // empty value is treated as an accepted registration.
                                        error_sms = datas.getString("error");

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (!TextUtils.isEmpty(error_sms)) {
                                        // On rejection the user stays on this form with the
                                        // server's message so they can correct the input.
                                        LoadingDialog.hideLoadingDialog();
                                        Tools.toastShow(error_sms);
                                    } else {
                                        // The dialog is left showing on this path; bindWeixin and
                                        // login take over hiding it.
                                        if (openId != null) {// 微信注册
                                            Tools.toastShow("恭喜您注册成功！您的微信账号和注册账号都可以登陆。");
                                            bindWeixin(openId, unionId, tel_num,
                                                    reg_pass);
                                        } else { // 新用户注册，不在绑定微信
                                            login(tel_num, reg_pass);
                                        }
                                    }
                                }
                            });
                }

            }
        });

    }

    /**
     * Posts openid, unionid, usercode, password and the stored appid to the bindloginbywx action.
     * Every path that does not throw ends by starting MainActivity, whether the bind succeeds, is
     * refused or fails at the transport level; this screen is not finished here.
     */
    private void bindWeixin(String openid, String unionid, String userNum,
                            String psd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("usercode", userNum);
        map.put("password", psd);
        map.put("appid", SharePerferenceHelper.getAppId());
        String url = WebUtil.toUrl("bindloginbywx", WebUtil.MESSAGE_BOX_MODULE,
                null);
        WebUtil.sendRequestForPost(url, null, map, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // Here success is read as a JSON boolean, unlike login, which reads it as a
                    // string.
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        final String token = obj.getString("token");
                        // Both values are final so the nested callbacks below can save them once
                        // the follow-up request returns.
                        final String userid = obj.getString("userid");
                        // 关注,购买商品,请求
                        WebUtil.requestForAttentionAndPurchases(
                                YanzhengActivity.this, token,
                                new IWebCallback() {
                                    @Override
                                    public void webCallback(String jsonString) {
                                        // Token and user id are persisted only in this first
                                        // callback of the follow-up request made with the new
                                        // token.
                                        SharePerferenceHelper.saveToken(token);
                                        SharePerferenceHelper.saveUserId(userid);
                                        LoadingDialog.hideLoadingDialog();
                                        Intent intent = new Intent(
                                                YanzhengActivity.this,
                                                MainActivity.class);
                                        startActivity(intent);
                                    }
                                }, new IWebCallback() {
                                    @Override
                                    public void webCallback(String jsonString) {
                                        // 清除登陆状态
                                        SharePerferenceHelper.cleanLoginState();
                                        LoadingDialog.hideLoadingDialog();
                                        Tools.toastShow("登录失败，请重新登录");
                                        Intent intent = new Intent(
                                                YanzhengActivity.this,
                                                MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        // Refused bind: the server's message is shown, yet the user still goes to
                        // MainActivity, since registration itself already succeeded.
                        LoadingDialog.hideLoadingDialog();
                        String message = obj.getString("message");
                        Tools.toastShow(message);
                        Intent intent = new Intent(YanzhengActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // Transport failure of the bind call: the dialog is hidden and MainActivity opens
                // without a message.
                LoadingDialog.hideLoadingDialog();
                Intent intent = new Intent(YanzhengActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Logs the newly registered user in with the same phone number and password. Stored login
     * state is cleared first so an older session cannot survive a failed attempt. A successful
     * login with a working follow-up request saves the token and user id, then navigates by
     * topage; a refused or failed login closes this screen and RegisterActivity.
     */
    private void login(String user, String password) {
        // 清除登陆历史状态
        SharePerferenceHelper.cleanLoginState();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", user);
        params.put("pwd", password);
        params.put("appid", SharePerferenceHelper.getAppId());
        // The login action is built on NODEJS_MODULE, a different module from the bind call.
        final String url = WebUtil.toUrl("login", WebUtil.NODEJS_MODULE, null);/* 用户登录 */
        WebUtil.sendRequestForPost(url, null, params,
                // 登陆请求回调
                new IWebCallback() {
                    @Override
                    public void webCallback(String jsonString) {
                        try {
                            JSONObject jo = new JSONObject(jsonString);
                            // getString turns a JSON boolean true into "true", so a boolean or a
                            // string success flag both pass this comparison.
                            if (jo.getString("success").equals("true")) {
                                final String token = jo.getString("token");
                                final String userid = jo.getString("userid");
                                WebUtil.requestForAttentionAndPurchases(
                                        YanzhengActivity.this, token,
                                        new IWebCallback() {
                                            @Override
                                            public void webCallback(
                                                    String jsonString) {
                                                SharePerferenceHelper
                                                        .saveToken(token);
                                                SharePerferenceHelper
                                                        .saveUserId(userid);
                                                LoadingDialog.hideLoadingDialog();
                                                // to_main_page opens MainActivity on top of the
                                                // stack; to_no_page unwinds the registration screens
                                                // instead.
                                                if (topage == RegisterActivity.to_main_page) {
                                                    Intent intent = new Intent(
                                                            YanzhengActivity.this,
                                                            MainActivity.class);
                                                    startActivity(intent);
                                                } else if (topage == RegisterActivity.to_no_page) {
                                                    // 结束注册界面
                                                    YanzhengActivity.this.finish();
                                                    // 结束注册界面上层的注册界面
                                                    ActivityManagerUtil
                                                            .getActivityManagerUtil()
                                                            .finishActivity(
                                                                    RegisterActivity.class);
                                                    // 获取登录界面返回自动登录标识
                                                    Activity activity = ActivityManagerUtil
                                                            .getActivityManagerUtil()
                                                            .getActivity(
                                                                    LoginActivity.class);
                                                    // A LoginActivity is only notified when
                                                    // ActivityManagerUtil still tracks one; otherwise
                                                    // the chain ends after closing the registration
                                                    // screens.
                                                    if (activity != null) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra(
                                                                "automatic_login",
                                                                true);
                                                        // The result must be set before LoginActivity is
                                                        // finished so that its caller receives RESULT_OK
                                                        // with automatic_login=true.
                                                        activity.setResult(
                                                                RESULT_OK,
                                                                intent);
                                                        ActivityManagerUtil
                                                                .getActivityManagerUtil()
                                                                .finishActivity(
                                                                        LoginActivity.class);
                                                    }
                                                }
                                            }
                                        }, new IWebCallback() {
                                            @Override
                                            public void webCallback(
                                                    String jsonString) {
                                                // 清除登陆状态
                                                SharePerferenceHelper
                                                        .cleanLoginState();
                                                LoadingDialog.hideLoadingDialog();
                                                // Login failed after registration succeeded, so the
                                                // user is told to sign in again and sent to
                                                // MainActivity.
                                                Tools.toastShow("登录失败，请重新登录");
                                                Intent intent = new Intent(YanzhengActivity.this, MainActivity.class);
                                                startActivity(intent);


                                            }
                                        });
                            } else {

                                // A refused login closes this screen and RegisterActivity without
                                // a message, returning the user to whatever lies beneath them.
                                LoadingDialog.hideLoadingDialog();
                                YanzhengActivity.this.finish();
                                ActivityManagerUtil.getActivityManagerUtil()
                                        .finishActivity(RegisterActivity.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new IWebCallback() {
                    @Override
                    public void webCallback(String jsonString) {
                        // Transport failure is handled like a refused login: hide the dialog and
                        // close both registration screens.
                        LoadingDialog.hideLoadingDialog();
                        YanzhengActivity.this.finish();
                        ActivityManagerUtil.getActivityManagerUtil().finishActivity(RegisterActivity.class);
                    }
                });
    }

    /**
     * Countdown bound to this activity's resend button: each tick keeps the button disabled and
     * shows the remaining seconds, and the finish restores it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and switches its text to a retry label with white text.
            btn_reister_getphone_yzm.setText("重新获取验证码");
            btn_reister_getphone_yzm.setTextColor(Color.WHITE);
            btn_reister_getphone_yzm.setEnabled(true);
            btn_reister_getphone_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Both clickable and enabled are cleared on every tick, so a restarted countdown locks
            // the button again right away.
            btn_reister_getphone_yzm.setClickable(false);
            btn_reister_getphone_yzm.setTextColor(Color.BLACK);
            btn_reister_getphone_yzm.setEnabled(false);
            // Integer division truncates: with 42,300 ms left the button reads 42 followed by the
            // seconds-until-resend label.
            btn_reister_getphone_yzm.setText(millisUntilFinished / 1000
                    + "秒后重新发送");
        }
    }

}
