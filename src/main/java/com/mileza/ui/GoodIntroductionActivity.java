/*
 * Shows one goods introduction page in a web view and lets the user favorite the goods, add it to
 * the cart through page JavaScript, open the cart, or add it to their own shop. onCreate reads the
 * goods id, shop id, page URL and the starting favorite and purchase flags from the launching
 * intent. It then builds the views, registers a cart-refresh receiver and only then binds click
 * listeners, because the listeners use the views that initView assigns. The isFav and isPurchase
 * fields are shared by server callbacks and click handlers, and goBack hands them back to the
 * caller as the activity result.
 */
package com.mileza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.BadgeView;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.BaseWebPage;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 展示商品介绍,和商品交互操作
 */
public class GoodIntroductionActivity extends BaseActivity
{

	/**
	 * Hosts the introduction page; the add-to-cart button calls its addCart JavaScript function
	 * with the goods id and a quantity of "1".
	 */
	private WebPage webPage;

	private NewTitleBar newTitleBar;

	private ImageButton ib_go_like;

	private ImageButton ib_go_buy;

	private Button join_buy;

	private Button stock;

	/**
	 * Cart count badge drawn on the cart button; refreshed from the stored cart count at startup,
	 * after a successful add that returns a dialog, and on each refresh broadcast.
	 */
	private BadgeView badgeView;

	private MyRefreshCarBroadcastReceiver myRefreshCarBroadcastReceiver;

	private RelativeLayout rl_foot_banner;

	private String goodsId;

	/**
	 * Any value other than "0" hides and disables the favorite button in initView, so the favorite
	 * status is only requested when this is "0".
	 */
	private String shopId;

	private String url;

	/**
	 * Current favorite state; starts from the intent, may be overwritten by the server check, and
	 * is toggled only by successful add or cancel replies. The favorite click reads it to choose
	 * between adding and removing.
	 */
	private boolean isFav;

