/*
 * Runs the real-name check screen, where the user submits a name and ID number and may opt into
 * financing, which adds a phone number and SMS code. On start it loads hint texts, prefilled
 * values and whether to show the financing rows from "realnameinfo". Requesting a code posts to
 * "requestsms", starts a 60-second button countdown and stores the returned ref, which the later
 * "commituserinfo" post sends back. After a successful commit the screen shows either a completion
 * dialog or, when the server flags a reward, fetches "identityresultinfo" and shows a red-packet
 * dialog. Each exit path ends in goBack, which hands the outcome and any reward text back to the
 * calling screen.
 */
package com.mileza.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.HongBaoMessageModule;
import com.mileza.module.RequestSMSEntity;
import com.mileza.module.WordsEntity;
import com.mileza.module.YunCommitResultEntity;
import com.mileza.module.YunRequestMsgEntity;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.myviews.OneContentOneButtonDialog;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.myviews.WhatIsFinanceDialog;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles four views, the agree row, the "what is financing" row, the code button and
 * the commit button, and tells them apart by view id.
 */
public class YunRealNameActivity extends BaseActivity implements View.OnClickListener{
    private NewTitleBar titleBar;
    private CatchRedBagDialog catchRedBagDialog;
    private TextView introduction_tv;//提示语
    private EditText realName_edit;
    private EditText idCardNum_edit;
    private LinearLayout agree_finance_layout;//同意融资
    private LinearLayout finance_isWhat_layout;//融资是什么
    private RadioButton agree_finance_rb;//同意融资单选框
    private RadioButton finance_isWhat_rb;//融资是什么单选框
    private RelativeLayout phoneNum_code_layout;//手机号和验证码
    private EditText phoneNum_edit;//手机号码
    private EditText code_edit;//验证码
    private Button request_code_btn;//获取验证码
    private Button commit_btn;//提交信息按钮
    /**
     * Built in initView with 60000 ms total and a 1000 ms tick; it disables the code button while
     * it runs and re-enables it on finish or in reSetTimer.
     */
    private TimeCount timeCount;//获取验证码验证码禁用时间
    private View stance;
    /**
     * Title and body of the "what is financing" dialog; filled only when the server says to show
     * financing, so they stay empty otherwise.
     */
    private String dialog_title = "";
    private String dialog_content = "";
    private String dialog_ok = "我知道了";
    private WhatIsFinanceDialog whatIsFinanceDialog;
    private OneContentTwoButtonDialog oneContentTwoButtonDialog;
    private TextView nameRemind_tv;
    private TextView idCardRemind_tv;
    /**
     * Decides in commitRequestData whether the agree checkbox and the phone and code fields are
     * read at all; it stays false until a successful realnameinfo response sets it.
     */
    private boolean showFinanceAndFinanceWhat;
    private boolean isopenfinance;
    private TextView agree_finance_holder_tv;
    private TextView finance_what_holder_tv;
    private String phoneNum;
    private TextView code_reminder_tv;
    /**
     * SMS request reference from a successful requestsms reply, sent back with the commit; it is 0
     * until such a reply arrives, so "0" is sent in that case.
     */
    private long ref;
    private OneContentOneButtonDialog oneContentOneButtonDialog;
    private String hongBaoIncome = "";
    private boolean realNameSuccess = false;
    private boolean xianJinRongClick = false;//现金融界面进入标记
    /**
     * Sent as the "type" query value when fetching red-packet info, so the server knows which
     * entry led here.
     */
    private int type = 0;// 0 : 直接来自实名认证入口 ，1： 来自现金融的入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yun_real_name);
        Intent intent = getIntent();
        // Defaults to false when the starting intent carries no such extra.
        xianJinRongClick = intent.getBooleanExtra("xianjinrongclick",false);

