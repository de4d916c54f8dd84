/*
 * Handles third-party sign-in through the QQ SDK and WeChat OAuth. For QQ, initQQLogin must run
 * first to create the shared Tencent instance. QQLogin then starts the SDK login with the shared
 * loginListener, whose doComplete stores the token and openid on that instance, requests the
 * profile and forwards the token to the caller's listener. For WeChat, getWeixinCode sends an auth
 * request through the SDK. Once WEIXIN_CODE holds a code, getMyInfo exchanges it on a worker
 * thread for a token, fetches the profile and hands both to resultCb. All HTTP calls go through
 * blocking doGet/doPost, which return null on any failure, and failure toasts are posted to the
 * main thread through handler.
 */
package com.mileza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.mileza.module.ErrInfo;
import com.mileza.module.QQTokenInfo;
import com.mileza.module.WeiXinUserInfo;
import com.mileza.module.WeixinTokenInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginUtil {
    private static final String HOST = "";

    /**
     * Holds the WeChat SDK handle; it is replaced by a new instance on every getWeixinCode call.
     */
    public static IWXAPI api;
    /**
     * Shared QQ SDK instance, null until initQQLogin runs; QQLogin and getQQUserInfo do nothing
     * while it is null.
     */
    private static Tencent mTencent = null;

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /**
     * Bound to the main looper so code running on the getMyInfo worker thread can show toasts on
     * the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the final WeChat profile and openid from getMyInfo; it must be set through
     * setWeixinCodeCallBak before a profile arrives, because it is invoked without a null check.
     */
    public static WeixinCodeCallBack resultCb;
    /**
     * Authorization code that getMyInfo exchanges for a token; it must be assigned before
     * getMyInfo is called.
     */
    public static String WEIXIN_CODE = "";

    public static String QQ_APP_ID = "";

    public static void initQQLogin(Context context) {
        mTencent = Tencent.createInstance(QQ_APP_ID,context);
    }

    /**
     * With no valid session this starts a login and routes the result to mybll through the shared
     * loginListener; with a valid session it logs out instead, so calling it twice toggles the
     * state.
     */
    public static void QQLogin(Activity activity,BaseUiListener mybll) {
        if (mTencent != null) {
            if (!mTencent.isSessionValid()) {
                // loginListener is a single static object, so a second login started before the
                // first finishes overwrites the activity and caller listener of the first.
                loginListener.setActivity(activity);
                loginListener.setBaseUiListener(mybll);
                mTencent.login(activity, "get_user_info", loginListener);
            }else{
                mTencent.logout(activity);
            }
        }
    }

    /**
     * getString throws when a key is missing, and the catch turns that into a null result. Only
     * when all three values are non-empty are they applied to mTencent and copied into a
     * QQTokenInfo.
     */
    private static QQTokenInfo initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                QQTokenInfo info = new QQTokenInfo();
                info.setAccess_token(token);
                info.setOpenid(openId);
                info.setExpires_in(expires);
                return info;
            }
        } catch(Exception e) {
        }
        return null;
    }

    /**
     * Serves as both the SDK callback and the caller's callback. onComplete hands the SDK result,
     * the stored activity and the chained listener to doComplete; subclasses override doComplete
     * and doResultData, which do nothing here.
     */
    public static class BaseUiListener implements IUiListener {
        private Activity activity;
        /**
         * Next listener in the chain; loginListener keeps the caller's listener here and forwards
         * the token to it.
         */
        private BaseUiListener baseUiListener;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setBaseUiListener(BaseUiListener baseUiListener) {
            this.baseUiListener = baseUiListener;
        }

        public BaseUiListener getBaseUiListener() {
            return baseUiListener;
        }

        @Override
        public void onComplete(Object o) {
            // Assumes the SDK delivers a JSONObject; any other type makes the cast throw
            // ClassCastException.
            doComplete(activity, (JSONObject)o,baseUiListener);
        }

        @Override
        public void onError(UiError uiError) {
            Tools.toastShow("获取授权失败");
        }

        @Override
        public void onCancel() {
            Tools.toastShow("授权取消");
        }

        public void doComplete(Activity activity,JSONObject values,BaseUiListener baseUiListener) {

        }


        public void doResultData(QQTokenInfo qqTokenInfo) {

        }
    }

    private static BaseUiListener loginListener = new BaseUiListener() {
        @Override
        public void doComplete(Activity activity,JSONObject values, BaseUiListener baseUiListener) {
            super.doComplete(activity,values,baseUiListener);
            // Yields null when the response lacks a non-empty token, expiry or openid, and that
            // null still reaches doResultData below.
            QQTokenInfo qqTokenInfo = initOpenidAndToken(values);
            // Passes the caller's listener to the profile request, so the profile JSON arrives
            // through the caller's onComplete and doComplete rather than through this one.
            getQQUserInfo(activity,baseUiListener);
            getBaseUiListener().doResultData(qqTokenInfo);
        }
    };

    /**
     * Points the listener at the activity. The profile request is issued only when mTencent exists
     * and isSessionValid() reports false.
     */
    private static void getQQUserInfo(Activity activity,BaseUiListener info) {
        if (info != null) {
            info.setActivity(activity);
        }
        if (mTencent != null && !mTencent.isSessionValid()) {
            UserInfo mInfo = new UserInfo(activity, mTencent.getQQToken());
            mInfo.getUserInfo(info);
        }
    }

    /**
     * Must be forwarded from the hosting Activity's onActivityResult so the SDK can deliver the
     * login result to loginListener. Only the pair requestCode 10100 with resultCode 10101 is
     * passed on; every other result is ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10100) {
            if(resultCode == 10101) {
                Tencent.handleResultData(data,loginListener);
            }
        }
    }

    /**
     * Creates and registers a fresh IWXAPI, then sends an auth request with the userinfo scope.
     * The authorization code comes back asynchronously outside this method and is not returned
     * here.
     */
    public static void getWeixinCode(Context context,WeixinCodeCallBack mycb) {
        api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
        api.registerApp(WEIXIN_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xian_life_state";
        api.sendReq(req);
    }

    public interface WeixinCodeCallBack {
        public void getWeixinResult(WeiXinUserInfo wxinfo,String openId);
    }

    public interface TokenSuccessCallBack {
        public void sendYes(WeixinTokenInfo obp);
    }

    public interface UserInfoCallback {
        public void getinfo(WeiXinUserInfo wxinfo);
    }

    /**
     * Runs the whole chain on a new thread because doGet blocks. The order is code to token, token
     * to profile, profile to resultCb. A failure at either stage shows a toast, and resultCb is
     * then never called. resultCb runs on the worker thread, so a caller that updates views must
     * switch to the UI thread itself.
     */
    public static void getMyInfo() {
        Thread myThread=new Thread(new Runnable(){

            public void run() {
                getWeixinToken(WEIXIN_CODE,new TokenSuccessCallBack() {
                    public void sendYes(WeixinTokenInfo obp) {
                        WeixinTokenInfo mWeixinTokenInfo = obp;
                        final String openId = mWeixinTokenInfo.getOpenid();
                        getWeixinUserInfo(mWeixinTokenInfo.getAccess_token(), openId, new UserInfoCallback() {

                            public void getinfo(WeiXinUserInfo wxinfo) {
                                WeiXinUserInfo mWeiXinUserInfo = wxinfo;
                                resultCb.getWeixinResult(mWeiXinUserInfo,openId);
                            }
                        });
                    }
                });
            }
        });
        myThread.start();
    }

    /**
     * Same request as the two-argument overload; the result receiver is registered separately
     * through setWeixinCodeCallBak.
     */
    public static void getWeixinCode(Context context) {
        api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
        api.registerApp(WEIXIN_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xian_life_state";
        api.sendReq(req);
    }

    public static void setWeixinCodeCallBak(WeixinCodeCallBack cb) {
        resultCb = cb;
    }

    /**
     * Blocking, so it must not run on the main thread. The POST is sent only when both objects are
     * non-null and the token's errcode is 0; otherwise params stays null and nothing is sent. The
     * sex value is turned into a string by concatenation, for example 1 becomes "1".
     */
    public static void saveWXTokenAndUserInfo(WeixinTokenInfo obp,WeiXinUserInfo userinfo) {
        if (obp != null && userinfo != null) {
            List<NameValuePair> params = null;
            if (obp.getErrcode() == 0) {
                params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("access_token", obp.getAccess_token()));
                params.add(new BasicNameValuePair("refresh_token", obp.getRefresh_token()));
                params.add(new BasicNameValuePair("expires_in", obp.getExpires_in()));
                params.add(new BasicNameValuePair("openid", obp.getOpenid()));
                params.add(new BasicNameValuePair("nickname", userinfo.getNickname()));
                params.add(new BasicNameValuePair("sex", userinfo.getSex() + ""));
                params.add(new BasicNameValuePair("province", userinfo.getProvince()));
                params.add(new BasicNameValuePair("city", userinfo.getCity()));
                params.add(new BasicNameValuePair("country", userinfo.getCountry()));
                params.add(new BasicNameValuePair("headimgurl", userinfo.getHeadimgurl()));
                params.add(new BasicNameValuePair("unionid", userinfo.getUnionid()));
            }

            if (params != null) {
                String urla = HOST + "/weixin/saveuserinfo";
                String result = doPost(urla, params);
                if (result != null) {
                    // Parses the server reply into ErrInfo. The reply is read only when doPost
                    // returned a body, that is, on HTTP 200.
                    ErrInfo errInfo = FastjsonTools.toJsonObj(result, ErrInfo.class);
                    if (errInfo.getErrcode() == 1) {

                    }
                }
            }
        }
    }

    /**
     * Blocking exchange of the authorization code for a token. It returns the parsed body without
     * checking errcode, so callers must check it. It returns null when the request fails or the
     * body is empty.
     */
    public static WeixinTokenInfo getWeixinToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WEIXIN_APP_ID + "&secret=" + WEIXIN_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        String retSrc = doGet(url);
        if(!TextUtils.isEmpty(retSrc)) {
            return FastjsonTools.toJsonObj(retSrc, WeixinTokenInfo.class);
        }
        return null;
    }

    /**
     * Calls cb.sendYes on the calling thread whenever the body parses to a non-null object.
     * errcode is not checked here, so an error payload still reaches cb. Empty bodies and failed
     * parses post a failure toast to the main thread.
     */
    public static void getWeixinToken(String code,TokenSuccessCallBack cb) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WEIXIN_APP_ID + "&secret=" + WEIXIN_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        String retSrc = doGet(url);
        if(!TextUtils.isEmpty(retSrc)) {
            WeixinTokenInfo obp = FastjsonTools.toJsonObj(retSrc, WeixinTokenInfo.class);
            if(obp == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Tools.toastShow("token获取失败");
                    }
                });
            }else {
                cb.sendYes(obp);
            }
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Tools.toastShow("token获取失败");
                }
            });
        }
    }

    /**
     * Same contract as getWeixinToken(String): blocking, errcode left unchecked, null on request
     * failure or an empty body.
     */
    public static WeixinTokenInfo refreshWeixinToken(String refresh_token) {
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+WEIXIN_APP_ID+"&grant_type=refresh_token&refresh_token="+refresh_token;
        String retSrc = doGet(url);
        if(!TextUtils.isEmpty(retSrc)) {
            return FastjsonTools.toJsonObj(retSrc, WeixinTokenInfo.class);
        }
        return null;
    }

    /**
     * Returns true only when the body parses and errcode is 0. A missing errcode key makes getInt
     * throw JSONException, which yields false, as does a failed request.
     */
    public static boolean checkWeixinAccess_token(String access_token,String openid) {
        String url = "https://api.weixin.qq.com/sns/auth?access_token="+access_token+"&openid="+openid;
        String retSrc = doGet(url);
        if(retSrc != null) {
            try {
                JSONObject obj = new JSONObject(retSrc);
                int errcode = obj.getInt("errcode");
                if (errcode == 0) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Blocking. cb is called on the calling thread only when the profile parses with errcode 0;
     * every other outcome posts a failure toast instead.
     */
    public static void getWeixinUserInfo(String access_token,String openid,UserInfoCallback cb) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
        String retSrc = doGet(url);
        if(retSrc != null) {
            String res = retSrc;
            try {
                // EntityUtils decodes as ISO-8859-1 when the response declares no charset.
                // Re-encoding with ISO-8859-1 recovers the original bytes, and new String then
                // decodes them with the platform default charset, which is UTF-8 on Android. If
                // the response declares a charset, this round trip can change the text.
                res = new String(retSrc.getBytes("iso-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            WeiXinUserInfo user = FastjsonTools.toJsonObj(res, WeiXinUserInfo.class);
            if(user != null && user.getErrcode() == 0) {
                cb.getinfo(user);
            }else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Tools.toastShow("个人信息获取失败");
                    }
                });
            }
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Tools.toastShow("个人信息获取失败");
                }
            });
        }
    }

    /**
     * Unlike the callback overload, this does not re-decode the body. It returns null on request
     * failure, a failed parse or a non-zero errcode.
     */
    public static WeiXinUserInfo getWeixinUserInfo(String access_token,String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
        String retSrc = doGet(url);
        if(retSrc != null) {
            WeiXinUserInfo info = FastjsonTools.toJsonObj(retSrc, WeiXinUserInfo.class);
            if(info != null && info.getErrcode() == 0) {
                return info;
            }
        }
        return null;
    }

    /**
     * Builds a new client for every call with 5000 ms connect and read timeouts. It blocks the
     * calling thread and returns null on any exception or on a status other than 200.
     */
    private static String doGet(String url) {
        try{
            HttpGet get = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 5000);
            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        }catch(Exception e) {
        }
        return null;
    }

    /**
     * Sends params as a UTF-8 form body only when the list is non-empty. No timeouts are set here,
     * so the client defaults apply. Like doGet, it returns null on any exception or on a status
     * other than 200.
     */
    private static String doPost(String url, List<NameValuePair> params) {
        try{
            HttpPost httpPost = new HttpPost(url);
            if (params != null && params.size() > 0) {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        }catch(Exception e) {
        }
        return null;
    }
}
