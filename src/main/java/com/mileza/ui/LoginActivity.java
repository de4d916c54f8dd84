/*
 * Lets a user sign in with a username and password or through Weixin, then returns to the caller.
 * A password login posts the credentials and app id to the login endpoint. On success it calls
 * WebUtil.requestForAttentionAndPurchases with the new token, and only after that call succeeds
 * does it save the token and user id and finish with RESULT_OK and AUTOMATIC_LOGIN set to false.
 * The Weixin path registers a callback with OtherLoginUtil and then asks the server whether the
 * openid is bound. Bound accounts take the same save-and-finish path, while unbound ones open
 * WeixinLoginActivity, and this screen closes once that returns RESULT_OK.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.WeiXinUserInfo;
import com.mileza.module.WeixinTokenInfo;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.OtherLoginUtil;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述：登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Result extra key; every login path in this class that finishes the screen puts false under
	 * it.
	 */
	public static final String AUTOMATIC_LOGIN = "automatic_login";
	
	/**
	 * Request code for WeixinLoginActivity; onActivityResult closes this screen only when
	 * RESULT_OK comes back with this code.
	 */
	private final int REQUEST_CODE_FOR_CLOSE = 37;
	private NewTitleBar login_titlebar;
	/** 微信登录 */
	private ImageButton weiXinBtn;
	/** 忘记密码 */
	private RelativeLayout forgetBtm;
	/**登录用户名或电话*/
	private EditText et_login_user;
	/**登录密码*/
	private EditText et_login_pwd;
	/**登录按钮*/
	private Button btn_login;
	private WeixinTokenInfo mWeixinTokenInfo;// 微信accesstoken信息
	private WeiXinUserInfo mWeiXinUserInfo;// 微信用户信息
	
	/**
	 * Created in onCreate on the UI thread, so it is bound to the main looper; ifBind posts
	 * through it so that the dialog and views are touched on that thread whatever thread the
	 * Weixin callback arrives on.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		handler = new Handler();
		// Must follow setContentView because it looks up views from the login layout.
		initLoginView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so Umeng analytics can time this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initLoginView() {
		login_titlebar = (NewTitleBar) findViewById(R.id.login_titlebar);
		login_titlebar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		login_titlebar.setLeftText("", View.GONE);
		login_titlebar.setCenterText("登录", View.VISIBLE);
		login_titlebar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		login_titlebar.setRightText("注册", View.VISIBLE);
		login_titlebar.setRightImage(0, View.GONE);
		login_titlebar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title bar back button uses the same goBack as the hardware back key.
				goBack();
			}
		});
		login_titlebar.bindRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		weiXinBtn = (ImageButton) findViewById(R.id.ib_login_wechat1);
		weiXinBtn.setOnClickListener(this);
		
		forgetBtm = (RelativeLayout) findViewById(R.id.tv_login_forget);
		forgetBtm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 忘记密码
				Intent i = new Intent();
				i.setClass(LoginActivity.this, ForgetLoginActivity.class);
				String url= "http://wapapp.shop.example/wap/tmpl/member/forget_password.html";
				i.putExtra("url", url);
				LoginActivity.this.startActivity(i);
			}
		});
		
		et_login_user = (EditText) findViewById(R.id.et_login_user);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The username is trimmed but the password is not, so spaces around a password are
				// sent as typed; blank input never reaches login.
				String user = et_login_user.getText().toString().trim();
				String pwd = et_login_pwd.getText().toString();
				if (TextUtils.isEmpty(user)||TextUtils.isEmpty(pwd)) {
					Tools.toastShow("输入不能为空!");
					et_login_user.setFocusable(true);
				}else {
					login(user, pwd);
				}
			}
		});
	}

	/**
	 * 用户登录
	 */
	private void login(final String user,String password) {
		// Stays disabled until a callback re-enables it, which keeps repeated taps from sending
		// several logins at once.
		btn_login.setClickable(false);
		LoadingDialog.showLoadingDialog(this);
		// Stored login state is cleared before the request, so a failed attempt leaves the user
		// signed out rather than still on an earlier account.
		SharePerferenceHelper.cleanLoginState();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", user);
		map.put("pwd", password);
		map.put("appid", SharePerferenceHelper.getAppId());
		// Builds the login endpoint of NODEJS_MODULE with no query parameters; the credentials
		// travel in the POST body map.
		String url = WebUtil.toUrl("login", WebUtil.NODEJS_MODULE, null);
		WebUtil.sendRequestForPost(url, null, map, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				// When success is true the body must carry token and userid, and when it is false
				// it must carry message; a missing key throws a JSONException that the catch
				// prints.
				try {
					JSONObject object = new JSONObject(jsonString);
					boolean success = object.getBoolean("success");
					if(success){
						final String token = object.getString("token");
						final String userid = object.getString("userid");
						// Token and user id are held in locals and persisted only once this
						// follow-up request succeeds; if it fails, the second callback wipes the
						// login state, so a half-finished login is never stored.
						WebUtil.requestForAttentionAndPurchases(LoginActivity.this, token, new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								SharePerferenceHelper.saveToken(token);
								SharePerferenceHelper.saveUserId(userid);
								btn_login.setClickable(true);
								LoadingDialog.hideLoadingDialog();
								Intent intent = new Intent();
								intent.putExtra(AUTOMATIC_LOGIN, false);
								// setResult must come before finish so the caller receives this
								// intent.
								setResult(RESULT_OK, intent);
								
								finish();
							}
						}, new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								SharePerferenceHelper.cleanLoginState();
								btn_login.setClickable(true);
								LoadingDialog.hideLoadingDialog();
								et_login_user.setFocusable(true);
								Tools.toastShow("登录失败，请重新登录");
							}
						});
					}else{
						btn_login.setClickable(true);
						LoadingDialog.hideLoadingDialog();
						String msg = object.getString("message");
						et_login_user.setFocusable(true);
						Tools.toastShow(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			
			// Second callback of sendRequestForPost: on request failure it restores the button and
			// hides the dialog without showing a message.
			@Override
			public void webCallback(String jsonString) {
				btn_login.setClickable(true);
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_login_wechat1:
			try {
				// Exceptions from starting the Weixin flow are caught here so they do not escape
				// the click handler.
				getWeixinInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 获取微信code
	 * */
	private void getWeixinInfo() {
		// The callback is registered before getWeixinCode runs, so it is in place when
		// OtherLoginUtil reports the user info and openid.
		OtherLoginUtil.setWeixinCodeCallBak(new OtherLoginUtil.WeixinCodeCallBack() {
			
			@Override
			public void getWeixinResult(WeiXinUserInfo result, String openId) {
				ifBind(result, openId);
			}
		});
		OtherLoginUtil.getWeixinCode(this);
	}
	
	
	/**
	 * 微信用户判断是否绑定过
	 * @param mWeiXinUserInfo
	 * @param openid
	 */
	private void ifBind(final WeiXinUserInfo mWeiXinUserInfo, final String openid) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				LoadingDialog.showLoadingDialog(LoginActivity.this);
				SharePerferenceHelper.cleanLoginState();
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("appid", SharePerferenceHelper.getAppId());
				// appid goes into the URL query for MESSAGE_BOX_MODULE, while openid and unionid
				// go in the POST body.
				String url = WebUtil.toUrl("loginbywxopenId", WebUtil.MESSAGE_BOX_MODULE, params1);
				Map<String, String> params = new HashMap<String, String>();
				params.put("openid", openid);// 唯一标示ID
				params.put("unionid", mWeiXinUserInfo.getUnionid());
				
				WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
					
					@Override
					public void webCallback(String jsonString) {
						try {
							JSONObject obj = new JSONObject(jsonString);
							boolean success = obj.getBoolean("success");// 判断返回结果课否正常
							if (success) {
								// success only says the server handled the query; hasbinding then
								// decides between signing in directly and sending the user to link
								// an account.
								boolean hasbinding = obj
										.getBoolean("hasbinding");
								if (hasbinding) {
									// 已绑定,直接登录
									final String token = obj
											.getString("token");
									final String userid = obj
											.getString("userid");
									// Same two-step completion as the password login: state is
									// saved only after the follow-up request succeeds.
									WebUtil.requestForAttentionAndPurchases(
											LoginActivity.this, token,
											new IWebCallback() {

												@Override
												public void webCallback(
														String jsonString) {
													SharePerferenceHelper
															.saveToken(token);
													SharePerferenceHelper
															.saveUserId(userid);
													LoadingDialog
															.hideLoadingDialog();
													Intent intent = new Intent();
													intent.putExtra(
															AUTOMATIC_LOGIN,
															false);
													setResult(RESULT_OK,
															intent);

													finish();
												}
											}, new IWebCallback() {

												@Override
												public void webCallback(
														String jsonString) {
													SharePerferenceHelper
															.cleanLoginState();
													LoadingDialog
															.hideLoadingDialog();
													Tools.toastShow("登录失败，请重新登录");
												}
											});
								} else {
									// 没绑定,去起密码登录界面
									LoadingDialog.hideLoadingDialog(); 
									String imgStr = mWeiXinUserInfo
											.getHeadimgurl();
									String nameStr = mWeiXinUserInfo
											.getNickname();
									Intent i = new Intent();
									i.setClass(LoginActivity.this,
											WeixinLoginActivity.class);
									i.putExtra("imgStr", imgStr);
									try {
										nameStr = new String(
												mWeiXinUserInfo.getNickname()
														.toString().getBytes(),
												"UTF-8");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									i.putExtra("nameStr", nameStr);
									i.putExtra("openId", openid);
									i.putExtra("unionId", mWeiXinUserInfo.getUnionid());
									// Started for a result so that when WeixinLoginActivity
									// returns RESULT_OK, onActivityResult also finishes this
									// screen with the login result.
									startActivityForResult(i, REQUEST_CODE_FOR_CLOSE);

								}
							} else {
								// The server rejected the query, and its message is shown as
								// received.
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
		});
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Always reports RESULT_OK with an empty intent, so the result code alone does not tell a
	 * cancel from a login; only the login paths add AUTOMATIC_LOGIN.
	 */
	private void goBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code or request code is ignored, which leaves this screen open so the
		// user can try again.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_CLOSE) {
				Intent intent = new Intent();
				intent.putExtra(AUTOMATIC_LOGIN, false);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