        initView();
    }
    /**
     * 按泛型类型获得View
     */
    private <T extends View> T getViewById(int viewId) {
        // The cast is unchecked, so a mismatch between T and the real view class surfaces as a
        // ClassCastException where the result is assigned.
        return (T) findViewById(viewId);
    }
    private void initView() {
        // Created before any listener is bound, so a code request can always start it.
        timeCount=new TimeCount(60000, 1000);//变化频率为1秒
        stance = getViewById(R.id.yun_real_name_stance);
        realName_edit = (EditText) getViewById(R.id.yun_real_name_realname);
        idCardNum_edit = (EditText) getViewById(R.id.yun_real_name_id_card_num);
        agree_finance_layout = (LinearLayout) getViewById(R.id.yun_real_name_agree_finance);
        finance_isWhat_layout = (LinearLayout) getViewById(R.id.yun_real_name_finance_is_what);
        agree_finance_rb = (RadioButton) getViewById(R.id.yun_real_name_agree_rb);
        finance_isWhat_rb = (RadioButton) getViewById(R.id.yun_real_name_finance_is_what_rb);
        phoneNum_code_layout = (RelativeLayout) getViewById(R.id.phone_and_yanzhengma);
        phoneNum_edit = (EditText) getViewById(R.id.yun_real_name_phone_num);
        code_edit = (EditText) getViewById(R.id.yun_real_name_identifying_code);
        request_code_btn = (Button) getViewById(R.id.yun_real_name_request_identifying_code_again);
        commit_btn = (Button) getViewById(R.id.yun_real_name_btn_commit);

        nameRemind_tv = (TextView) getViewById(R.id.yun_real_name_namekey);
        idCardRemind_tv = (TextView) getViewById(R.id.yun_real_name_idcard_key);
        agree_finance_holder_tv = (TextView) getViewById(R.id.yun_real_name_agree_finance_holdermsg);
        finance_what_holder_tv = (TextView) getViewById(R.id.yun_real_name_finance_is_what_holdermsg);
        code_reminder_tv = (TextView) getViewById(R.id.yun_real_name_identifying_code_title);
        //设置提示信息
        introduction_tv = (TextView) getViewById(R.id.yun_real_name_introduction);

        titleBar = (NewTitleBar) getViewById(R.id.yun_real_name_titlebar);
        titleBar.setLeftImage(R.drawable.back_icon_2, 0);
        titleBar.setLeftText("", View.GONE);
        titleBar.setCenterImage(0, 0, 0, View.GONE);
        titleBar.setCenterText("实名认证", View.VISIBLE);
        titleBar.setRightImage(0, View.GONE);
        titleBar.setRightText("", View.GONE);
        // The title bar back arrow goes through goBack so a result is set before the screen
        // closes.
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Binds the agree row and checkbox listeners before the server data arrives, so the
        // setChecked call in getDataFromServer already toggles the phone and code row.
        agreeFinanceOrNot();
        finance_isWhat_layout.setOnClickListener(this);
        request_code_btn.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        // The load is asynchronous, so the block below runs before the response arrives.
        getDataFromServer();
        if(xianJinRongClick){
            // setOnClickListener marks a view clickable, so this call has to come after
            // agreeFinanceOrNot; once it is unclickable, touches on the row no longer reach
            // onClick, which locks the agree choice for this entry.
            agree_finance_layout.setClickable(false);
            type = 1;
        }


    }
    /**
     * hongBaoIncome stays empty unless a red packet was loaded. The caller reads "isRealNameSuccess"
     * as whether the check is still needed, so a success sends false.
     */
    private void goBack(){
        boolean isRealName;
        if(realNameSuccess){
            isRealName = false;
        }else{
            isRealName = true;
        }
        Intent intent = new Intent();
        intent.putExtra("isRealNameSuccess",isRealName);
        intent.putExtra("hongBaoIncome",hongBaoIncome);
        // The result code is RESULT_OK on every exit, including back presses, so the caller must
        // read the extras to learn the outcome.
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title bar arrow, so the caller always
        // receives extras.
        goBack();
    }
    /**
     *  是否同意融资
     */
    private void agreeFinanceOrNot() {
        agree_finance_layout.setOnClickListener(this);
        // Any change to the checked state, whether from a tap or from setChecked, shows or hides
        // the phone and code row.
        agree_finance_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phoneNum_code_layout.setVisibility(View.VISIBLE);
                } else {
                    phoneNum_code_layout.setVisibility(View.GONE);
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yun_real_name_agree_finance:
                // The row handles the toggle itself because a RadioButton tapped directly can only
                // become checked; this branch is the only way to uncheck it.
                if(agree_finance_rb.isChecked()){
                    agree_finance_rb.setChecked(false);

                }else{
                    agree_finance_rb.setChecked(true);
                }

                break;
            case R.id.yun_real_name_finance_is_what:
                dialogShow(dialog_title,dialog_content,dialog_ok);
                break;
            case R.id.yun_real_name_request_identifying_code_again:
                requestCode();
                break;
            case R.id.yun_real_name_btn_commit:
                // Passes the flag as loaded from the server; if that load failed it is false and
                // only name and ID are checked.
                commitRequestData(showFinanceAndFinanceWhat);
                break;
        }
    }

    /**
     * 姓名和身份证号是否正确（非空即可）
     * @param realName  姓名
     * @param realIdCardNum 身份证号
     * @return 均非空时为true
     */
    private boolean nameAndIdCardNumIsRight(String realName, String realIdCardNum) {
        // TextUtils.isEmpty is true for null or zero length, so a value of only spaces passes; the
        // name is checked first, so with both fields empty only the name message shows.
        if (TextUtils.isEmpty(realName)) {
            Tools.toastShow("您输入的真实姓名不能为空");
        } else if (TextUtils.isEmpty(realIdCardNum)) {
            Tools.toastShow("您输入的身份证号码不能为空");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 请求发送短信
     */
    private void requestCode() {
        String realName = realName_edit.getText().toString();
        String realIdCardNum = idCardNum_edit.getText().toString();
        //手机号码取自输入框，用户可编辑
        String phoneNum = phoneNum_edit.getText().toString();
        // Name and ID must pass before the phone is checked, so a code is never requested for an
        // incomplete form.
        if (nameAndIdCardNumIsRight(realName, realIdCardNum)) {
            if (TextUtils.isEmpty(phoneNum)) {
                Tools.toastShow("您输入的手机号码不能为空");

            } else {
                Map<String,String> params = new HashMap<String, String>();
                params.put("token",SharePerferenceHelper.getToken());
                params.put("username", realName);
                params.put("userid", realIdCardNum);
                params.put("usermobile", phoneNum);
                String url = WebUtil.toUrl("requestsms",WebUtil.YUN_MODULE,null);
                // Starting the countdown before the post disables the button right away, which
                // blocks repeat taps while the request is pending; both failure paths undo it via
                // reSetTimer.
                timeCount.start();//获取验证码后开始计时，若接口错误，则重置倒计时
                LoadingDialog.showLoadingDialog(this);
                WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void webCallback(String jsonString) {
                        LoadingDialog.hideLoadingDialog();
                        if (WebUtil.isSuccessCallback(jsonString)) {//如果成功
                            RequestSMSEntity messageEntity = FastjsonTools.toJsonObj(jsonString, RequestSMSEntity.class);
                            // The ref from this reply is kept for the commit; a later successful
                            // request overwrites it.
                            ref = messageEntity.getRef();
                            Tools.toastShow(messageEntity.getMessage());
                        }else{
                            // A reply the server marks as failed gives the button back at once
                            // instead of after 60 seconds.
                            reSetTimer();
                        }
                    }
                }, new IWebCallback() {
                    @Override
                    public void webCallback(String jsonString) {
                        // A transport failure restores the button the same way as a server-side
                        // failure.
                        reSetTimer();
                        LoadingDialog.hideLoadingDialog();
                    }
                });
            }
        }

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void reSetTimer(){//如果接口错误，则重置倒计时
        // Cancelling stops further onTick calls, which would otherwise disable the button again on
        // the next second.
        timeCount.cancel();
        request_code_btn.setText("获取验证码");
        request_code_btn.setTextColor(Color.WHITE);
        request_code_btn.setEnabled(true);
        request_code_btn.setClickable(true);
        // setBackground needs API level 16, which is why this method carries the TargetApi
        // annotation.
        request_code_btn.setBackground(getResources().getDrawable(R.drawable.btn_real_name_request_code_bg));
    }
    /**
     * 手机号和验证码是否正确（非空即可）
     * @param phoneNum  手机号码
     * @param yanzhengCode 验证码
     * @return 均非空时为true
     */
    private boolean phoneNumAndCodeIsRight(String phoneNum, String yanzhengCode) {
        // Same checks and order as nameAndIdCardNumIsRight: the phone number is tested before the
        // code, and whitespace counts as filled.
        if (TextUtils.isEmpty(phoneNum)) {
            Tools.toastShow("您输入的手机号码不能为空");
        } else if (TextUtils.isEmpty(yanzhengCode)) {
            Tools.toastShow("您输入的短信验证码不能为空");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 提交实名认证信息
     * @param showFinanceAndFinanceWhatOrNot 是否显示融资选项
     */
    private void commitRequestData(boolean showFinanceAndFinanceWhatOrNot) {
        String realName = realName_edit.getText().toString();
        String realIdCardNum = idCardNum_edit.getText().toString();
        // These stay empty when financing is hidden or declined, and are still posted as empty
        // values.
        String phoneNum = "";
        String yanzhengCode = "";
        if (nameAndIdCardNumIsRight(realName, realIdCardNum)) {
            // Three outcomes: financing shown and agreed needs phone and code; shown but declined,
            // or not shown, submits with isselectfinance 0.
            if (showFinanceAndFinanceWhatOrNot) {//如果需要显示融资项目
                if(agree_finance_rb.isChecked()) {// 同意融资
                    phoneNum = phoneNum_edit.getText().toString();
                    yanzhengCode = code_edit.getText().toString();
                    if(phoneNumAndCodeIsRight(phoneNum,yanzhengCode)){
                        submitForData(true,realName, realIdCardNum,phoneNum,yanzhengCode);
                    }
                }else{ //不同意融资
                    submitForData(false,realName, realIdCardNum,phoneNum,yanzhengCode);
                }
            }else{//如果不需要显示融资项目
                submitForData(false,realName, realIdCardNum,phoneNum,yanzhengCode);
            }
        }
    }

    /**
     * 请求提交数据
     * @param hongbao  是否同意融资
     * @param realName  真实姓名
     * @param realIdCardNum  身份证号
     * @param phoneNum  手机号码,可空
     * @param yanzhengCode  验证码,可空
     */
    private void submitForData(boolean hongbao, String realName, String realIdCardNum,String phoneNum,String yanzhengCode) {
        LoadingDialog.showLoadingDialog(this);
        Map<String,String> params = new HashMap<>();
        params.put("token", SharePerferenceHelper.getToken());
        // The agree flag travels as "1" or "0".
        params.put("isselectfinance",hongbao?"1":"0");
        params.put("username",realName);
        params.put("userid",realIdCardNum);
        params.put("usermobile",phoneNum);
        params.put("smscode",yanzhengCode);
        // String concatenation turns the long into text, for example 0 becomes "0".
        params.put("ref",""+ref);
        String url = WebUtil.toUrl("commituserinfo",WebUtil.YUN_MODULE,null);
        LoadingDialog.showLoadingDialog(YunRealNameActivity.this);
        WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
                if(WebUtil.isSuccessCallback(jsonString)){
                    // The whole reply is lowercased before parsing so mixed-case keys match
                    // lowercase names like "isreward"; this also lowercases Latin letters in the
                    // message text.
                    String result = jsonString.toLowerCase();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // With financing declined and no reward, the completion dialog is shown
                        // from the raw JSON message here.
                        if(!hongbao && !jsonObject.optBoolean("isreward")){//如果不同意融资，在这里请求完成后就显示消息对话框
                            showRealNameSuccessDialog(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    YunCommitResultEntity commitResultEntity = FastjsonTools.toJsonObj(result,YunCommitResultEntity.class);
                    // realNameSuccess is what goBack later reports, so it must be set before any
                    // dialog can call goBack.
                    realNameSuccess = commitResultEntity.isSuccess();
                    // A reward leads on to requestRedMoneyBag and the red-packet dialog; otherwise
                    // the completion dialog shows the entity's message.
                    if(commitResultEntity.isIsreward()){//如果需要弹出红包
                        requestRedMoneyBag();
                    }else{
                        showRealNameSuccessDialog(commitResultEntity.getMessage());
                    }
                }else{
                    try {
                        // The original, not lowercased, reply is parsed here so the error text is
                        // shown as the server sent it; a reply that is not JSON shows no message.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Tools.toastShow(jsonObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // A network failure only removes the loading dialog; the form stays as it was, so
                // the user can tap commit again.
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * 显示实名认证完成对话框
     * @param msg 对话框内容
     */
    private void showRealNameSuccessDialog(String msg) {
        // The dialog is built once and reused; later calls only replace its text and show it
        // again.
        if(oneContentTwoButtonDialog==null) {
            oneContentTwoButtonDialog = new OneContentTwoButtonDialog(YunRealNameActivity.this, new OneContentTwoButtonDialog.OnOkClickListener() {
                @Override
                public void rightBtnClick() {

                    // Opens MainActivity first, then goBack sets the result and finishes this
                    // screen.
                    Intent intent = new Intent();
                    intent.setClass(YunRealNameActivity.this,MainActivity.class);
                    startActivity(intent);
                    goBack();
                }

                @Override
                public void leftBtnClick() {
                    oneContentTwoButtonDialog.hideLoadingDialog();
                    goBack();
                }
            });
            // Neither the back key nor an outside tap can dismiss it, so one of the two buttons,
            // and with it goBack, must be chosen.
            oneContentTwoButtonDialog.setDialogCancelable(false);
            oneContentTwoButtonDialog.setCanceledOnTouchOutside(false);
            oneContentTwoButtonDialog.setContentMsg(msg);
            oneContentTwoButtonDialog.setRightBtnMsg("去进货");
            oneContentTwoButtonDialog.setLeftBtnMsg("回店铺看看");
            oneContentTwoButtonDialog.showDialog();
            //设置对话框的大小
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            // Width is 80% of the screen, truncated to an int: on a 1080-pixel-wide screen the
            // dialog is 864 pixels wide.
            int w = (int) (width * 0.8);
            Window window = oneContentTwoButtonDialog.getWindow();
            WindowManager.LayoutParams params =       window.getAttributes();
            params.width = w;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The size is applied after showDialog, once the dialog's window is set up.
            oneContentTwoButtonDialog.getWindow().setAttributes(params);
        }else{
            oneContentTwoButtonDialog.setContentMsg(msg);
            oneContentTwoButtonDialog.showDialog();
        }
    }
    /**
     * 请求实名认证红包信息
     */
    private void requestRedMoneyBag(){
        Map<String ,String > params = new HashMap<>();
        params.put("token",SharePerferenceHelper.getToken());
        // type is 0 for the direct entry and 1 when the cash entry flag was set in initView.
        params.put("type",type+"");
        // Here the parameters go to toUrl and the request is sent with sendRequest instead of a
        // POST body.
        String url = WebUtil.toUrl("identityresultinfo",WebUtil.YUN_MODULE,params);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
                if(WebUtil.isSuccessCallback(jsonString)){
                    HongBaoMessageModule hongBaoMessageModule = FastjsonTools.toJsonObj(jsonString,HongBaoMessageModule.class);
                    LoadingDialog.hideLoadingDialog();
                    // Stored so goBack can return the reward text; surrounding spaces are removed
                    // first.
                    hongBaoIncome = hongBaoMessageModule.getBoldtext().trim();
                    showCatchRedBagDialog(hongBaoMessageModule);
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
     * 显示红包对话框
     * @param h 红包内容
     */
    private void showCatchRedBagDialog(HongBaoMessageModule h) {
        // The dialog is built and filled once; later calls reshow it with the content from the
        // first call.
        if(catchRedBagDialog==null){
            catchRedBagDialog = new CatchRedBagDialog(YunRealNameActivity.this);
            catchRedBagDialog.setDialogMessage(h);
            catchRedBagDialog.setDialogCancelable(false);
            catchRedBagDialog.showDialog();
            // Its button closes the screen through goBack, which then carries the stored
            // hongBaoIncome.
            catchRedBagDialog.setOnDoubleButtonClickListener(new CatchRedBagDialog.OnDoubleButtonClickListener(){

                @Override
                public void onClick() {
                    goBack();
                }
            });
        }else{
            catchRedBagDialog.showDialog();
        }
    }
    /**
     * 显示融资是什么对话框
     * @param title   标题
     * @param content   内容
     * @param ok  确认按钮文字
     */
    private void dialogShow( String title,String content, String ok) {
        // Built once and sized to 80% of the screen width like the completion dialog; later calls
        // refresh the title, body and button text before showing it.
        if(whatIsFinanceDialog==null){
            whatIsFinanceDialog = new WhatIsFinanceDialog(YunRealNameActivity.this, new WhatIsFinanceDialog.OnOkClickListener() {
                @Override
                public void clickOK() {
                    // The OK button only hides the dialog, leaving the form as it was.
                    whatIsFinanceDialog.hideLoadingDialog();
                }
            });
            whatIsFinanceDialog.setMsg(content);
            whatIsFinanceDialog.setTitle(title);
            whatIsFinanceDialog.setOk(ok);
            whatIsFinanceDialog.show();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int w = (int) (width * 0.8);
            Window window = whatIsFinanceDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = w;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            whatIsFinanceDialog.getWindow().setAttributes(params);
        }else{
            whatIsFinanceDialog.setMsg(content);
            whatIsFinanceDialog.setTitle(title);
            whatIsFinanceDialog.setOk(ok);
            whatIsFinanceDialog.show();
        }


    }

    /**
     * 从服务器获取数据填充界面
     */
    public void getDataFromServer() {
        Map<String ,String > params = new HashMap<>();
        params.put("token", SharePerferenceHelper.getToken());


        // The token is passed to toUrl here, as in requestRedMoneyBag, rather than in a POST body.
        String url = WebUtil.toUrl("realnameinfo",WebUtil.YUN_MODULE,params);
        LoadingDialog.showLoadingDialog(YunRealNameActivity.this);
        WebUtil.sendRequest(url, null, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
                if(WebUtil.isSuccessCallback(jsonString)){
                    YunRequestMsgEntity messageEntity = FastjsonTools.toJsonObj(jsonString,YunRequestMsgEntity.class);


                    // Expects at least three entries in a fixed order, name hint, ID hint and
                    // introduction, each shown as key followed by value.
                    WordsEntity[] wordsEntity = messageEntity.getWords();
                    nameRemind_tv.setText(wordsEntity[0].getKey()+wordsEntity[0].getValue());
                    idCardRemind_tv.setText(wordsEntity[1].getKey()+wordsEntity[1].getValue());
                    introduction_tv.setText(wordsEntity[2].getKey()+wordsEntity[2].getValue());
                    String username = messageEntity.getUsername();
                    String userid = messageEntity.getUserid();
                    // Server values fill the fields only when non-empty, so nothing the screen
                    // already shows is cleared.
                    if(!TextUtils.isEmpty(username)){
                        realName_edit.setText(username);
                    }
                    if(!TextUtils.isEmpty(userid)){
                        idCardNum_edit.setText(userid);
                    }
                   if(messageEntity.isIsshowfinanceandfinancewhat()){//是否显示融资
                       // The flag is assigned only inside this branch, so it can become true but
                       // is never reset to false here.
                       showFinanceAndFinanceWhat = messageEntity.isIsshowfinanceandfinancewhat();
                       isopenfinance = messageEntity.isIsopenfinance();
                       // setChecked fires the listener only when the state changes, so the
                       // visibility is also set directly below to cover an unchanged state.
                       agree_finance_rb.setChecked(isopenfinance);
                       if(isopenfinance){
                           phoneNum_code_layout.setVisibility(View.VISIBLE);
                       }else{
                           phoneNum_code_layout.setVisibility(View.GONE);
                       }
                       agree_finance_holder_tv.setText(messageEntity.getFinancemessage());
                       dialog_title = messageEntity.getFinancewhatplaceholder();
                       finance_what_holder_tv.setText(messageEntity.getFinancewhatplaceholder());
                       dialog_content = messageEntity.getFinancewhatmessage();
                       // The server's mobile number only prefills the field; requestCode reads
                       // whatever the field holds at tap time.
                       phoneNum = messageEntity.getUsermobile();
                       if(!TextUtils.isEmpty(phoneNum)){
                           phoneNum_edit.setText(phoneNum);
                       }
                   }else {//不显示融资项目的处理
                       // With financing hidden, the spacer view takes the place of the three
                       // hidden rows.
                       stance.setVisibility(View.VISIBLE);
                       agree_finance_layout.setVisibility(View.GONE);
                       finance_isWhat_layout.setVisibility(View.GONE);
                       phoneNum_code_layout.setVisibility(View.GONE);
                   }
                }
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }
    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button exactly as reSetTimer does, so both end states look the same.
            request_code_btn.setText("获取验证码");
            request_code_btn.setTextColor(Color.WHITE);
            request_code_btn.setEnabled(true);
            request_code_btn.setClickable(true);
            request_code_btn.setBackground(getResources().getDrawable(R.drawable.btn_real_name_request_code_bg));
        }
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            // Each tick disables the button again and shows the whole seconds left; integer
            // division drops the rest, so 59,400 ms shows 59.
            request_code_btn.setClickable(false);
            request_code_btn.setTextColor(Color.BLACK);
            request_code_btn.setEnabled(false);
            request_code_btn.setBackground(getResources().getDrawable(R.drawable.btn_real_name_request_code_bg1));
            request_code_btn.setText(millisUntilFinished / 1000+"秒后重新获取");
        }
    }

}
