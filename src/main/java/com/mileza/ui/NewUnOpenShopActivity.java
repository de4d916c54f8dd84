/*
 * An Android screen where a user without a shop opens one with an invitation code. On creation it
 * first asks the server whether a phone number is bound. If the server answers with success false,
 * a dialog that cannot be closed by touching outside it sends the user to BindPhoneActivity. The
 * open button sends the trimmed code to the openshop endpoint, and a successful reply stores the
 * shop id and opened flag before moving on to NewOpenShopActivity. Leaving by the back key,
 * whether from the screen or from the dialog, always goes to MainActivity.
 */
package com.mileza.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyEditText;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.ShopInfo;
import com.mileza.myInterface.IBelowBannerContainer;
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
 * 开通卖家界面
 */
public class NewUnOpenShopActivity extends BaseFragmentActivity implements IBelowBannerContainer {

	/**
	 * Request code that links startActivityForResult in the bind dialog to the check in
	 * onActivityResult.
	 */
	private static int REQUEST_CODE_1 = 1;
	private NewTitleBar titleBar;
	private Button btn_open;
	private MyEditText myEditText;
	/**
	 * Filled from the checkbindphone reply only when that reply reports success false, then passed
	 * on to BindPhoneActivity as an extra.
	 */
	private boolean passwordable;

	@Override
	public int getBelowBannerIndex() {
		return 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_unopen_shop);
		// Defaults to 0 when the extra is missing, and only the value 3 rotates the banner icon.
		// This must run after setContentView, because rotateIcon looks the banner fragment up by
		// id.
		int index = getIntent().getIntExtra("below_banner_index", 0);
		if (index == 3) {
			rotateIcon();
		}
		initView();