	/**
	 * Whether the goods is already in the user's shop; once true, the stock button is greyed out
	 * and labelled as added.
	 */
	private boolean isPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_introduction);
		// 读取启动参数
		Intent intent = getIntent();
		goodsId = intent.getStringExtra("goods_id");
		shopId = intent.getStringExtra("shop_id");
		url = intent.getStringExtra("url");
		// 商品的收藏情况
		isFav = intent.getBooleanExtra("isfav", false);
		// Both flags default to false when the caller does not pass them.
		isPurchase = intent.getBooleanExtra("ispurchase", false);
		// initView View初始化
		initView();
		// 注册购物车刷新广播
		registerRefreshCarReceiver();
		// bind绑定监听事件
		bindClickListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it stops receiving broadcasts for a
		// destroyed activity.
		unRegisterRefreshCarReceiver();
	}

	// initView View初始化
	private void initView()
	{
		// 获取newTitleBar,设置返回箭头,
		newTitleBar = (NewTitleBar) findViewById(R.id.goods_introduction_titlebar);
		newTitleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		newTitleBar.setLeftText("", View.GONE);
		newTitleBar.setCenterText("", View.VISIBLE);
		newTitleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15,
				View.GONE);
		//设置右上角完成按钮,隐藏
		newTitleBar.setRightText("完成", View.GONE);
		newTitleBar.setRightImage(R.drawable.yulan_icon_2, View.GONE);
		// 绑定返回按钮监听
		newTitleBar.bindLeftOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
		//完成,返回按钮,
		newTitleBar.bindRightOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		// 业务处理区
		// 获取商品介绍JS回调接口
		webPage = (WebPage) this.findViewById(R.id.webview_goods_introduction);
		webPage.getSettings().setLoadWithOverviewMode(true);// 图片自适应充满webview
		// Exposes WebInterface to the page's JavaScript under the name mallInterface.
		webPage.addJavascriptInterface(new WebInterface(this, webPage),
				"mallInterface");
		webPage.setOnReceivedTitleListener(new BaseWebPage.OnReceivedTitleListener()
		{

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				// 设置titlebar
				newTitleBar.setCenterText(title, View.VISIBLE);
			}
		});
		// 加载商品介绍页面
		webPage.load(url);
		// 整个购物车栏
		rl_foot_banner = (RelativeLayout) findViewById(R.id.rl_foot_banner);
		// 购物车按钮
		ib_go_buy = (ImageButton) findViewById(R.id.ib_go_buy);
		// 购物车标记
		badgeView = new BadgeView(this, ib_go_buy);
		// badgeView位置
		int dipx = Tools.dip2px(this, 13);
		badgeView.setBadgeViewLayout(dipx, dipx, 53, 0, Tools.dip2px(this, 6),
				Tools.dip2px(this, 6), 0);
		// 店铺快对象ID和url 判断了当前加载的页面是店内还是独立商品,一会儿用这个来判断商品是否能加收藏
		ib_go_like = (ImageButton) findViewById(R.id.ib_go_like);
		// The favorite button stays unclickable until the favorite-status request succeeds; the
		// failure callback keeps it that way.
		ib_go_like.setClickable(false);

		join_buy = (Button) findViewById(R.id.join_buy);
		stock = (Button) findViewById(R.id.stock);
		// 修改收藏按钮和添加按钮状态
		updateFavoriteBtn(isFav);
		updatePurchaseBtn(isPurchase);
		// 获取购物车商品数,如果有,就显示
		int count = SharePerferenceHelper.getCartGoodsCount();
		// A count of 0 leaves the badge hidden.
		if (count != 0)
		{
			badgeView.setText(count + "");
			badgeView.show(false);
		}

		// 店铺ID不为0时
		if (!shopId.equals("0"))
		{
			// 不能进行收藏操作
			ib_go_like.setClickable(false);
			ib_go_like.setVisibility(View.INVISIBLE);
		} else
		{
			// 判断商品的收藏情况,
			if (!TextUtils.isEmpty(SharePerferenceHelper.getToken()))
			{
				// The status URL is the base + token + "/" + goodsId. It is only requested for a
				// logged-in user, so an anonymous user keeps the intent's isFav and a
				// non-clickable button.
				String geturl = WebUtil
						.toUrl("http://apprestful.mall.example:8080/isgoodsfaved/android/")
						+ SharePerferenceHelper.getToken()
						+ "/"
						+ goodsId;

				WebUtil.sendRequest(geturl, null, new IWebCallback()
				{
					@Override
					public void webCallback(String jsonString)
					{
						// Clickability is restored before parsing, so even a malformed reply
						// leaves the button usable with the previous isFav.
						ib_go_like.setClickable(true);
						try
						{
							JSONObject jb = new JSONObject(jsonString);
							// Expects a boolean faved field; a missing field throws, and the
							// exception is only logged.
							isFav = jb.getBoolean("faved");
							updateFavoriteBtn(isFav);

						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new IWebCallback()
				{
					@Override
					public void webCallback(String jsonString)
					{
						ib_go_like.setClickable(false);
					}
				});
			}
		}
		// The stock button is shown only when Tools.isShopOpend returns true for the current
		// token. Tools.judgeGoodids for this goods id then decides whether it starts out marked as
		// added.
		boolean shopOpend = Tools.isShopOpend(SharePerferenceHelper.getToken());
		if (shopOpend)
		{
			boolean judgeGoodids = Tools.judgeGoodids(goodsId);
			if (judgeGoodids)
			{
				isPurchase = true;
				updatePurchaseBtn(isPurchase);
			} else
			{
				isPurchase = false;
			}
			stock.setVisibility(View.VISIBLE);
		} else
		{
			stock.setVisibility(View.GONE);
		}
	};

	// bind绑定监听事件
	private void bindClickListener()
	{
		// 收藏
		ib_go_like.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 如果没有登录,跳转登陆看页面,
				if (TextUtils.isEmpty(SharePerferenceHelper.getToken()))
				{
					Intent likeIntent = new Intent(GoodIntroductionActivity.this,
							LoginActivity.class);
					startActivity(likeIntent);
				}
				// 登陆了,
				else
				{
					// isFav picks the opposite action, so the button works as a toggle; the field
					// itself only changes once the server reports success.
					if (isFav)
					{
						cancleFavorite();
					} else
					{
						addFavorite();
					}
				}
			}
		});
		// 加入购物车
		join_buy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webPage.invokeJavascript("addCart",
						new String[] { goodsId, "1" }, false);
			}
		});
		// 进去购物车
		ib_go_buy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent goIntent = new Intent(GoodIntroductionActivity.this,
						GouwucheActivity.class);
				// The cart screen receives the cart page address from
				// GoodDetailActivity.getCartUrl.
				goIntent.putExtra("url", GoodDetailActivity.getCartUrl());
				startActivity(goIntent);
			}
		});
		// 添加到自己的小店
		stock.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(SharePerferenceHelper.getToken()))
				{
					Intent intent = new Intent(GoodIntroductionActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else
				{
					showFreePurchaseDialog();
				}
			}
		});
	}

	/*
	 * 修改收藏按钮图标
	 */
	private void updateFavoriteBtn(boolean isFav)
	{
		if (isFav)
		{
			ib_go_like
					.setBackgroundResource(R.drawable.shangcheng_wodeguanzhu_2);
		} else
		{
			ib_go_like.setBackgroundResource(R.drawable.shangcheng_wodeguanzhu);
		}
	}

	private void updatePurchaseBtn(boolean isPurchase)
	{
		// Only the true case changes the button; false leaves it unchanged, so this method never
		// re-enables it.
		if (isPurchase)
		{
			stock.setText("已添加");
			stock.setClickable(false);
			stock.setEnabled(false);
			stock.setBackgroundColor(getResources().getColor(R.color.bg));
		}
	}

	/**
	 * 显示加入购物车成功(失败)对话框
	 * 
	 * @param message
	 *            服务器返回的JSON
	 */
	private void showJoinBuyCarDialog(String message)
	{
		// Parses a reply whose status field decides the path. On "success" with a dialog object,
		// the server's title and button labels are used, and the stored cart count is raised by
		// one (e.g. 2 becomes 3) and shown on the badge. Without a dialog object, a default dialog
		// is shown and the count is left unchanged. Any other status toasts the message field.
		try
		{
			JSONObject object = new JSONObject(message);
			if (object.getString("status").equals("success"))
			{
				JSONObject jsonObject = null;
				try
				{
					// getJSONObject throws when dialog is missing; the inner catch turns that into
					// null so the default dialog path runs.
					jsonObject = object.getJSONObject("dialog");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (jsonObject == null)
				{
					DialogSet
							.showJoinBuyCarDialog(GoodIntroductionActivity.this,
									"加入购物车成功！", "去购物车", "再逛逛");
				} else
				{
					String title = jsonObject.getString("title");
					String ok = jsonObject.getString("ok");
					String cancel = jsonObject.getString("cancel");
					DialogSet.showJoinBuyCarDialog(
							GoodIntroductionActivity.this, title, ok, cancel);

					int goodsCount = SharePerferenceHelper.getCartGoodsCount();
					goodsCount++;
					SharePerferenceHelper.saveCartGoodsCount(goodsCount);
					badgeView.setText(goodsCount + "");
					badgeView.show(false);
				}
			} else
			{
				String msg = object.getString("message");
				Tools.toastShow(msg);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 将该商品添加到自己的小店
	 */
	private void showFreePurchaseDialog()
	{
		String reason = "";
		if (TextUtils.isEmpty(reason))
			reason = "null";

		// The request path is base + token + "/" + goodsId + "/" + reason, where an empty reason
		// has been replaced by the literal "null".
		String sortChangeUrl = WebUtil
				.toUrl("http://apprestful.mall.example:8080/addtomyshop/android/")
				+ SharePerferenceHelper.getToken()
				+ "/"
				+ goodsId
				+ "/"
				+ reason;

		// 上传数据
		WebUtil.sendRequest(sortChangeUrl, new IWebCallback()
		{
			@Override
			public void webCallback(String jsonString)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					// A false success shows the server's msg field. True marks the goods as added,
					// caches its id through WebUtil.addPurchases and greys out the button the same
					// way updatePurchaseBtn does.
					boolean success = jsonObject.getBoolean("success");
					if (!success)
					{
						String msg = jsonObject.getString("msg");
						Tools.toastShow(msg);
					} else
					{
						isPurchase = true;
						Tools.toastShow("添加成功");
						// 缓存添加的商品ID,之后用于快速判断
						WebUtil.addPurchases(GoodIntroductionActivity.this,goodsId);
						try
						{
							stock.setEnabled(false);
							stock.setClickable(false);
							stock.setBackgroundColor(getResources().getColor(
									R.color.bg));
							stock.setText("已添加");
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 添加到收藏
	private void addFavorite()
	{
		// Favoriting uses the NODEJS_MODULE endpoint with token, goods id and type "0" as
		// parameters; cancelling sends the same parameters without type.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", goodsId);
		map.put("type", "0");
		String url = WebUtil.toUrl("addfavorites", WebUtil.NODEJS_MODULE, map);

		WebUtil.sendRequest(url, new IWebCallback()
		{

			@Override
			public void webCallback(String jsonString)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean success = jsonObject.getBoolean("success");
					if (success)
					{
						// The state and drawable change only on success, so isFav follows the
						// server's answer and not the click.
						isFav = true;
						Tools.toastShow("关注成功");
						// 缓存收藏的商品ID
						WebUtil.addCollected(goodsId);
						ib_go_like
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.shangcheng_wodeguanzhu_2));
					} else
					{
						String msg = jsonObject.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 取消收藏
	private void cancleFavorite()
	{

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", goodsId);
		String removeGoodsUrl = WebUtil.toUrl("removefavgoods",
				WebUtil.NODEJS_MODULE, map);

		WebUtil.sendRequest(removeGoodsUrl, new IWebCallback()
		{
			@Override
			public void webCallback(String jsonString)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean success = jsonObject.getBoolean("success");
					if (success)
					{
						// This mirrors addFavorite: the flag, the cached id and the drawable are
						// only reverted after the server confirms.
						isFav = false;
						Tools.toastShow("取消关注成功");
						// 移除缓存的收藏商品ID
						WebUtil.removeCollected(goodsId);
						ib_go_like
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.shangcheng_wodeguanzhu));
					} else
					{
						String msg = jsonObject.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	// 返回按钮
	private void goBack()
	{
		Intent intent = new Intent();
		// Both flags go back to the caller as RESULT_OK extras, whether or not they changed on
		// this screen.
		intent.putExtra("fav", isFav);
		intent.putExtra("ispurchase", isPurchase);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 捕获手机返回按键
	 */
	@Override
	public void onBackPressed()
	{
		// The hardware back key goes through goBack, so the result is set before finishing.
		goBack();
	}

	private void registerRefreshCarReceiver()
	{
		myRefreshCarBroadcastReceiver = new MyRefreshCarBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com_xianliferefresh_car_action_1");
		// Any broadcast with this action refreshes the badge from the stored cart count.
		registerReceiver(myRefreshCarBroadcastReceiver, intentFilter);
	}

	private void unRegisterRefreshCarReceiver()
	{
		if (myRefreshCarBroadcastReceiver != null)
		{
			unregisterReceiver(myRefreshCarBroadcastReceiver);
		}
	}

	class MyRefreshCarBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reads the count from SharePerferenceHelper rather than from the intent, so the
			// sender must have saved it first; the badge is shown even when the count is 0.
			int goodsCount = SharePerferenceHelper.getCartGoodsCount();
			badgeView.setText(goodsCount + "");
			badgeView.show(false);
		}
	}
}
