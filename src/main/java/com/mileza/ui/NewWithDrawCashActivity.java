/*
 * Runs the screen for withdrawing an available balance to a bank card. On create it reads the
 * balance and whether a withdraw password exists from the launching intent, builds the views, then
 * fetches card info from the server; that reply sets cardid, hasDefault, the amount limits and the
 * safe-card prompt. Each edit of the amount re-validates it against those limits and the balance.
 * Submit needs a valid amount and a card id, then either asks for the password in a dialog and
 * posts the withdrawal, or first opens password setup. Returns from the card pages refresh card
 * info, and back hands isincomepwd to the caller.
 */
package com.mileza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.DefaultCardModule;
import com.mileza.module.HongBaoMessageModule;
import com.mileza.module.WithDrawCashModule;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewWithDrawCashActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell returns apart; the safe-card page also uses
	 * the add-card code, so both refresh card info and may trigger the red-packet request.
	 */
	private final int REQUEST_CODE_FOR_ADDBANKCARD = 33;
	private final int REQUEST_CODE_FOR_CHOOSEBANKCARD = 34;
	private final int REQUEST_CODE_FOR_SETUP = 35;

	private EditText withdrawcashMoney;
	private LinearLayout withdrawcashAddBankBtn;
	private LinearLayout newwithdrawcashAddSafeCardBtn;
	private NewTitleBar titleBar;

	private ImageView withdrawcashAddBankIcon;
	private TextView withdrawcashAddBankText;
	private TextView withdrawcashAddBankInfo;
	private TextView withdrawcashMsgText;
	private TextView newwithdrawcashsafeMsgText;
	private TextView bankType;
	private Button withdrawcashSubmitBtn;
	private BitmapUtils bitmapUtils;

	/**
	 * Parsed with Double.parseDouble on every validation, and its length also sets where the
	 * hint's colour span ends.
	 */
	private String currentmoney = "0";

	/**
	 * hasDefault picks the add-card or the choose-card page; a non-empty cardid is needed before
	 * submit does anything.
	 */
	private boolean hasDefault = false;
	private String cardid = "";

	/**
	 * Fallback limits until dealWithJson replaces them with the server's values.
	 */
	private String minamount = "100";
	private String maxamount = "500000";

	/**
	 * Decides whether submit opens the password dialog or the password setup page; becomes true
	 * after setup returns OK.
	 */
	private boolean isIncomepwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_withdraw_cash_page);

		// Must be read before initView, which builds the hint from it.
		currentmoney = getIntent().getStringExtra("currentmoney");
		bitmapUtils = new BitmapUtils(this);
		isIncomepwd = getIntent().getBooleanExtra("isIncomepwd", false);
		initView();
		// Runs after initView because its callback writes into the views found there.
		getDefaultBankCard();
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
		titleBar = (NewTitleBar) findViewById(R.id.newwithdrawCashTitleId);
		// The second argument is a visibility: 0 is View.VISIBLE and 8 is View.GONE.
		titleBar.setCenterText("提现", 0);
		titleBar.setLeftText("", 8);
		titleBar.setRightText("", 8);
		titleBar.setRightImage(R.drawable.ic_launcher, 8);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, 8);
		titleBar.setLeftImage(R.drawable.btn_back, 0);

		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		withdrawcashMoney = (EditText) findViewById(R.id.newwithdrawcashMoneyText);
		withdrawcashAddBankBtn = (LinearLayout) findViewById(R.id.newwithdrawcashAddBankBtn);
		withdrawcashAddBankBtn.setOnClickListener(this);
		newwithdrawcashAddSafeCardBtn = (LinearLayout) findViewById(R.id.newwithdrawcashAddSafeCardBtn);
		newwithdrawcashAddSafeCardBtn.setOnClickListener(this);
		withdrawcashAddBankIcon = (ImageView) findViewById(R.id.newwithdrawcashAddBankIcon);
		withdrawcashAddBankText = (TextView) findViewById(R.id.newwithdrawcashAddBankText);
		withdrawcashAddBankInfo = (TextView) findViewById(R.id.newwithdrawcashAddBankInfo);
		withdrawcashMsgText = (TextView) findViewById(R.id.newwithdrawcashMsgText);
		newwithdrawcashsafeMsgText = (TextView) findViewById(R.id.newwithdrawcashsafeMsgText);
		withdrawcashSubmitBtn = (Button) findViewById(R.id.newwithdrawcashSubmitBtn);
		withdrawcashSubmitBtn.setOnClickListener(this);

		bankType = (TextView) findViewById(R.id.newwithdrawcashbanktype);

		// The prefix is five characters, so the span starts at 5; with a balance of "250.5" it
		// covers indexes 5 to 10, exactly the number.
		String hintText = "当前可提现" + currentmoney + "元";
		withdrawcashMoney.setHint(Tools.setStringColor(hintText, 5,
				5 + currentmoney.length()));
		withdrawcashMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-checks the amount, updating the message and the button background.
				if (s != null) {
					String content = s.toString();
					moneyIsRight(content);
					ligntNextBtn();
				}
			}
		});
	}

	/**
	 * Returns true only when the text has at most two decimals, is at least the minimum, and is at
	 * most both the balance and the maximum; otherwise it shows the matching message. Empty text
	 * or a lone "." hides the message and returns false. The balance is checked before the
	 * maximum, so an amount above both shows the balance message.
	 */
	private boolean moneyIsRight(String content) {
		boolean isTrue = false;
		Double currentmoneyInt = Double.parseDouble(currentmoney);
		double minprice = Double.parseDouble(minamount);
		double maxprice = Double.parseDouble(maxamount);

		if (!content.equals("") && !content.equals(".")) {
			Double money = Double.parseDouble(content);
			// The decimal count is length minus one minus the dot's index: "12.345" gives 6 - 1 -
			// 2 = 3, which is over two.
			if (content.contains(".") && content.length() - 1 - content.indexOf(".") > 2) {
				withdrawcashMsgText.setText("您提现的金额小数点不能超过2位");
				withdrawcashMsgText.setVisibility(View.VISIBLE);
			} else {
				if (money < minprice) {
					withdrawcashMsgText.setText("您提现的金额不能小于" + minamount
							+ "元");
					withdrawcashMsgText.setVisibility(View.VISIBLE);
				} else if (money > currentmoneyInt) {
					withdrawcashMsgText.setText("您的最大提现金额为"
							+ currentmoneyInt + "元");
					withdrawcashMsgText.setVisibility(View.VISIBLE);
				} else if (money > maxprice) {
					withdrawcashMsgText.setText("提现的金额不能大于于" + maxamount);
					withdrawcashMsgText.setVisibility(View.VISIBLE);
				} else {
					withdrawcashMsgText.setVisibility(View.INVISIBLE);
					isTrue = true;
				}
			}

		} else {
			withdrawcashMsgText.setVisibility(View.INVISIBLE);
		}
		return isTrue;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shares the add-card request code so its result takes the same refresh path.
		case R.id.newwithdrawcashAddSafeCardBtn:
			Intent targe = new Intent();
			targe.setClass(this, AddSafeCardActivity.class);
			startActivityForResult(targe, REQUEST_CODE_FOR_ADDBANKCARD);
			break;
		case R.id.newwithdrawcashAddBankBtn: {
			Intent i = new Intent();
			if (!hasDefault) {
				i.setClass(this, AddBankCardActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_ADDBANKCARD);
			} else {
				i.setClass(this, ChooseBankcardPageActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_CHOOSEBANKCARD);
			}
		}
			break;
		case R.id.newwithdrawcashSubmitBtn:
			// Validation runs again here; with no card id the click does nothing further.
			if (moneyIsRight(withdrawcashMoney.getText().toString())) {
				if (!TextUtils.isEmpty(cardid)) {
					if (isIncomepwd) {
						showInputPasswordDialog();
					} else {
						// The setup page gets the amount and card id; an OK result from it sets
						// isIncomepwd.
						Intent intent = new Intent(this,
								SetUpWithDrawPasswordActivity.class);
						intent.putExtra("withdrawcashMoney", withdrawcashMoney
								.getText().toString().trim());
						intent.putExtra("cardid", cardid);
						startActivityForResult(intent, REQUEST_CODE_FOR_SETUP);
					}
				}
			} else {
				Tools.toastShow("请填入合适的金额");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_ADDBANKCARD) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// A true isreward extra starts the red-packet request; card info is
						// refreshed either way.
						boolean isreward = bundle.getBoolean("isreward", false);
						if (isreward) {
							requestForHongBao();
						}
					}
				}
				getDefaultBankCard();
			} else if (requestCode == REQUEST_CODE_FOR_CHOOSEBANKCARD) {
				getDefaultBankCard();
			} else if (requestCode == REQUEST_CODE_FOR_SETUP) {
				isIncomepwd = true;
				ligntNextBtn();
			}
		}
	}

	/**
	 * Sends the token and type to securitycardresultinfo, parses the reply into a
	 * HongBaoMessageModule and shows it in a dialog that cannot be cancelled; the error callback
	 * does nothing.
	 */
	private void requestForHongBao() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "0");
		String url = WebUtil.toUrl("securitycardresultinfo",
				WebUtil.YUN_MODULE, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				HongBaoMessageModule module = FastjsonTools.toJsonObj(
						jsonString, HongBaoMessageModule.class);
				CatchRedBagDialog redBagDialog = new CatchRedBagDialog(
						NewWithDrawCashActivity.this);
				redBagDialog.setDialogMessage(module);
				redBagDialog.setCancelable(false);
				redBagDialog.show();
			}
		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {

			}
		});
	}

	/**
	 * Shows the loading dialog and requests withdrawcashinfo with the token; both callbacks hide
	 * the dialog, and only success passes the reply to dealWithJson.
	 */
	private void getDefaultBankCard() {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("withdrawcashinfo", WebUtil.YUN_MODULE,
				params);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				dealWithJson(jsonString);
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	/**
	 * The default card arrives as a nested JSON string and is parsed on its own. If that parse
	 * throws, the card area falls back to the add-card look.
	 */
	private void dealWithJson(String jsonString) {
		WithDrawCashModule withDrawCashModule = FastjsonTools.toJsonObj(
				jsonString, WithDrawCashModule.class);
		String defaultCart = withDrawCashModule.getDefaultcard();
		if (!TextUtils.isEmpty(defaultCart)) {
			try {
				DefaultCardModule defaultCardModule = FastjsonTools.toJsonObj(
						defaultCart, DefaultCardModule.class);
				if (defaultCardModule != null) {
					cardid = defaultCardModule.getCardid();
					withdrawcashAddBankInfo.setText(defaultCardModule
							.getCardinfo());
					withdrawcashAddBankInfo.setVisibility(View.VISIBLE);
					withdrawcashAddBankText
							.setText(defaultCardModule.getCardname());
					bitmapUtils.display(withdrawcashAddBankIcon,
							defaultCardModule.getCardicon());

					hasDefault = true;

					// Only card type "1" shows the type label.
					if (defaultCardModule.getCardtype().equals("1")) {
						bankType.setText(defaultCardModule.getCardtypename());
						bankType.setVisibility(View.VISIBLE);
					} else {
						bankType.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				setDefault();
			}
			// A card id may have just been set, so the button state is recomputed.
			ligntNextBtn();

		} else {
			setDefault();
		}
		// The server decides whether the safe-card button and its message appear.
		if (withDrawCashModule.isIsshowsafecard()) {
			newwithdrawcashAddSafeCardBtn.setVisibility(View.VISIBLE);
			newwithdrawcashsafeMsgText.setText(withDrawCashModule.getText());
			newwithdrawcashsafeMsgText.setVisibility(View.VISIBLE);
		} else {
			newwithdrawcashAddSafeCardBtn.setVisibility(View.GONE);
			newwithdrawcashsafeMsgText.setVisibility(View.GONE);
		}
		// These server values replace the fallback limits for every later validation.
		minamount = withDrawCashModule.getMinamount();
		maxamount = withDrawCashModule.getMaxamount();

	}

	/**
	 * Resets the card area to its add-card state; hasDefault false sends the next tap to
	 * AddBankCardActivity. cardid is left as it was.
	 */
	private void setDefault() {
		withdrawcashAddBankInfo.setVisibility(View.GONE);
		withdrawcashAddBankText.setText("添加银行卡");
		withdrawcashAddBankIcon.setImageResource(R.drawable.tianjiayinhangka_icon);
		bankType.setVisibility(View.GONE);
		hasDefault = false;
	}

	/**
	 * Sizes the dialog from the screen width: at 1080 px wide, w = 864 and h = (int) 604.8 = 604.
	 */
	private void showInputPasswordDialog() {
		// The amount is captured now, so the dialog and the request use the value shown when it
		// opened.
		final String money = withdrawcashMoney.getText().toString().trim();

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		// 获取屏幕的宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int w = (int) (width * 0.8);
		int h = (int) (w * 0.7);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 固定窗口大小，窗口大小随着屏幕的大小而定
		params.width = w;
		params.height = h;
		dialog.getWindow().setAttributes(params);
		// Replaces the default dialog window background with an empty drawable.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setContentView(R.layout.dialog_input);

		TextView tv_money = (TextView) dialog.findViewById(R.id.dialog_tv_money);
		final EditText et = (EditText) dialog.findViewById(R.id.dialog_et);
		Button btn_left = (Button) dialog.findViewById(R.id.dialog_btn_left);
		Button btn_right = (Button) dialog.findViewById(R.id.dialog_btn_right);
		tv_money.setText("￥" + money);

		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String psd = et.getText().toString();
				// Empty input keeps the dialog open and shows a toast instead.
				if (!TextUtils.isEmpty(psd)) {
					dialog.dismiss();
					applywithdraw(psd, cardid, money);
				} else {
					Tools.toastShow("请输入密码");
				}
			}
		});
		dialog.show();
	}

	/**
	 * Posts the token, amount, password and card id to applywithdraw. On success it opens the
	 * detail page with the returned fields; on failure it toasts the server's message. Every path
	 * hides the loading dialog.
	 */
	private void applywithdraw(String incomepwd, String cardid,
			String sumofmoney) {
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("applywithdraw", WebUtil.MYINCOME_MODULE,
				null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("sumofmoney", sumofmoney);
		params.put("incomepwd", incomepwd);
		params.put("cardid", cardid);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if (success) {
						// getString throws JSONException when a key is absent, which lands in the
						// catch below and skips the detail page.
						String account = obj.getString("account");
						String tradingamout = obj.getString("tradingamount");
						String time = obj.getString("time");
						String trademo = obj.getString("tradeno");
						String arrivalamount = obj.getString("arrivalamount");
						String counterfee = obj.getString("counterfee");
						obj.getString("bankname");

						Intent i = new Intent();
						i.putExtra(DrawcashDetailActivity.Account_Key, account);
						i.putExtra(DrawcashDetailActivity.Amount_Key,
								tradingamout);
						i.putExtra(DrawcashDetailActivity.Apply_Time_Key, time);
						i.putExtra(DrawcashDetailActivity.Deal_Code_Key, trademo);
						i.putExtra(DrawcashDetailActivity.Recive_Amount_Key,
								arrivalamount);
						i.putExtra(DrawcashDetailActivity.Fee_Key, counterfee);
						i.setClass(NewWithDrawCashActivity.this,
								DrawcashDetailActivity.class);
						startActivity(i);
					} else {
						Tools.toastShow(obj.getString("message"));
					}
					LoadingDialog.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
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
	 * Only ever switches to the highlighted background and never reverts it; the button stays
	 * clickable either way, since onClick validates again.
	 */
	private void ligntNextBtn() {
		if (moneyIsRight(withdrawcashMoney.getText().toString())
				&& !TextUtils.isEmpty(cardid)) {
			withdrawcashSubmitBtn.setBackgroundResource(R.drawable.btn_login_border);
		}
	}

	/**
	 * Always returns RESULT_OK with isincomepwd, so the caller learns whether a password now
	 * exists.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isincomepwd", isIncomepwd);
		setResult(RESULT_OK, intent);
		finish();
	}

}