		// Runs on every creation of the activity, so a recreated screen checks the phone binding
		// again.
		requestJudgeBindPhone();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		BelowBanner fragment = (BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner);
		// Refreshes the banner's cart count from stored preferences on every resume, so changes
		// made on other screens show up here.
		fragment.getCartGoodsCount(SharePerferenceHelper.getCartGoodsCount());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 请求数据判断是否绑定过手机号
	 */
	private void requestJudgeBindPhone() {
		LoadingDialog.showLoadingDialog(NewUnOpenShopActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("checkbindphone", WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean success = jsonObject.getBoolean("success");
					// A reply with success true leaves the screen as it is. A reply missing either
					// key throws JSONException, which is only printed, so no dialog appears.
					if (!success) {
						passwordable = jsonObject.getBoolean("passwordable");
						showBindPhoneDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			// A failed request only removes the loading dialog, and the phone check is not
			// retried.
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});

	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.new_unopen_shop_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.GONE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("开通买手店", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.iconfont_bangzhu, View.VISIBLE);
		titleBar.bindRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewUnOpenShopActivity.this, StaticWebpageActivity.class);
				intent.putExtra("url", "http://wapapp.shop.example/wap/tmpl/help/shop_help.html");
				startActivity(intent);
			}
		});
		myEditText = (MyEditText) findViewById(R.id.new_unopen_shop_mtv);
		btn_open = (Button) findViewById(R.id.new_unopen_shop_btn_open);
		btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming turns a code made only of spaces into an empty string, so it gets the
				// toast instead of a request.
				String key = myEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(key)) {
					requestOpenShopData(key);
				} else {
					Tools.toastShow("请输入邀请码！");
				}
			}
		});
	}

	/**
	 * 请求服务器，认证邀请码
	 * 
	 * @param key
	 *            邀请码
	 */
	private void requestOpenShopData(String key) {
		// The button stays unclickable while the openshop request is pending, so repeated taps do
		// not send duplicate requests. It is re-enabled in failtrueCallback or when
		// successCallback receives any answer.
		btn_open.setClickable(false);
		LoadingDialog.showLoadingDialog(NewUnOpenShopActivity.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("key", key);
		String url = WebUtil.toUrl("openshop", WebUtil.SHELVE_MANAGE_MODULE, map);
		WebUtil.sendRequest(url, null, successCallback, failtrueCallback);
	}

	IWebCallback successCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			// An empty body or a reply that isWebUtil does not count as successful lands in the
			// else branch, which only undoes the pending state.
			if (!TextUtils.isEmpty(jsonString) && WebUtil.isSuccessCallback(jsonString)) {
				ShopInfo mShopInfo = FastjsonTools.toJsonObj(jsonString, ShopInfo.class);
				long shopid = Long.valueOf(mShopInfo.getShopid());
				// The shop id and opened flag are saved before the next screen starts, so
				// NewOpenShopActivity can read them from preferences.
				SharePerferenceHelper.saveShopId(shopid);
				SharePerferenceHelper.saveOpened(true);
				WebUtil.requestForAttentionAndPurchases(NewUnOpenShopActivity.this, SharePerferenceHelper.getToken(),
						null, null);
				btn_open.setClickable(true);
				LoadingDialog.hideLoadingDialog();
				Intent intent = new Intent(NewUnOpenShopActivity.this, NewOpenShopActivity.class);
				intent.putExtra("showwelcome", true);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so back from the new shop
				// screen does not return here.
				finish();
			} else {
				btn_open.setClickable(true);
				LoadingDialog.hideLoadingDialog();
			}
		}
	};

	IWebCallback failtrueCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			btn_open.setClickable(true);
			LoadingDialog.hideLoadingDialog();
		}
	};

	/**
	 * 显示未绑定手机号的对话框
	 */
	private void showBindPhoneDialog() {
		// 1.创建一个Dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes the dialog and leaves for MainActivity. Returning false lets the
		// dialog handle the key as well.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					goBack();
				}
				return false;
			}
		});
		// The window attributes below are set after show().
		dialog.show();
		// 2.获取屏幕宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int w = (int) (width * 0.8);
		// Example: a 1080-pixel-wide screen gives w = 864 and h = 432.
		int h = (int) (w * 0.5);
		// 3.Dialog宽为屏幕宽的80%，高为其宽的一半
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = w;
		params.height = h;
		dialog.getWindow().setAttributes(params);
		// A BitmapDrawable with no bitmap draws nothing, which replaces the dialog's default
		// framed background.
		window.setBackgroundDrawable(new BitmapDrawable());

		window.setContentView(R.layout.view_welcome_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.view_welcome_tv_title);
		TextView tv_text = (TextView) dialog.findViewById(R.id.view_welcome_tv_text);
		Button btn_ok = (Button) dialog.findViewById(R.id.view_welcome_btn_ok);
		btn_ok.setText("立即绑定");
		tv_title.setText("欢迎体验好物买手店！");
		tv_text.setText("为了更方便的为您服务，请您先绑定手机");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent_phone = new Intent(NewUnOpenShopActivity.this, BindPhoneActivity.class);
				intent_phone.putExtra("passwordable", passwordable);
				intent_phone.putExtra("fixPhone", false);
				startActivityForResult(intent_phone, REQUEST_CODE_1);
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When binding returns RESULT_OK but without a bindphone value, the dialog opens again.
		// Any other result code leaves the screen without the dialog.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_1) {
			String bindMobile = data.getStringExtra("bindphone");
			if (TextUtils.isEmpty(bindMobile)) {
				showBindPhoneDialog();
			}
		}
	}

	@Override
	public void onBackPressed() {
        // Back does not return to the previous screen; goBack starts MainActivity and finishes
        // this one.
        goBack();
	}

	private void goBack() {
		Intent intent = new Intent(NewUnOpenShopActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * 图标旋转的方法
	 */
	private void rotateIcon() {
		BelowBanner fragment = (BelowBanner) getSupportFragmentManager().findFragmentById(R.id.fg_banner);
		fragment.rotateIcon(180, 90, 0, R.drawable.xunxian_icon_2, 0);
	}
}
