/*
 * Cart screen: a web view renders the cart page, while native delete and checkout buttons and a
 * bottom bar showing the total drive it through JavaScript. totalPrice, changePrice and setCartId
 * are public entry points that post their UI work to the handler created in onResume, so they can
 * be called from any thread. setCartId either removes the selected items on the server and reloads
 * the page, or opens the order confirmation screen. Views, listeners and the page load are redone
 * on every onResume.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.BelowBanner;
import com.mileza.myInterface.IBelowBannerContainer;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.CartInterface;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GouwucheActivity extends BaseFragmentActivity implements
		IBelowBannerContainer
{
	private WebPage buy_webview;

	private TextView buy_tv;

	private TextView tv_gwc_money;

	private Button btn_gouwuche_account;

	private Button btn_gouwuche_delete;

	private RelativeLayout opbar;

	private Handler handler;

	@Override
	public int getBelowBannerIndex()
	{
		// Reports 2 as this screen's position to the bottom banner.
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche);
		// Launching with below_banner_index 3 plays the banner icon rotation once, at creation.
		if (getIntent().getIntExtra("below_banner_index", 0) == 3)
		{
			rotateIcon();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// handler is created here, so totalPrice, changePrice and setCartId must not be called
		// before the first onResume.
		handler = new Handler();
		// initView runs on every resume, so the cart page is reloaded without cache each time the
		// screen comes back to the front.
		initView();
		((BelowBanner) getSupportFragmentManager().findFragmentById(
				R.id.fg_banner)).getCartGoodsCount(SharePerferenceHelper
				.getCartGoodsCount());
		((BelowBanner) getSupportFragmentManager().findFragmentById(
				R.id.fg_banner)).getCartNum();
	}

	private void initView()
	{
		buy_webview = (WebPage) findViewById(R.id.buy_webview);
		buy_tv = (TextView) findViewById(R.id.buy_tv);
		tv_gwc_money = (TextView) findViewById(R.id.tv_gwc_money);
		opbar = (RelativeLayout) findViewById(R.id.rl_gouwuche_opbar);
		buy_webview.getSettings().setJavaScriptEnabled(true);
		buy_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		btn_gouwuche_account = (Button) findViewById(R.id.btn_gouwuche_account);
		String cartUrl = GoodDetailActivity.getCartUrl();
		buy_tv.setText("购物车");
		buy_webview.getSettings().setJavaScriptEnabled(true);
		buy_webview.addJavascriptInterface(new CartInterface(this),
				"cartInterface");
		buy_webview.addJavascriptInterface(new WebInterface(this, buy_webview),
				"mallInterface");
		Log.i("carurl", "cart");
		buy_webview.load(cartUrl);

		btn_gouwuche_delete = (Button) findViewById(R.id.btn_gouwuche_delete);
		btn_gouwuche_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The second argument 0 requests the selected ids for deletion and 1 for checkout;
				// setCartId treats type 0 as delete and type 1 as checkout.
				buy_webview.loadUrl("javascript:getCartId('android',0)");
			}
		});
		btn_gouwuche_account.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buy_webview.loadUrl("javascript:getCartId('android',1)");
			}
		});
		// When Tools.getScreenWidth returns less than 500, both buttons get a fixed width of 120.
		if (Tools.getScreenWidth() < 500)
		{
			btn_gouwuche_account.setWidth(120);
			btn_gouwuche_delete.setWidth(120);
		}
	}

	// 改变结算按钮显示文字
	public void totalPrice(int ordercount, final String paytitle)
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				btn_gouwuche_account.setText(paytitle);
			}
		});
	}

	// 改变底部栏显示总金额数
	public void changePrice(final float price)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.e("changePrice ", price + "");
				// A negative price hides the whole operation bar; 0 or more shows it with the
				// amount, e.g. 12.5 is displayed as "12.5".
				if (price >= 0)
				{
					opbar.setVisibility(View.VISIBLE);
				} else
				{
					opbar.setVisibility(View.GONE);
				}
				tv_gwc_money.setText(price + "");
			}
		});
	}

	// 删除或结算选中的购物车商品
	public void setCartId(final String cartId, final int type)
	{

		// The thread only posts to the handler, so all the work, including starting the request,
		// runs on the handler's thread.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{

						Log.e("setCartId  setCartId  ", "" + cartId);
						Log.e("setCartId  setCartId  ", "QQ: " + type);

						// Null or blank ids stop here with a toast, and no request is sent.
						if (cartId == null || cartId.trim().length() == 0)
						{
							Tools.toastShow("没有选择的商品");
							return;
						}

						if (type == 0)
						{

							String ids = "";
							try
							{
								// The id list is URL-encoded in UTF-8 so it travels as one path
								// segment.
								ids = URLEncoder.encode(cartId, "utf-8");
							} catch (UnsupportedEncodingException e2)
							{
								e2.printStackTrace();
							}

							String token = SharePerferenceHelper.getToken();
							String removeCartUrl;
							// Without a token, the literal "null" takes its place in the path; the
							// app id is included in both cases.
							if (TextUtils.isEmpty(token))
							{
								removeCartUrl = WebUtil
										.toUrl("http://apprestful.mall.example:8080/removefrommycart/android/")
										+ "null"
										+ "/"
										+ SharePerferenceHelper.getAppId()
										+ "/" + ids;

							} else
							{
								removeCartUrl = WebUtil
										.toUrl("http://apprestful.mall.example:8080/removefrommycart/android/")
										+ token
										+ "/"
										+ SharePerferenceHelper.getAppId()
										+ "/" + ids;

							}

							WebUtil.sendRequest(removeCartUrl,
									new IWebCallback()
									{
										@Override
										public void webCallback(String jsonString)
										{
											handler.post(new Runnable()
											{
												public void run()
												{
													// After any reply, whatever its content, the page is
													// reloaded and the banner's cart number is
													// refreshed.
													buy_webview.reload();
													((BelowBanner) getSupportFragmentManager()
															.findFragmentById(
																	R.id.fg_banner))
															.getCartNum();
												};
											});
										}
									});
						} else if (type == 1)
						{

							String token = SharePerferenceHelper.getToken();
							// Checkout needs a login; with a token, the selected ids are turned
							// into an order URL for ConfirmPayActivity.
							if (TextUtils.isEmpty(token))
							{
								Intent intent = new Intent(
										GouwucheActivity.this,
										LoginActivity.class);
								startActivity(intent);

							} else
							{
								Intent intent = new Intent(
										GouwucheActivity.this,
										ConfirmPayActivity.class);
								intent.putExtra("url",GoodDetailActivity.getOrderUrl(cartId));
								startActivity(intent);
							}
						}

					}
				});
			}
		};

		thread.start();
	}

	/**
	 * 捕获手机返回按键
	 */
	@Override
	public void onBackPressed()
	{
		// Back opens MainActivity instead of finishing this activity.
		Intent intent = new Intent(GouwucheActivity.this, MainActivity.class);
		startActivity(intent);
	}

	/*
	 * 旋转播放,氛围特效
	 */
	private void rotateIcon()
	{
		BelowBanner fragment = (BelowBanner) getSupportFragmentManager()
				.findFragmentById(R.id.fg_banner);
		fragment.rotateIcon(180, 90, 0, R.drawable.xunxian_icon_2, 0);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(handler.getLooper().getThread());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(handler.getLooper().getThread());
	}

}
